/*
 * Builds a debug menu manager whose sections each run one log or encryption operation when tapped.
 * getEncryptionManager creates a fresh MTDebugManager, and initActions registers seven labelled
 * sections on it in the order the init methods are called. Each section wraps an MTDebugAction
 * whose onClick calls straight into MTSecurityUtil, MTLog4j or MTDebug, so the menu holds no state
 * of its own.
 */
package org.renbenex.medtracker.debug.config;

import android.app.Activity;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.debug.MTDebugManager;
import org.renbenex.medtracker.debug.MTDebugManager.MTDebugAction;
import org.renbenex.medtracker.debug.MTDebugManager.MTDebugSection;
import org.renbenex.medtracker.debug.MTLog4j;
import org.renbenex.medtracker.security.MTSecurityUtil;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTAsyncTaskUtil.MTAsyncHandler;

public class MTDebugEncryptionUtil {

	/**
	 * Returns a new manager on every call, so sections are never shared between two managers.
	 */
	public static MTDebugManager getEncryptionManager() {
		MTDebugManager manager = new MTDebugManager();
		initActions(manager);
		return manager;
	}

	private static void initActions(MTDebugManager manager) {
		initCleanLogFile(manager);
		addSomeDebugData(manager);
		initPrintFile(manager);
		initDecrypFile(manager);
		initEncryptFile(manager);
		initTurnOnEncryption(manager);
		initDBEncryption(manager);
	}

	private static void initCleanLogFile(MTDebugManager manager) {
		manager.registerDebugSection(new MTDebugSection("Empty Log File",
				new MTDebugAction() {

					@Override
					public void onClick(Activity activity) {
						// Empties the log file through MTSecurityUtil, with no confirmation step.
						MTSecurityUtil.cleanLogFile();
					}
				}));
	}

	private static void initPrintFile(MTDebugManager manager) {
		manager.registerDebugSection(new MTDebugSection(
				"Print LOg File As It Is (Inf Loop)", new MTDebugAction() {

					@Override
					public void onClick(Activity activity) {
						// The dialog is shown on MTApp's current activity rather than the activity
						// passed in, and the post-execute step hides it on that same activity.
						MTApp.getCurrentActivity().showLoadingDialog();
						MTDebug.toast("This is an infinite loop... Just FYI");
						MTAsyncTaskUtil.generateAsyncTaskForHandler(new MTAsyncHandler<Object>() {

							@Override
							public Object runOnBackground() {
								// Runs off the main thread, and the loading dialog stays up until
								// this call returns.
								MTSecurityUtil.printLogFile("Plain Printing");
								return null;
							}

							@Override
							public void runOnPostExecute(Object result) {
								// Runs after the background call returns and hides the dialog
								// shown before the task started.
								MTApp.getCurrentActivity().hideLoadingDialog();
							}

						});
					}
				}));
	}

	private static void initDecrypFile(MTDebugManager manager) {
		manager.registerDebugSection(new MTDebugSection(
				"Decrypt and print the file", new MTDebugAction() {

					@Override
					public void onClick(Activity activity) {
						// Reads its input from the directory reported by MTLog4j, which is the
						// same place the logging writes to.
						MTSecurityUtil.decryptAndPrint_Old(MTLog4j
								.getFileDirectory());
					}
				}));
	}

	private static void initEncryptFile(MTDebugManager manager) {
		manager.registerDebugSection(new MTDebugSection("Encrypt File",
				new MTDebugAction() {

					@Override
					public void onClick(Activity activity) {
						MTDebug.toast("Not implemented yet...");
					}
				}));
	}

	private static void initTurnOnEncryption(MTDebugManager manager) {
		manager.registerDebugSection(new MTDebugSection(
				"Turn On Logging Encryption", new MTDebugAction() {

					@Override
					public void onClick(Activity activity) {
						// Hands the logging over to MTLog4j's secure file appender.
						MTLog4j.addSecureFileAppender();
					}
				}));
	}

	private static void addSomeDebugData(MTDebugManager manager) {
		manager.registerDebugSection(new MTDebugSection(
				"Add Data To Log File", new MTDebugAction() {

					@Override
					public void onClick(Activity activity) {
						// Writes two fixed lines through MTDebug so the log file has content for
						// the print and decrypt actions to work on.
						MTDebug.log("dummy data 1");
						MTDebug.log("dummy data 2");
					}
				}));
	}

	private static void initDBEncryption(MTDebugManager manager) {
		manager.registerDebugSection(new MTDebugSection("Encrypt DB",
				new MTDebugAction() {

					@Override
					public void onClick(Activity activity) {
						MTDebug.toast("Not implemented yet...");
					}
				}));
	}
}
