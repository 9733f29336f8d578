/*
 * Checks that a saved weight is stored in its SQLite row as cipher text, and that the store reads
 * back rows in three states: under the current key, under the old key, and never encrypted. The
 * two private helpers read and overwrite the "Weight" row's value column directly through the
 * content resolver, bypassing MTHealthData, so the test can plant a row in each state.
 */
package org.renbenex.medtracker.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;

/**
 * Health values kept on the phone are encrypted in their SQLite row and read back through the
 * store; a value that does not decrypt with the current key is not misread.
 */
@RunWith(AppTestRunner.class)
public class MTSecurityManagerTest {

    /**
     * The row holds cipher text that decrypts to the value; plain text and the wrong (old) key
     * decrypt to null. A row still under the old key reads back and is moved to the current key;
     * a row that never was encrypted reads back as it is.
     */
    @Test
    public void healthValueEncryptedInTheRowAndReadBack() {
        MTSecurityManager security = MTSecurityManager.getInstance();
        new MTHealthData(new Date(), "Weight", 150.5).saveToDBOnly();
        String raw = storedValue();
        // Checking for "150" as a substring keeps both the whole and the decimal form of the value
        // out of the row.
        assertFalse(raw.contains("150"));
        assertEquals("150.5", security.decrypt(raw));
        // decrypt alone yields null for plain text, so the readable value in the last step comes
        // from the store's read path, not from decrypt.
        assertNull(security.decrypt("150.5"));
        assertNull(security.decrypt_old(raw));
        assertEquals(150.5f, DBQuery.queryLatest("Weight").getValueAsFloat(), 0f);

        // Encrypting with the old key plants a row as the earlier key would have left it.
        store(security.encrypt("151.5", security.getSecretKey_Old()));
        assertEquals(151.5f, DBQuery.queryLatest("Weight").getValueAsFloat(), 0f);
        // The read above must have rewritten the row, because the raw value now decrypts with the
        // current key.
        assertEquals("151.5", security.decrypt(storedValue()));

        store("152.5");
        assertEquals(152.5f, DBQuery.queryLatest("Weight").getValueAsFloat(), 0f);
    }

    /**
     * Relies on the row saved at the start of the test; the cursor is closed by
     * try-with-resources.
     */
    private static String storedValue() {
        try (Cursor row = MTApp.getContext().getContentResolver().query(DBQuery.getHealthDataUri(),
                new String[] {"value"}, "field_id = ?", new String[] {"Weight"}, null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    /**
     * The where clause matches every "Weight" row; the test has created only one.
     */
    private static void store(String raw) {
        ContentValues value = new ContentValues();
        value.put("value", raw);
        MTApp.getContext().getContentResolver().update(DBQuery.getHealthDataUri(), value, "field_id = ?", new String[] {"Weight"});
    }
}
