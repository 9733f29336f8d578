/*
 * Reads a whole stream into memory and closes resources, reporting each IOException, logging it
 * and rethrowing it as an MHHapiException with the IO exception status code.
 */
package org.renbenex.hapi.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.renbenex.hapi.MHC;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.debug.MHDebug;

/**
 * Input/Output utilities.
 */
public class MHIOUtil {

    public static byte[] getInputStreamAsBytes(InputStream is) throws MHHapiException {

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        // Reads in 16 KB chunks until read returns -1, so the whole stream ends up held in memory.
        byte[] data = new byte[16384];
        int nRead;

        try {
            // nRead can be less than the chunk size, so only that many bytes are copied.
            while ((nRead = is.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }

            buffer.flush();
        }
        catch (IOException e) {
            RenbeNex.notifyHandledException("getInputStreamAsBytes", e);
            MHDebug.log("Error: " + e.getMessage());
            throw MHHapiException.getHapiException(e, MHC.statusCode.IO_EXCEPTION);
        }

        return buffer.toByteArray();
    }

    public static String getInputStreamAsString(InputStream is) throws MHHapiException {
        // A null stream gives null; the bytes are decoded with the platform default charset.
        return is == null ? null : new String(getInputStreamAsBytes(is));
    }

    public static void close(final Closeable c) throws MHHapiException {
        // Null is ignored, so callers can close in a finally block without a check.
        if (c != null) {
            try {
                c.close();
            }
            catch (IOException e) {
                RenbeNex.notifyHandledException("close", e);
                MHDebug.log("Error: " + e.getMessage());
                throw MHHapiException.getHapiException(e, MHC.statusCode.IO_EXCEPTION);
            }
        }
    }
}
