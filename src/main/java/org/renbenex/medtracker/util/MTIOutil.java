/*
 * Reads, writes, zips and measures files, mostly under the app's internal files directory.
 * Failures are logged and reported through MTDebug.notifyHandledException rather than thrown, so
 * callers see false, null, an empty or partial string, or an incomplete zip instead of an
 * exception. writeToNewFile creates missing parent directories before opening the file, and
 * compressFiles streams each listed file into a single archive through addToZip. The external
 * directory path is computed once and cached in a static field.
 */
package org.renbenex.medtracker.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.renbenex.hapi.util.MHIOUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;

public class MTIOutil extends MHIOUtil {

    /**
     * Cached result of getRenbeNexExternalDirectory; null until the first call.
     */
    protected static String renbenexExternalFileDirectory;

    /**
     * Joins the internal files directory and the name with '/', without checking that the file
     * exists.
     */
    public static String getFilePathForFileName(String filename) {

        Context ctx = MTApp.getContext();

        return ctx.getFilesDir().getAbsolutePath() + "/" + filename;

    }

    /**
     * Encodes with the platform default charset; the success flag of the byte overload is dropped.
     */
    public static void writeToNewFile(String savefile, String text) {
        writeToNewFile(savefile, text.getBytes());
    }

    /**
     * Creates the parent directories first so a path in a folder that does not exist yet can be
     * opened, then replaces any existing file. Returns true only after write, flush and close all
     * succeed.
     */
    public static boolean writeToNewFile(String savefile, byte[] bytes) {
        mkdirs(savefile);

        try {
            FileOutputStream fout = new FileOutputStream(new File(savefile));

            fout.write(bytes);
            fout.flush();
            fout.close();

            MTDebug.log("Successfully wrote file: " + savefile);

            return true;
        } catch (FileNotFoundException ex) {
            MTDebug.log("FileNotFoundException in saving file " + savefile);
            MTDebug.notifyHandledException("writeToNewFile", ex);
        } catch (IOException ex) {
            MTDebug.log("IOException in saving file " + savefile);
            MTDebug.notifyHandledException("writeToNewFile", ex);
        }

        return false;
    }

    /**
     * Takes everything before the last '/', e.g. "/a/b/c.txt" gives "/a/b", and creates it with
     * any missing parents; a name without '/' creates nothing. A failure here is not reported and
     * only shows up when the file is opened.
     */
    protected static void mkdirs(String savefile) {
        MTDebug.log("MKDIRS: " + savefile);
        int lastIndex = savefile.lastIndexOf("/");

        if (lastIndex != -1) {
            String path = savefile.substring(0, lastIndex);
            File futureFile = new File(path);

            futureFile.mkdirs();
        }    
    }

    /**
     * Reads a raw resource line by line and joins the lines with no separator, so "a\nb" comes
     * back as "ab". On a read error the text read so far is returned.
     */
    public static String readFile(Context context, int resourceID) {
        InputStream inputStream = context.getResources().openRawResource(
                resourceID);

        BufferedReader reader = new BufferedReader(new InputStreamReader(
                inputStream));

        StringBuilder builder = new StringBuilder();

        try {
            String line;

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException ex) {
            MTDebug.log(ex.getClass() + ": " + ex.getMessage());
        } finally {
            try {
                reader.close();
            } catch (IOException ex) {
                MTDebug.log(ex.getClass() + ": " + ex.getMessage());
            }
        }

        return builder.toString();
    }

    /**
     * Copies the file through a 4096-byte buffer into memory and returns all of its bytes; any
     * failure, including errors such as running out of memory, returns null.
     */
    public static byte[] readFile(String filename) {
        byte[] buffer = null;

        try {
            FileInputStream fis = new FileInputStream(new File(filename));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] temp = new byte[4096];

            int n = -1;

            while ((n = fis.read(temp)) != -1) {
                baos.write(temp, 0, n);
            }

            buffer = baos.toByteArray();

            baos.close();
            fis.close();
        } catch (FileNotFoundException ex) {
            MTDebug.log("FileNotFoundException in get for filename " + filename);
            MTDebug.notifyHandledException("readFile", ex);
        } catch (IOException ex) {
            MTDebug.log("IOException in get for filename " + filename);
            MTDebug.notifyHandledException("readFile", ex);
        } catch (Throwable t) {
            MTDebug.log("OUT OF MEMORY??? " + t.getMessage());
            System.gc();

            MTDebug.notifyHandledException("readFile", t);
        }

