/*
 * Sets up Log4j once per process. When external storage is mounted it writes to a file there, then
 * puts the appender from the security manager in place of any plain rolling file appender.
 * getFileLocation builds and caches the log path that configure uses, and addSecureFileAppender
 * runs as the last step of configure.
 */
package org.renbenex.medtracker.debug;

import android.os.Environment;
import android.os.StatFs;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.security.MTSecurityManager;
import org.renbenex.medtracker.util.MTIOutil;

public class MTLog4j {

  private static final Logger log = Logger.getLogger(MTLog4j.class);
  protected static String fileAbsolutePath;
  private static boolean configured = false;


  /**
   * Synchronized so that concurrent first calls build the path only once. The file name is the
   * package name plus ".txt", appended directly to the directory string, so that string has to end
   * with its own separator.
   */
  public static synchronized String getFileLocation() {
    if (fileAbsolutePath == null) {
      String fileName = MTApp.getContext().getPackageName() + ".txt";
      fileAbsolutePath = getFileDirectory() + fileName;
    }
    return fileAbsolutePath;
  }

  public static String getFileDirectory() {
    return MTIOutil.getRenbeNexExternalDirectory();
  }


  public static void configure() {
    if (!configured) {
      MTDebug.breadCrumb("MTLog4j configure");
      try {
        final String status = Environment.getExternalStorageState();
        LogConfigurator logConfigurator = new LogConfigurator();

        if (status.equals(Environment.MEDIA_MOUNTED)) {
          logConfigurator.setUseFileAppender(true);
          logConfigurator.setFileName(getFileLocation());
        } else {
          logConfigurator.setUseFileAppender(false);
        }

        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setLevel(MTApp.getContext().getPackageName(), Level.DEBUG);


        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // Total capacity of the external storage volume in bytes, counting every block rather than
        // only free ones.
        long availableSize = blockSize * totalBlocks;

        // The file limit is 0.05% of that capacity, capped at 524288 bytes. A 1 GiB volume gives
        // 536870.9 bytes, so the cap applies; a 512 MiB volume gives 268435 bytes.
        if ((0.0005 * availableSize) > (524288)) {
          logConfigurator.setMaxFileSize(524288);
        } else {
          logConfigurator.setMaxFileSize((long) (0.0005 * availableSize));
        }

        logConfigurator.setMaxBackupSize(0);
        logConfigurator.configure();
        // Runs after configure() so that the rolling appender it created is already on the root
        // logger and can be swapped out.
        addSecureFileAppender();

      } catch (Exception e) {
        MTDebug.notifyHandledException("Log4J configure", e);
      }
      // Set even when setup threw, so a failed attempt is not retried on later calls.
      configured = true;
      MTDebug.breadCrumb("Log4J Configured");
    }

  }


  public static void log(String message) {
    log.debug(message);
  }


  /*
  This function adds our custom file appender to the list of file appenders.
  Before adding it we look for existing rolling file appenders and remove those that may be present.
   */
  public static void addSecureFileAppender() {
    Logger rootForAppenders = Logger.getRootLogger();

    // check if our special appender is already added - if so do nothing
    if (rootForAppenders.getAppender("MTEncryptedAppender") == null) {
      Enumeration en = rootForAppenders.getAllAppenders();
      while (en.hasMoreElements()) {
        Appender existingAppender = (Appender) en.nextElement();
        // Matches the exact class name only, so subclasses of RollingFileAppender stay attached.
        if (existingAppender.getClass().getName().equals("org.apache.log4j.RollingFileAppender")) {
          rootForAppenders.removeAppender(existingAppender);
        }
      }
      MTEncryptedAppender encryptedAppender = MTSecurityManager.getInstance().getEncryptedAppender();
      rootForAppenders.addAppender(encryptedAppender);
    }
  }
}
