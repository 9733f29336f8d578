/*
 * Blocking migration step that calls MTSecurityUtil.encryptAccount with the decrypt and encrypt
 * keys it was given. It shows localized status text through the observer and sends a failure text
 * if the call fails. Only on success does it clear the account manager's cached account.
 */
package org.renbenex.medtracker.task;

import javax.crypto.spec.SecretKeySpec;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.security.MTSecurityUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTAccEncryptionMigrationBlockingTask extends MTBlockingTask {


    SecretKeySpec mDecryptKey;

    SecretKeySpec mEncryptKey;

    public MTAccEncryptionMigrationBlockingTask(SecretKeySpec decryptKey, SecretKeySpec encryptKey) {
       mDecryptKey = decryptKey ;

       mEncryptKey=encryptKey;

    }

    @Override
    public boolean run(MTBlockingTaskLStatusObserver listener) {
        MTDebug.delay(3000) ;

        String taskStartMsg = MTValues.getString(R.string.Migration_Thanks_for_your_patience__while_the_app_is_updating);
        String progressMsg = MTValues.getString(R.string.Migration_This_may_take_a_few_minutes);
        String notifyError = MTValues.getString(R.string.Migration_There_was_a_problem_updating_the_app_Please_restart_the_app) ;

        // The status text is set before the encryption call, so the observer has it while the work
        // runs.
        listener.setProgressStatusMsg(taskStartMsg, progressMsg);


        boolean ret = MTSecurityUtil.encryptAccount(mDecryptKey, mEncryptKey);

        // A false result raises the failure text and also becomes the task's return value; the
        // cache reset below runs only when the call succeeded.
        if ( ! ret ) {
            listener.notifyError(notifyError) ;
        }

        if (  ret  ) {
            MTAccountManager.getInstance().resetCachedAccount();
        }

        return ret;



    }

}
