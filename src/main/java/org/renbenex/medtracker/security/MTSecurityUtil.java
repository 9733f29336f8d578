/*
 * Encrypts text lines into AES files whose first 16 bytes hold the iv, reads such files back, and
 * moves stored data from one secret key to another. appendAES reopens a file and re-encrypts its
 * last block, so each call continues the existing cipher chain. addToEncryptedFile, emptyFile and
 * the log swap in encryptedLogFile all lock encrypted_file_write_mutex, so these rewrites of the
 * file tail don't interleave. The migration methods re-encrypt the log file, the stored account
 * name and secret, and every health data record. They report failures as analytics events and
 * return false instead of throwing. encryptDBMigration keeps a resume index in preferences, and
 * encryptDBMigrationVerification afterwards removes extra layers from values that were encrypted
 * more than once.
 */
package org.renbenex.medtracker.security;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.renbenex.auth.model.MTUserUtil;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.analytics.MTInternalEventManager.EVENT_NAME;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.debug.MTLog4j;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * Holds only static methods; its one piece of state is the lock shared by every method that writes
 * or truncates an encrypted file.
 */
public class MTSecurityUtil {

    /**
     * Serializes appends, truncation and the log swap. Two appends running at once would both read
     * the same last block and overwrite each other's output at the same offset.
     */
    protected static final Object encrypted_file_write_mutex = new Object();