        return buffer;
    }

    /**
     * Returns "" when the file is missing. Every line is followed by the system line separator, so
     * the result ends with one even if the file did not.
     */
    public static String readFileFromInternalMemory(String fileName) {
        if (!checkFileExists(fileName)) {
            return "";
        }

        String newLine = System.getProperty("line.separator");

        BufferedReader reader = null;
        StringBuffer buff = new StringBuffer();

        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(fileName))));

            String line;

            while ((line = reader.readLine()) != null) {
                buff.append(line + newLine);
            }
        } catch (IOException ex) {
            MTDebug.log(ex.getClass() + ": " + ex.getMessage());
            MTDebug.notifyHandledException("readFileFromInternalMemory", ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    MTDebug.log(ex.getClass() + ": " + ex.getMessage());
                    MTDebug.notifyHandledException("readFileFromInternalMemory - finally", ex);
                }
            }
        }

        MTDebug.log("Filename: " + fileName + " Read: " + buff.toString());

        return buff.toString();
    }

    public static boolean checkFileExists(String fileName) {
        File backupFile = new File(fileName);
        boolean flag = backupFile.exists();
        MTDebug.log("Checking existence: " + fileName + " : " + flag);

        return flag;
    }

    /**
     * Writes the archive to zipFileLocation, replacing any existing file; closing the zip stream
     * finishes the archive, so an exception before that leaves it incomplete.
     */
    public static void compressFiles(String zipFileLocation, List<String> filestoZip) {
        try {
            FileOutputStream dest = new FileOutputStream(new File(zipFileLocation));

            ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(dest, 2048));

            addToZip(filestoZip, zipOutputStream);

            zipOutputStream.close();
        } catch (FileNotFoundException ex) {
            MTDebug.log(ex.getClass() + ": " + ex.getMessage());
            MTDebug.notifyHandledException("compressFiles", ex);
        } catch (IOException ex) {
            MTDebug.log(ex.getClass() + ": " + ex.getMessage());
            MTDebug.notifyHandledException("compressFiles", ex);
        }
    }

    /**
     * Adds the absolute path only when the file exists, so the list can be handed to compressFiles
     * without missing entries.
     */
    public static void addFileToListIfExists(List<String> filestoZip, File backupPath) {
        if (backupPath.exists()) {
            filestoZip.add(backupPath.getAbsolutePath());
        }
    }

    /**
     * Entries are named by the file's base name alone, so two paths ending in the same name make
     * putNextEntry throw a ZipException, and a missing file throws FileNotFoundException; both
     * propagate to the caller.
     */
    public static void addToZip(List<String> filestoZip, ZipOutputStream dest)
            throws IOException {

        for (String filename : filestoZip) {
            byte data[] = new byte[2048];

            File f = new File(filename);

            if (f != null) {
                FileInputStream fi = new FileInputStream(f);
                BufferedInputStream origin = new BufferedInputStream(fi, 2048);
                ZipEntry entry = new ZipEntry(f.getName());

                dest.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, 2048)) != -1) {
                    dest.write(data, 0, count);
                }

                origin.close();
            }
        }
    }

    /**
     * Resolves the name inside the internal files directory; deleting a file that is not there
     * does nothing, and the result is not checked.
     */
    public static void deleteFile(Context context, String filename) {
        File internalFile = new File(context.getFilesDir(), filename);
        internalFile.delete();
    }

    /**
     * Sums sizes recursively: a plain file gives its length, a directory the total of its
     * contents, and null or an unlistable path gives 0.
     */
    public static long getFileSize(File file) {
        long size = 0;

        if (file == null) {
        } else if (file.isFile()) {
            size = file.length();
        } else {
            File[] directories = file.listFiles();

            if (directories == null) {
            } else {
                for (File dir : directories) {
                    long s = getFileSize(dir);
                    MTDebug.log("Length of file: " + s + " File: " + dir.getAbsolutePath());

                    size += s;
                }
            }
        }

        return size;
    }

    /**
     * Synchronized so the first callers agree on one cached value; the path ends with a separator,
     * so file names can be appended directly.
     */
    public static synchronized String getRenbeNexExternalDirectory() {
        if (renbenexExternalFileDirectory == null) {
            renbenexExternalFileDirectory = Environment.getExternalStorageDirectory()
                    + File.separator + "Renbenex" + File.separator;
        }

        return renbenexExternalFileDirectory;

    }
}
