/*
 * Builds the encryption-migration work that later runs as blocking tasks, choosing it from
 * persisted preference flags. appendEncryptionBlockingTasks decides whether anything runs at all.
 * It also decides whether migration happens in two stages (unencrypted data to the old key, then
 * old key to the current key) or in one (unencrypted data straight to the current key). Each stage
 * is one blocking task that handles log files, database, account and verification in that order.
 * It sets a flag after each step that succeeds, so a later launch resumes at the step that failed.
 * Log4j configuration is tied to whichever path is taken.
 */
package org.renbenex.medtracker.security.migration;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.debug.MTLog4j;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.security.MTSecurityManager;
import org.renbenex.medtracker.task.MTAccEncryptionMigrationBlockingTask;
import org.renbenex.medtracker.task.MTBlockingTask;
import org.renbenex.medtracker.task.MTBlockingTaskLStatusObserver;
import org.renbenex.medtracker.task.MTDBEncryptionMigationBlockingTask;
import org.renbenex.medtracker.task.MTDBEncryptionVerificationBlockingTask;
import org.renbenex.medtracker.task.MTLogEncryptionMigrationBlockingTask;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class MTSecuritySplashMigrator {

	/**
	 * Only appends tasks to the caller's list (zero, one or two of them); running them is up to
	 * the caller. In the two-stage case the order matters: the first task moves data onto the old
	 * key before the second re-encrypts it from the old key to the current one.
	 */
	public static void appendEncryptionBlockingTasks(List<MTBlockingTask> existingListBlockingTasks) {
		
		// Decided solely by the v2 verification flag, which is the last flag the v2 task sets;
		// once it is true, nothing is appended.
		if(isAnyMigrationNecessary()) {

			// The two-stage path is taken when the v1 log-file flag is already set; otherwise data
			// is assumed to need only the single direct stage.
			if(isFullMigrationThroughOriginalKeyNecessary()) {
				appendEncryptionBlockingTask_Vanilla_OriginalKey(existingListBlockingTasks);
				appendEncryptionBlockingTask_OriginalKey_ProperKey(existingListBlockingTasks);
			} else {
				appendEncryptionBlockingTask_Vanilla_ProperKey(existingListBlockingTasks);
			}
			
		} else {
			MTDebug.log("Skipping Migration");
			// No migration task runs, so log4j is configured here.
			MTLog4j.configure();
		}
		
	}
	
	/**
	 * Returns only the v1 log-file migration flag; no other flag is consulted.
	 */
	protected static boolean isFullMigrationThroughOriginalKeyNecessary() {
		boolean output = MTPreferenceUtil.isLogFileEncryptionMigrated();
		return output;
	}
	
	/**
	 * Migration counts as needed until the v2 DB verification flag is true, whatever the other v2
	 * flags say.
	 */
	protected static boolean isAnyMigrationNecessary() {
		boolean output = !MTPreferenceUtil.isDBEncryptionVerified2();
		return output;
	}
	
	protected static void appendEncryptionBlockingTask_Vanilla_OriginalKey(List<MTBlockingTask> existingListBlockingTasks) {
		appendEncryptionBlockingTask_V1(existingListBlockingTasks);
	}

	protected static void appendEncryptionBlockingTask_OriginalKey_ProperKey(List<MTBlockingTask> existingListBlockingTasks) {
		// The old key decrypts and the current key re-encrypts, so this stage expects data written
		// by the v1 task.
		SecretKeySpec decryptKey = MTSecurityManager.getInstance().getSecretKey_Old();
		SecretKeySpec encryptKey = MTSecurityManager.getInstance().getSecretKey();
		appendEncryptionBlockingTask_V2(existingListBlockingTasks, decryptKey, encryptKey);
	}
	
	protected static void appendEncryptionBlockingTask_Vanilla_ProperKey(List<MTBlockingTask> existingListBlockingTasks) {
		SecretKeySpec encryptKey = MTSecurityManager.getInstance().getSecretKey();
		// A null decrypt key marks the source data as unencrypted, just as the v1 task uses a null
		// decrypt key.
		appendEncryptionBlockingTask_V2(existingListBlockingTasks, null, encryptKey);
	}
	
	protected static void appendEncryptionBlockingTask_V1(List<MTBlockingTask> existingListBlockingTasks) {

		// When all four v1 flags are already set, nothing is appended; otherwise the appended task
		// runs only the steps whose flags are still false.
		if(MTPreferenceUtil.isLogFileEncryptionMigrated() 
				&& MTPreferenceUtil.isDBEncryptionMigrated()
				&& MTPreferenceUtil.isAccountMirgated()
				&& MTPreferenceUtil.isDBEncryptionVerified()) {
			org.renbenex.medtracker.debug.MTDebug.breadCrumb("Encryption v1 already ran");
			return;
		}
		
		
		//Unencrypted data gets encrypted with the original key
		SecretKeySpec decryptKey = null;
		SecretKeySpec encryptKey = MTSecurityManager.getInstance().getSecretKey_Old();

		// Steps run in a fixed order, and the first failed step returns false before its flag is
		// set, which also skips the later steps. Example: log and DB pass but account fails, so
		// the log and DB flags are true and the next launch starts at the account step.
		MTBlockingTask blockingTask_Encrypt = new MTBlockingTask() {
			
			@Override
			public boolean run(MTBlockingTaskLStatusObserver listener) {
				long migrationStart = System.currentTimeMillis();
				
				if(!MTPreferenceUtil.isLogFileEncryptionMigrated()) {
					MTDebug.breadCrumb("Migration Log V1");
					
					MTBlockingTask task = new MTLogEncryptionMigrationBlockingTask(decryptKey, encryptKey);
					boolean status = task.run(listener);
					if(!status)
						return false;
					MTPreferenceUtil.setLogFileEncryptionMigrated(true);
					
					List<Object> additional = new ArrayList<Object>();
					additional.add(new  GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Pass", "Log"));
					MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ENCRYPT_LOG_PASS, additional);
					
				}
			
				if(!MTPreferenceUtil.isDBEncryptionMigrated()) {
					MTDebug.breadCrumb("Migration DB V1");
					MTBlockingTask task = new MTDBEncryptionMigationBlockingTask(decryptKey, encryptKey);
					boolean status = task.run(listener);
					if(!status)
						return false;
					MTPreferenceUtil.setDBEncryptionMigrated(true);
					
					List<Object> additional = new ArrayList<Object>();
					additional.add(new  GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Pass", "Migration"));
					MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ENCRYPT_MIGRATION_PASS, additional);
					
				}

				if(!MTPreferenceUtil.isAccountMirgated()) {
					MTDebug.breadCrumb("Migration Account V1");
					MTBlockingTask task = new MTAccEncryptionMigrationBlockingTask(decryptKey, encryptKey);
					boolean status = task.run(listener);
					if(!status)
						return false;
					MTPreferenceUtil.setAccountMirgated(true);
					
					List<Object> additional = new ArrayList<Object>();
					additional.add(new  GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Pass", "Account"));
					MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ENCRYPT_ACCOUNT_PASS, additional);
					
				}

				if(!MTPreferenceUtil.isDBEncryptionVerified()) {
					MTDebug.breadCrumb("Migration DB Verification V1");
					// Verification receives only the encrypt key, because it checks data that the
					// earlier steps wrote under that key.
					MTBlockingTask task = new MTDBEncryptionVerificationBlockingTask(encryptKey);
					boolean status = task.run(listener);
					if(!status)
						return false;
					MTPreferenceUtil.setDBEncryptionVerified(true);
					
					List<Object> additional = new ArrayList<Object>();
					additional.add(new  GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Pass", "Verification"));
					MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ENCRYPT_VERIFICATION_PASS, additional);
					
				}
				
				
				//Time this one
				long migrationEnd = System.currentTimeMillis();
				// The duration covers only the steps that ran in this call, so a resumed run
				// reports a shorter time than a full one.
				long duration = migrationEnd - migrationStart;
				MTDebug.log("Encryption #1 Migration is done");
				
				List<Object> additional = new ArrayList<Object>();
				additional.add(new  GoogleAnalyticsEvent("Encryption_Migration_Time_v2", "Time", "miliseconds", duration));
				additional.add(new  GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Pass"));
				MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ENCRYPT_DURATION, additional);
				
				MTDebug.breadCrumb("Migration v1 Complete");
				
				return true;
			}
		};
		
		
		existingListBlockingTasks.add(blockingTask_Encrypt);
		
		
	}
	
	/**
	 * Mirrors the v1 task but uses the "2" flags and the keys supplied by the caller; a null
	 * decryptKey means the source data is unencrypted.
	 */
	protected static void appendEncryptionBlockingTask_V2(List<MTBlockingTask> existingListBlockingTasks, final SecretKeySpec decryptKey, final SecretKeySpec encryptKey) {

		if(MTPreferenceUtil.isLogFileEncryptionMigrated2() 
				&& MTPreferenceUtil.isDBEncryptionMigrated2()
				&& MTPreferenceUtil.isAccountMirgated2()
				&& MTPreferenceUtil.isDBEncryptionVerified2()) {
			org.renbenex.medtracker.debug.MTDebug.breadCrumb("Encryption v2 already ran");
			// Log4j is configured here because no task is appended, so the configure call inside
			// the task's run would never happen on this path.
			MTLog4j.configure();
			return;
		}
		
		MTBlockingTask blockingTask_Encrypt = new MTBlockingTask() {
			
			@Override
			public boolean run(MTBlockingTaskLStatusObserver listener) {
				long migrationStart = System.currentTimeMillis();
				
				if(!MTPreferenceUtil.isLogFileEncryptionMigrated2()) {
					org.renbenex.medtracker.debug.MTDebug.breadCrumb("Migration Log V2");

					MTBlockingTask task = new MTLogEncryptionMigrationBlockingTask(decryptKey, encryptKey);
					boolean status = task.run(listener);
					if(!status)
						return false;
					MTPreferenceUtil.setLogFileEncryptionMigrated2(true);
					
					List<Object> additional = new ArrayList<Object>();
					additional.add(new  GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Pass", "Log2"));
					MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ENCRYPT_LOG2_PASS, additional);
					
				}
			
				//Log files are migrated, log4j can be set up now
				MTLog4j.configure();
				
				if(!MTPreferenceUtil.isDBEncryptionMigrated2()) {
					MTDebug.breadCrumb("Migration DB V2");

					MTBlockingTask task = new MTDBEncryptionMigationBlockingTask(decryptKey, encryptKey);
					boolean status = task.run(listener);
					if(!status)
						return false;
					MTPreferenceUtil.setDBEncryptionMigrated2(true);
					
					List<Object> additional = new ArrayList<Object>();
					additional.add(new  GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Pass", "Migration2"));
					MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ENCRYPT_MIGRATION2_PASS, additional);
					
				}

				if(!MTPreferenceUtil.isAccountMirgated2()) {
					MTDebug.breadCrumb("Migration Account V2");

					MTBlockingTask task = new MTAccEncryptionMigrationBlockingTask(decryptKey, encryptKey);
					boolean status = task.run(listener);
					if(!status)
						return false;
					MTPreferenceUtil.setAccountMirgated2(true);
					
					List<Object> additional = new ArrayList<Object>();
					additional.add(new  GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Pass", "Account2"));
					MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ENCRYPT_ACCOUNT2_PASS, additional);
					
				}

				if(!MTPreferenceUtil.isDBEncryptionVerified2()) {
					MTDebug.breadCrumb("Migration DB Verification V2");

					MTBlockingTask task = new MTDBEncryptionVerificationBlockingTask(encryptKey);
					boolean status = task.run(listener);
					if(!status)
						return false;
					// Setting this flag makes isAnyMigrationNecessary return false, so no
					// migration is scheduled on later launches.
					MTPreferenceUtil.setDBEncryptionVerified2(true);
					
					List<Object> additional = new ArrayList<Object>();
					additional.add(new  GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Pass", "Verification2"));
					MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ENCRYPT_VERIFICATION2_PASS, additional);
					
				}
				
				
				//Time this one
				long migrationEnd = System.currentTimeMillis();
				long duration = migrationEnd - migrationStart;
				MTDebug.log("Encryption #2 Migration is done");

				List<Object> additional = new ArrayList<Object>();
				additional.add(new  GoogleAnalyticsEvent("Encryption_Migration_Time_v3", "Time", "miliseconds", duration));
				additional.add(new  GoogleAnalyticsEvent("Encryption_Migration_Attempt_v3", "Pass"));
				// Sent only when every step passed or was already done, since any failure returns
				// before reaching this point.
				MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ENCRYPT2_DURATION, additional);

				MTDebug.breadCrumb("Migration v2 Complete");
				
				return true;
			}
		};
		
		
		// The task is only queued here; its run method executes when the caller runs the list.
		existingListBlockingTasks.add(blockingTask_Encrypt);
		
	}
	
	
	
}