    /**
     * Opens the file for appending AES encrypted data, using a new SecureRandom for the iv of an empty file.
     * NOTE: Only use this method for LARGE amounts of incremental data like encrypting a log file - it's not
     * meant for encrypting settings or anything small and frequent.
     * Leaves the file stream positioned at the end of the file, and the file open for read, write.
     */
    public static CipherOutputStream appendAES(File file, SecretKeySpec key) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        // With a null generator, a new SecureRandom is created, and only when the file is empty
        // and needs an iv.
        return appendAES(file, key, null);
    }

    /**
     * Opens the file for appending AES encrypted data.
     * NOTE: Only use this method for LARGE amounts of incremental data like encrypting a log file - it's not
     * meant for encrypting settings or anything small and frequent.
     * An empty file gets a random initialization vector written first. For an existing file the last block is
     * decrypted and encrypted again so that new data continues the existing cipher chain. AES uses 16 byte blocks,
     * so separate encrypted streams can't be interspersed in one file.
     * Leaves the file stream positioned at the end of the file, and the file open for read, write.
     */
    public static CipherOutputStream appendAES(File file, SecretKeySpec key, SecureRandom sr) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        // The file is opened read-write and created if absent. It stays open, because the returned
        // stream writes through this file's descriptor.
        RandomAccessFile rfile = new RandomAccessFile(file, "rw");

        // iv is a place to store the 16 byte iv
        byte[] iv = new byte[16];
        // Stays null for a new file; otherwise it receives the decrypted last block, which is fed
        // back into the encrypting cipher.
        byte[] lastBlock = null;

        // make sure the file is a whole number of 16 byte blocks
        if ((rfile.length() % 16) != 0) {
            // A length such as 40 means the tail was cut mid-block and the chain can't be
            // continued, so it is rejected before anything is written.
            throw new IllegalArgumentException("Invalid file length (not a multiple of block size)");
        }

        // a non-empty file needs at least 32 bytes (16 bytes of iv + a 16 byte block)
        if (rfile.length() == 16) {
            // A 16 byte file holds only an iv and no data block, so there is no block before the
            // last one to use as iv.
            throw new IllegalArgumentException("Invalid file length (need 2 blocks for iv and data)");
        }

        //
        // If this is an empty file an initialization vector must be set and written at the start.
        //
        if (rfile.length() == 0) {
            // create a secure random number generator
            if (sr == null) {
                // Generated only here, so callers that pass their own SecureRandom (for example,
                // to make the output reproducible) control the iv.
                sr = new SecureRandom();
            }
            // generate the 16 byte iv
            sr.nextBytes(iv);
            // write the iv at the start of the file
            rfile.write(iv);
        }
        //
        // Else read the last two blocks from the file so data can be appended to the end
        //
        else {
            // seek to the block before the last one
            rfile.seek(rfile.length() - 32);  // this leaves 32 more bytes to read to the end of the file

            // in CBC the block before the last one is the iv for the last block
            rfile.read(iv);

            // get the encrypted last block
            byte[] lastBlockEnc = new byte[16];
            // For a 64 byte file, the seek to 32 makes this read bytes 48 to 63, after the iv read
            // took bytes 32 to 47. For a 32 byte file, the iv read returns the file's stored iv
            // and this read returns the first data block.
            rfile.read(lastBlockEnc);

            // decrypt the last block
            Cipher cipher = MTSecurityManager.getDCipher(key, new IvParameterSpec(iv));
            // The preceding ciphertext block acts as the iv, so only the last block is decrypted
            // instead of the whole file. Whatever this call returns is treated as the plaintext
            // tail to carry forward.
            lastBlock = cipher.doFinal(lastBlockEnc);

            // leave the rfile at the last block so it gets overwritten
            rfile.seek(rfile.length() - 16);
        }

        // create a cipher stream to write to that encrypts it for the file
        Cipher cipher = MTSecurityManager.getECipher(key, new IvParameterSpec(iv));

        // if this was an existing file encrypt the plain text of the last block again, so the new data follows it
        if (lastBlock != null) {
            // update() holds back a partial block; it is written together with the following data
            byte[] out = cipher.update(lastBlock);
            // When update keeps all the bytes buffered (fewer than a full block), nothing is
            // written yet. Those bytes go out with the data written to the returned stream.
            if (out != null) {
                // Writing starts at the old last block's offset (48 in the 64 byte example), so
                // the re-encrypted tail replaces it in place.
                rfile.write(out);
            }
        }

        // The FileOutputStream shares rfile's descriptor and file position, so stream output lands
        // right after the rewritten tail. Closing the stream runs the cipher's final step and
        // writes the last block.
        CipherOutputStream cos = new CipherOutputStream(new FileOutputStream(rfile.getFD()), cipher);

        // The caller owns the stream and must close it; an unclosed stream leaves the final block
        // unwritten and the file unreadable past the last full block.
        return cos;
    }

    /**
     * Opens a decrypting stream over a file written by appendAES.
     * The first 16 bytes of the file contain the initialization vector.
     * The remainder of the file is the encrypted data.
     */
    public static CipherInputStream decryptAES(File file, SecretKeySpec key) throws IOException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        // Reads a file in the layout appendAES produces: a 16 byte iv followed by ciphertext.
        FileInputStream fin = new FileInputStream(file);
        byte[] iv = new byte[16]; // read the iv from the file
        // An empty file makes read return -1, and a short file returns fewer than 16 bytes; both
        // are rejected before any cipher is built.
        if (fin.read(iv) < 16) {
            throw new IllegalArgumentException("Invalid file length (needs a full block for iv)");
        }

        // The cipher is built here directly, not through MTSecurityManager, and decrypts with CBC
        // and PKCS5 padding.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));  // init to decrypt mode using the iv

        // reading from cis decrypts the rest of the file
        CipherInputStream cis = new CipherInputStream(fin, cipher);

        // The caller must close this stream, which also closes the underlying file input.
        return cis;
    }

    public static boolean addToEncryptedFile_Old(final String data) {
        // Uses the key from getSecretKey_Old, so the data lands in the same log file as new-key
        // data. Don't mix keys within one file, since appendAES decrypts the existing tail with
        // the key it is given.
        return addToEncryptedFile(data, MTSecurityManager.getInstance().getSecretKey_Old());
    }

    public static boolean addToEncryptedFile(final String data) {
        return addToEncryptedFile(data, MTSecurityManager.getInstance().getSecretKey());
    }

    protected static boolean addToEncryptedFile(String data, SecretKeySpec key) {
        // The target is always the log file location from MTLog4j.
        return addToEncryptedFile(data, MTLog4j.getFileLocation(), key);
    }

    protected static boolean addToEncryptedFile(String data, String filename, SecretKeySpec key) {
        // Held for the whole open, write and close sequence, so the tail-block rewrite in
        // appendAES and the final block from close happen together.
        synchronized (encrypted_file_write_mutex) {
            try {
                // A newline is added so that readers using readLine, such as decryptFile and
                // encryptFile, see one record per call.
                String s = data + '\n';

                CipherOutputStream cos = MTSecurityUtil.appendAES(new File(filename), key);
                // Encoded as UTF-8, which matches the UTF-8 readers in decryptFile and
                // decryptAndPrint_Old.
                cos.write(s.getBytes("UTF-8"));
                cos.close();
                return true;
            }
            catch (Exception e) {
                MTDebug.notifyHandledException("addToEncryptedFile", e);
            }
            // Any failure, including a wrong key or a malformed file length, is reported and
            // turned into false; no exception reaches the caller.
            return false;
        }
    }

    public static void printLogFile(String identifier) {
        try {
            StringBuffer buffer = new StringBuffer();
            // Reads the log file as plain text with the default charset, so an encrypted log comes
            // out as ciphertext bytes rather than readable lines.
            BufferedReader br = new BufferedReader(new FileReader(MTLog4j.getFileLocation()));
            String line;
            while ((line = br.readLine()) != null) {
                // Each line is logged with the caller's identifier, so output from several calls
                // can be told apart.
                MTDebug.log("HIPPA Debug - file content " + identifier + " " + line);
                buffer.append(line);
            }
            br.close();
        }
        catch (Exception e) {
            MTDebug.log("HIPPA Debug - Error in printing file " + e.getMessage());
            MTDebug.notifyHandledException("printLogFile", e);
        }
    }

    /**
     * Moves the log file from originalEncryptionKey to encryptingKey through a temp file named
     * after the log path plus "temp". It returns false only when an exception reaches this
     * method's catch; encryptFile reports its own failures internally.
     */
    public static boolean encryptedLogFile(SecretKeySpec originalEncryptionKey, SecretKeySpec encryptingKey) {
        boolean success = true;

        try {
            //
            // Filenames
            //

            String origFileLocation = MTLog4j.getFileLocation();
            // For a log at path P, the temp file is P + "temp". The exists checks below use this
            // name to spot an interrupted swap.
            String tempFileLocation = origFileLocation + "temp";
            File logFile = new File(origFileLocation);
            File tempSwapFile = new File(tempFileLocation);

            //
            // If the log file doesn't exist but temp does, a previous run stopped after deleting the log file.  Set the tempFile to be the log file
            //

            if (!logFile.exists() && tempSwapFile.exists()) {
                // The restored temp file already holds the re-encrypted content, so no
                // re-encryption is done on this call.
                renameFile(tempFileLocation, origFileLocation);
            }

            //
            // No log file to migrate
            //

            else if (!logFile.exists()) {
                List<Object> eventData = new ArrayList<Object>();
                eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Log", "No File"));
                // A missing log file counts as success; only an analytics event records it.
                MTInternalEventManager.getInstance().sendInternalEvent(EVENT_NAME.GA_MIGRATION_NO_LOG_FILE, eventData);
            } else synchronized (encrypted_file_write_mutex) {
                //
                // Removes any leftover temp file
                //

                deleteFile(tempFileLocation);

                //
                // Re-encrypts the log into the temp file
                //

                encryptFile(origFileLocation, tempFileLocation, originalEncryptionKey, encryptingKey);

                //
                // Swap temp Files
                //

                deleteFile(origFileLocation);
                // The original is deleted before the rename. A crash between the two steps leaves
                // only the temp file, which the first branch restores on the next call.
                renameFile(tempFileLocation, origFileLocation);
            }
        }

            //
            // Catch everything
            //

        catch (Exception e) {
            //
            // GA
            //

            List<Object> eventData = new ArrayList<Object>();
            eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Fail", "Log"));
            eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Exception At Log Migration", e.getMessage()));
            eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Exception_Type At Log Migration", e.getClass().toString()));
            MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ENCRYPT_LOG_FAIL, eventData);

            //
            // Debug
            //

            MTDebug.notifyHandledException("encryptedLogFile", e);
            success = false;
        }

        // True also covers the no-file case and the recovery rename.
        return success;
    }

    /**
     * Reads filePath line by line (decrypting it with decryptionKey if one is given), appends the lines
     * encrypted with encryptionKey to targetFilePath, and then empties filePath.
     */
    public static void encryptFile(String filePath, String targetFilePath,
                                   SecretKeySpec decryptionKey, SecretKeySpec encryptionKey) {
        // The temp target is opened through appendAES, so lines go after any content it already
        // has.
        StringBuffer buffer = new StringBuffer();

        try {
            //
            //Decrypts File
            //

            BufferedReader br;
            String line;

            // A null decryptionKey means the source is read as plain text, which lets an
            // unencrypted log be encrypted for the first time.
            if (decryptionKey == null) {
                br = new BufferedReader(new FileReader(filePath));
            } else {
                CipherInputStream inputStream = MTSecurityUtil.decryptAES(new File(filePath), decryptionKey);
                br = new BufferedReader(new InputStreamReader(inputStream));
            }

            CipherOutputStream initialCos = MTSecurityUtil.appendAES(new File(targetFilePath), encryptionKey);
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators, so each line gets exactly one '\n' back. A
                // final line that had none gains one.
                line += '\n';
                initialCos.write(line.getBytes());
                try {
                    // Flushing each line pushes every completed cipher block to disk. A flush
                    // failure is reported and the loop continues with the next line.
                    initialCos.flush();
                } catch (IOException e) {
                    MTDebug.log("Error flushing output stream: " + e.getMessage());

                    List<Object> eventData = new ArrayList<Object>();
                    eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Exception at File Write", e.getMessage()));
                    MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ENCRYPT_WRITE_FILE_FAIL, eventData);

                    MTDebug.notifyHandledException("encryptFile - flush", e);
                }
            }

            br.close();
            // Closing writes the final padded block. Without it the target would end with an
            // incomplete cipher chain.
            initialCos.close();

            //
            // Empties file
            //

            MTSecurityUtil.emptyFile(filePath);
        }

        //
        // Catch everything
        //

        catch (Exception e) {
            //
            // GA
            //

            List<Object> eventData = new ArrayList<Object>();
            eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Exception At File Encryption", e.getMessage()));
            eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Exception_Type At File Encryption", e.getClass().toString()));
            MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ENCRYPT_FILE_FAIL, eventData);

            //
            // Debug
            //

            MTDebug.log("HIPPA Debug - Exception at appending encrypted log file " + e.getMessage());
            MTDebug.notifyHandledException("encryptFile", e);
        }
    }

    public static void emptyLogFile() {
        // Truncates the log file under the write lock, so the next append starts a new file with a
        // new iv.
        emptyFile(MTLog4j.getFileLocation());
    }

    public static void emptyFile(String filePath) {
        synchronized (encrypted_file_write_mutex) {
            try {
                File logFile = new File(filePath);
                // Constructing a PrintWriter on a File truncates it to zero length, or creates it
                // if absent, and closing it leaves it empty.
                PrintWriter writer = new PrintWriter(logFile);
                writer.close();
            } catch (FileNotFoundException e) {
                MTDebug.notifyHandledException("emptyFile: " + filePath, e);
            }
        }
    }

    public static void decryptAndPrint_Old(String filePath) {
        try {
            StringBuffer buffer = new StringBuffer();

            // Always decrypts with the key from getSecretKey_Old, whatever key the file was
            // written with.
            CipherInputStream cis = MTSecurityUtil.decryptAES(new File(filePath),
                                                              MTSecurityManager.getInstance().getSecretKey_Old());
            BufferedReader bread = new BufferedReader(new InputStreamReader(cis, "UTF-8"));
            String line;

            while ((line = bread.readLine()) != null) {
                buffer.append(line);
                // Each decrypted line goes to the debug log; nothing is returned to the caller.
                MTDebug.log("HIPPA Debug - Decryption File " + line);
            }

            cis.close();
        } catch (Exception e) {
            MTDebug.notifyHandledException("decryptAndPrint_Old", e);
        }
    }

    public static String decryptFile_Old(String filePath) {
        // Same as decryptFile but with the key from getSecretKey_Old.
        return decryptFile(filePath, MTSecurityManager.getInstance().getSecretKey_Old());
    }

    public static String decryptFile(String filePath) {
        return decryptFile(filePath, MTSecurityManager.getInstance().getSecretKey());
    }

    /**
     * Returns the decrypted lines joined with no separator. On a wrong key or unreadable file, it
     * returns whatever was read before the failure, possibly an empty string.
     */
    protected static String decryptFile(String filePath, SecretKeySpec key) {
        StringBuilder builder = new StringBuilder();

        try {
            MTDebug.log("Decrypting File: " + filePath);
            File encryptedFile = new File(filePath);
            MTDebug.log("Size of file: " + encryptedFile.length());
            StringBuffer buffer = new StringBuffer();
            CipherInputStream cis = MTSecurityUtil.decryptAES(encryptedFile, key);
            BufferedReader bread = new BufferedReader(new InputStreamReader(cis, "UTF-8"));
            String line;
            // readLine drops the newlines that addToEncryptedFile added, so "a\nb\n" comes back as
            // "ab".
            while ((line = bread.readLine()) != null) {
                builder.append(line);
            }
            cis.close();
        } catch (Exception e) {
            MTDebug.log("Error reading encrypted file: " + e.getMessage());
            MTDebug.notifyHandledException("decryptFile", e);
        }
        return builder.toString();
    }

    public static void cleanLogFile() {
        try {
            File logFile = new File(MTLog4j.getFileLocation());
            // Truncates the log file like emptyFile does, but without taking
            // encrypted_file_write_mutex.
            PrintWriter writer = new PrintWriter(logFile);
            writer.print("");
            writer.close();
        }
        catch (Exception e) {
            MTDebug.notifyHandledException("cleanLogFile", e);
        }
    }

    private static void deleteFile(String filePath) {
        File file = new File(filePath);
        // A missing file is not an error here: File.delete just returns false, and nothing is
        // reported.
        file.delete();
    }

    private static void renameFile(String originalFilePath, String newFilePath) {
        File originalFile = new File(originalFilePath);
        File logFile = new File(newFilePath);

        // File.renameTo reports failure only through its return value, which this method does not
        // pass on.
        originalFile.renameTo(logFile);
    }

    public static boolean encryptAccount(SecretKeySpec decryptKey, SecretKeySpec encryptKey) {
        boolean success;

        // The stored values are captured first, so the catch block can write them back unchanged.
        String orig_name = MTUserUtil.getName();
        String orig_secret = MTUserUtil.getSecret();
        try {
            //
            // Decrypt and Encrypt Account
            //

            String name = MTSecurityManager.getInstance().decrypt(orig_name, decryptKey);           // if an exception is thrown at this stage, there's been no data loss
            // Both values are decrypted before either is saved, so a failure here leaves storage
            // untouched.
            String secret = MTSecurityManager.getInstance().decrypt(orig_secret, decryptKey);
            // A null result from decrypt is taken to mean the value doesn't decrypt with
            // decryptKey, so it is kept as stored rather than re-encrypted.
            name = name == null ? orig_name : MTSecurityManager.getInstance().encrypt(name, encryptKey);
            secret = secret == null ? orig_secret : MTSecurityManager.getInstance().encrypt(secret, encryptKey);

            //
            // Save Values
            //

            MTUserUtil.setName(name);
            // If setSecret throws after setName succeeded, the catch below restores both original
            // values.
            MTUserUtil.setSecret(secret);

            // Reached only when both values were saved without an exception.
            success = true;
        } catch (Exception e) {
            //
            // Return original values
            //

            MTUserUtil.setName(orig_name);
            MTUserUtil.setSecret(orig_secret);

            //
            // Google Analytics
            //

            List<Object> eventData = new ArrayList<Object>();
            eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Fail", "Account"));
            eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Exception At Account Migration", e.getMessage()));
            eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Exception_Type At Account Migration", e.getClass().toString()));
            MTInternalEventManager.getInstance().sendInternalEvent(EVENT_NAME.GA_MIGRATION_FAIL, eventData);

            //
            // Debug
            //

            MTDebug.notifyHandledException("encryptAccount", e);

            success = false;
        }

        return success;
    }

    /**
     * This migrates data from HealthData Table
     */
    public static boolean encryptDBMigration(SecretKeySpec decryptKey, SecretKeySpec encryptKey) {

        // Declared outside the try so the catch can report the index, field and value of the
        // record that failed.
        int currentIndexToBeEncrypted = 0;
        String encrypting_field_id = null;
        String encrypting_value = null;

        try {
            //
            // Getting data in HealthData table in database
            //

            Date beginDate = MTDateUtil.getBeginningOfTime();     // Get everything
            Date endDate = MTDateUtil.getEndOfTime();
            // Loads every health data record in one list. The resume index counts positions in
            // this list, so it assumes the query returns records in the same order on every run.
            List<MTHealthData> data = DBQuery.queryAll(null, beginDate, endDate, Integer.MAX_VALUE, "", true);
            MTDebug.log("Debug: Starting encrypting size of the data " + data.size());

            //
            // Setting index
            //

            currentIndexToBeEncrypted = MTPreferenceUtil.getDBEncryptedIndex();
            MTDebug.log("encrypting index starting at " + currentIndexToBeEncrypted);

            //
            // Resume migration bookmark
            //

            if (currentIndexToBeEncrypted != 0) {
                List<Object> eventData = new ArrayList<Object>();
                eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Resume" + currentIndexToBeEncrypted));
                eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Resume", "Index", currentIndexToBeEncrypted));
                MTInternalEventManager.getInstance().sendInternalEvent(EVENT_NAME.GA_MIGRATION_RESUME, eventData);
            }

            int healthDataIndexFromDB = 0;
            for (MTHealthData healthData : data) {
                MTDebug.log(" Debug: Encrypting " + healthData.getFieldId() + " " + healthData.getRawValue());
                // With a stored index of 3, records at positions 0, 1 and 2 are skipped while the
                // counter climbs to 3. The record at position 3 is the first one processed.
                if (currentIndexToBeEncrypted > healthDataIndexFromDB) {
                    healthDataIndexFromDB++;
                    continue;
                }

                encrypting_field_id = healthData.getFieldId();
                encrypting_value = healthData.getRawValue();

                // The record is updated in memory only; the save on the next line writes it.
                encryptHealthData(healthData, decryptKey, encryptKey);
                
                //Single raw value encrypted so you must increment the indexs correctly
                healthData.saveToDBOnly();
                currentIndexToBeEncrypted++;
                // The index is stored right after each save. An interrupted run then resumes at
                // the first record whose new value was not yet saved.
                MTPreferenceUtil.setDBEncryptedIndex(currentIndexToBeEncrypted);
                healthDataIndexFromDB ++;
                MTDebug.log(" Debug: Done encrypting this particular record");
            }
        }
        //
        // Catch everything
        //

        catch (Exception ex) {
            //
            // Debug
            //

            MTDebug.log(" Debug: Exception in running db migration task - " + ex.getMessage());
            MTDebug.printStack();

            //
            // Google Analytics
            //

            List<Object> eventData = new ArrayList<Object>();
            eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Fail", "Migration"));
            //This values are user data
            if (!MTValues.getIsMasterApp()) {
                // The field id and raw value are added only when MTValues.getIsMasterApp() is
                // false.
                eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "HealthData Field", encrypting_field_id));
                eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "HealthData Value", encrypting_value));
            }
            //This isn't
            eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "HealthData Encryption", "Index", currentIndexToBeEncrypted));
            eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Exception At DB Migration", ex.getMessage()));
            eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Exception_Type At DB Migration", ex.getClass().toString()));
            MTInternalEventManager.getInstance().sendInternalEvent(EVENT_NAME.GA_MIGRATION_DB_FAIL, eventData);

            //
            // Debug
            //

            MTDebug.notifyHandledException("encryptDBMigration", ex);

            // The stored index is left as it is on failure, so the next call continues from the
            // failing record.
            return false;
        }

        // Reset only after every record succeeds, so a later migration starts from the first
        // record.
        MTPreferenceUtil.setDBEncryptedIndex(0);
        return true;
    }

    /**
     * This migrates raw values from HealthData Table
     */
    public static void encryptHealthData(MTHealthData dataToEncrypt, SecretKeySpec decryptKey, SecretKeySpec encryptKey) {
        //
        // Get the plain text
        //
        String value = dataToEncrypt.getRawValue();
        // A null result leaves the record unchanged. The caller still saves it and advances the
        // index.
        String decryptedValue = MTSecurityManager.getInstance().decrypt(value, decryptKey);
        if (decryptedValue == null) {
            return;
        }

        //
        // Re enccrypt with new key
        //
        String encryptedValue = MTSecurityManager.getInstance().encrypt(decryptedValue, encryptKey);

        // Only the in-memory value is replaced; the caller has to save the record.
        dataToEncrypt.setRawValue(encryptedValue);
        // This log line includes both the stored value and its re-encrypted form.
        MTDebug.log("Migrated from: " + value + " ultimately: " + encryptedValue);
    }

    /**
     * Makes sure data has been migrated correctly by attempting to decrypt and reencrypt using the given key
     * If multi-encrypted data is found it is fixed
     */
    public static boolean encryptDBMigrationVerification(SecretKeySpec encryptedKey) {
        boolean success;

        try {
            //
            // Getting data
            //

            Date beginDate = MTDateUtil.getBeginningOfTime();     // Get everything
            Date endDate = MTDateUtil.getEndOfTime();
            // Every health data record is checked, whatever the migration's stored resume index
            // is.
            List<MTHealthData> data = DBQuery.queryAll(null, beginDate, endDate, Integer.MAX_VALUE, "", true);

            //
            // For each health data
            //

            for (MTHealthData healthData : data) {
                MTDebug.log("DB Verifiying " + healthData.getFieldId() + " " + healthData.getRawValue());

                // The new key is passed here as checkAndFixMultiEncryption's decryptKey, which it
                // uses both to peel layers and to encrypt the result once.
                checkAndFixMultiEncryption(healthData, encryptedKey);
            }

            // True means no exception occurred; it doesn't say whether any record was changed.
            success = true;
        }

        //
        // Catch everything
        //

        catch (Exception e) {
            //
            // Debug
            //

            MTDebug.log(" Debug: Exception in running db verification task " + e.getMessage());

            //
            // Google Analytics
            //

            List<Object> eventData = new ArrayList<Object>();
            eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Exception At Verification", e.getMessage()));
            eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Exception_Type Verification", e.getClass().toString()));
            eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Fail", "Verification"));
            MTInternalEventManager.getInstance().sendInternalEvent(EVENT_NAME.GA_MIGRATION_VERIFICATION_FAIL, eventData);

            //
            // Debug
            //

            MTDebug.notifyHandledException("encryptDBMigrationVerification", e);
            success = false;
        }

        // False only when an exception stopped the loop; records fixed before it stay saved.
        return success;
    }

    /**
     * Relies on decrypt returning null for input that isn't ciphertext under decryptKey. The same
     * key is used to peel layers and to encrypt the result again.
     */
    protected static void checkAndFixMultiEncryption(MTHealthData healthData, SecretKeySpec decryptKey) {
        String rawValue = healthData.getRawValue();

        // decrypt twice; if the second decryption also succeeds the value was encrypted more than once
        String value = MTSecurityManager.getInstance().decrypt(rawValue, decryptKey);
        // For a value stored once encrypted as E(p), value is p and this second decrypt returns
        // null, so the record is left alone.
        String newValue = MTSecurityManager.getInstance().decrypt(value, decryptKey);

        // if the second decryption succeeded, peel off the remaining layers of encryption
        if (newValue != null) {
            // For a triple-encrypted E(E(E(p))), value is E(E(p)) and newValue is E(p). The loop
            // then moves newValue to p and stops when decrypting p returns null.
            String testValue = MTSecurityManager.getInstance().decrypt(newValue, decryptKey);
            while (testValue != null) {
                newValue = testValue;
                testValue = MTSecurityManager.getInstance().decrypt(newValue, decryptKey);
            }

            // encrypt the plain value a single time
            String singleEncrypted = MTSecurityManager.getInstance().encrypt(newValue, decryptKey);
            // The value ends up encrypted exactly once, E(p), and is written straight to the
            // database.
            healthData.setRawValue(singleEncrypted);
            healthData.saveToDBOnly();

            //
            // Google Analytics
            //

            List<Object> eventData = new ArrayList<Object>();
            eventData.add(new GoogleAnalyticsEvent("Encryption_Migration_Attempt_v2", "Fixed HealthData", healthData.getFieldId()));
            // An analytics event with the field id is sent for each record that was fixed.
            MTInternalEventManager.getInstance().sendInternalEvent(EVENT_NAME.GA_MIGRATION_HEALTH_DATA, eventData);
        }
    }
}
