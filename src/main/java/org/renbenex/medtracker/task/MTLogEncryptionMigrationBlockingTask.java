/*
 * Blocking migration step that calls MTSecurityUtil.encryptedLogFile with the decrypt and encrypt
 * keys it was given. It shows localized status texts before the work and sends a failure text if
 * the call returns false; the call's result is returned as is.
 */
package org.renbenex.medtracker.task;

import javax.crypto.spec.SecretKeySpec;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.security.MTSecurityUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTLogEncryptionMigrationBlockingTask extends MTBlockingTask {



    protected SecretKeySpec mDecryptKey;

    protected SecretKeySpec mEncryptKey;

    public MTLogEncryptionMigrationBlockingTask(SecretKeySpec decryptKey, SecretKeySpec encryptKey) {
       mDecryptKey = decryptKey ;

       mEncryptKey=encryptKey;

    }

    @Override
    public boolean run(MTBlockingTaskLStatusObserver listener) {
        MTDebug.delay(3000) ;

        String taskStartMsg = MTValues.getString(R.string.Migration_Thanks_for_your_patience__while_the_app_is_updating);
        String progressMsg = MTValues.getString(R.string.Migration_This_may_take_a_few_minutes);
        String notifyError = MTValues.getString(R.string.Migration_There_was_a_problem_updating_the_app_Please_restart_the_app) ;

        listener.setProgressStatusMsg(taskStartMsg, progressMsg);


        // Unlike the account step, success triggers no cache reset; the boolean goes straight back
        // to the caller.
        boolean ret = MTSecurityUtil.encryptedLogFile(mDecryptKey, mEncryptKey);

        if ( ! ret ) {
            listener.notifyError(notifyError);
        }

        return ret;



    }

}
