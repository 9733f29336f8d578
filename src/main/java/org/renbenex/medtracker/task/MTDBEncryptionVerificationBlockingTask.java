/*
 * Blocking step that calls MTSecurityUtil.encryptDBMigrationVerification with a single key. It
 * uses the same status and failure texts as the migration steps and returns the call's result.
 */
package org.renbenex.medtracker.task;

import javax.crypto.spec.SecretKeySpec;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.security.MTSecurityUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTDBEncryptionVerificationBlockingTask extends MTBlockingTask {


    /**
     * Only one key is kept, since the verification call takes just this one.
     */
    protected SecretKeySpec mEncryptedKey;

    public MTDBEncryptionVerificationBlockingTask(SecretKeySpec encryptedKey) {

       mEncryptedKey=encryptedKey;

    }

    @Override
    public boolean run(MTBlockingTaskLStatusObserver listener) {
        MTDebug.delay(3000) ;

        String taskStartMsg = MTValues.getString(R.string.Migration_Thanks_for_your_patience__while_the_app_is_updating);
        String progressMsg = MTValues.getString(R.string.Migration_This_may_take_a_few_minutes);
        String notifyError = MTValues.getString(R.string.Migration_There_was_a_problem_updating_the_app_Please_restart_the_app) ;

        listener.setProgressStatusMsg(taskStartMsg, progressMsg);


        // A false result is reported to the observer with the same update failure text the
        // migration steps use.
        boolean ret = MTSecurityUtil.encryptDBMigrationVerification(mEncryptedKey );

        if ( ! ret ) {
            listener.notifyError(notifyError);
        }

        return ret;
    }

}
