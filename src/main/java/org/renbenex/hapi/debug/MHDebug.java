package org.renbenex.hapi.debug;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.util.MHDateUtil;

/**
 * Debug logging functions which will Log.d when enabled and also pass every message to the
 * registered external loggers.
 */
public class MHDebug {

	/**
	 * Interface for a logger which will be called with all of the logs that come through once it is
	 * registered with {@link MHDebug#setExternalLogger(MHExternalLogger)}
	 */
	public interface MHExternalLogger {
		/**
		 * Pass in the message to log
		 * @param tag A classname or other String which tags this log (can be "" or null if unused)
		 * @param msg Log message
		 */
		void log(String tag, String msg);
	}
	
	/**
	 * The maximum size of a single message to log at once. Longer messages are split into chunks
	 * of this size.
	 */
	protected static final int PRINT_AT_A_TIME = 4000;


	/**
	 * Shared by every caller in the process; setLoggable and the logger list apply to all threads
	 * and tags.
	 */
	private static boolean mIsLoggable = false;
	/**
	 * Loggers are called in registration order. Registering the same logger twice makes it receive
	 * every message twice, and a null entry throws when a message is dispatched.
	 */
	private static List<MHExternalLogger> mExternalLoggers = new ArrayList<MHDebug.MHExternalLogger>();

	/**
	 * Turn debug Log statements on/off. Other external loggers will be called regardless.
	 *
	 * @param isLoggable If true debug Logs will be shown.
	 */
	public static void setLoggable(boolean isLoggable) {
		MHDebug.mIsLoggable = isLoggable;
	}

	/**
	 * Unregister all external loggers previously added.
	 */
	public static void resetExternalLoggers() {
		mExternalLoggers.clear();
	}

	/**
	 * Register an external logger which will be called with all messages.
	 *
	 * @param externalLogger
	 *            A function which will get called back with all of the logs which this debug class
	 *            receives.
	 */
	public static void setExternalLogger(MHExternalLogger externalLogger) {
		mExternalLoggers.add(externalLogger);
	}

	/**
	 * Send a debug Log.
	 *
	 * @param message
	 *            The debug message.
	 */
	public static void log(String message) {
		log("", message);
	}

	/**
	 * Send a Log for the given tag.
	 *
	 * @param tag
	 *            Tag which will be outputted before the message so that the message can be parsed
	 *            by category
	 * @param message
	 *            The debug message.
	 */
	public static void log(String tag, String message) {
		logIfDebug(tag, message);
	}

	/**
	 * Writes the message to the Android log, prefixed with the calling location, when logging is
	 * enabled, and always passes it to the external loggers.
	 *
	 * @param tag
	 *            Tag placed before the message.
	 * @param message
	 *            The debug message.
	 */
	protected static void logIfDebug(String tag, String message) {
		if (mIsLoggable) {
			// Taken here, inside logIfDebug, so the frames of log and logIfDebug are both present
			// for findDebugLocationFromStackTrace to skip past.
			StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

			// Used as the Android log tag when the context cannot be obtained.
			String package_name = "HAPI";
			try {
				package_name = RenbeNex.getContext().getPackageName();
			} catch (MHHapiException e) {
				Log.e("HAPI", e.getMessage(), e);
			}

			// The space separates tag from the location text only when a tag is present.
			String append = TextUtils.isEmpty(tag) ? "" : " ";

			// Get the source of the log.
			int index = findDebugLocationFromStackTrace(stackTraceElements);
			// findDebugLocationFromStackTrace returns Integer.MAX_VALUE when no debug frame is
			// found, and then the location text is left out.
			if (stackTraceElements.length > index) {
				StackTraceElement stackTraceElement = stackTraceElements[index];

				// getting classname
				String classname = stackTraceElement.getClassName();
				// For example "org.foo.Bar" becomes "Bar". An empty name splits to one empty
				// piece, so pieces is never empty here.
				String[] pieces = stackTraceElement.getClassName().split("\\.");
				if (pieces.length >= 1) {
					classname = pieces[pieces.length - 1];
				}
				final String dateTime = MHDateUtil.formatDate(new Date(), "yyyy/MM/dd h:mm:ss", MHDateUtil.getLocalTimeZoneAbbr());;
				append += classname + " -> " + stackTraceElement.getMethodName() + " : " + Process.myTid() + " : " + dateTime + " : ";
			}

			androidDebugLogger(package_name, tag + append + message);
		}

		// External loggers get tag and message joined with nothing between them and no location
		// prefix, whether or not Android logging is on.
		for(MHExternalLogger externalLogger : mExternalLoggers){
			externalLogger.log(tag, tag + message);
		}
	}

	/**
	 * Android implementation to print all the messages. Will loop over 4k chunks of the message and
	 * print them out.
	 *
	 * @param tag
	 *            Same as {@link Log}
	 * @param msg
	 *            The message to output.
	 */
	protected static void androidDebugLogger(String tag, String msg) {
		androidDebugLogger(tag, msg, 0);
	}
	/**
	 * Android implementation to print all the messages. Will loop over 4k chunks of the message and
	 * print them out.
	 *
	 * @param tag
	 *            Same as {@link Log}
	 * @param total_msg
	 *            The message to output.
	 * @param count
	 *            The count is the number of 4k chunks processed to date.
	 */
	protected static void androidDebugLogger(String tag, String total_msg, int count) {
		// Each call logs one chunk and recurses for the next. A 9000-character message logs
		// 0-4000, 4000-8000 and 8000-9000. An empty message still logs one empty line.
		boolean done = true;

		final int max_length = total_msg.length();
		final int max_index = (count + 1) * PRINT_AT_A_TIME;
		final int start_index = count * PRINT_AT_A_TIME;

		// if the max length is greater than the max index we have more to go.
		if (max_length > max_index) {
			done = false;
		}

		// The end_index cannot be greater than the max_length
		final int end_index = Math.min(max_index, max_length);
		final String msg = total_msg.substring(start_index, end_index);

		Log.d(tag, msg);

		if (!done) {
			androidDebugLogger(tag, total_msg, count + 1);
		}

	}

	/**
	 * Work out the desired location in the stack trace. It will match the outermost entry in the
	 * stack where MTDebug or MHDebug was encountered, then set the return index to be the next one,
	 * which is the actual execution location that we want to tag with debug logs.
	 */
	private static int findDebugLocationFromStackTrace(StackTraceElement[] stackTraceElements) {
		// Scanning from the bottom of the stack, the first match is the outermost debug frame. Its
		// caller is at the next index. The match is on substrings, so any class whose name
		// contains either word counts.
		int i = stackTraceElements.length - 1;
		int return_index = Integer.MAX_VALUE;

		for (; i >= 0; i--) {
			StackTraceElement ste = stackTraceElements[i];
			String className = ste.getClassName();

			if (className.contains("MTDebug") || className.contains("MHDebug")) {
				return_index = i + 1;
				break;
			}
		}

		return return_index;
	}

	/**
	 * Log the full stack trace to the console, useful when trying to debug why a method was called.
	 */
	public static void logFullStackTrace() {
		// Each element goes through log, so external loggers see them too, but only while logging
		// is enabled.
		if (mIsLoggable) {
			final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

			for (final StackTraceElement stackTraceElement : stackTraceElements) {
				log("STACK TRACE ELEMENT: " + stackTraceElement);
			}
		}
	}

}
