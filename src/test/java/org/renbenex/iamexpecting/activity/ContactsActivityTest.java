/*
 * Tests inviting people from the device's contacts. AddressBook is registered as the contacts
 * provider, so the app reads a fixed set of five entries. The test answers each permission request
 * itself through onRequestPermissionsResult, then builds the contacts screen from the intent the
 * app started. Picks made there send invites through the server, which records them, and produce
 * SMS intents that the test drains with AppScreens.nextStarted. The last test checks how the list
 * is ordered, filtered and picked.
 */
package org.renbenex.iamexpecting.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.model.MTContact;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ContactsActivityTest {

    /** The phone's address book: contacts and their numbers, as the contacts provider keeps them. */
    public static class AddressBook extends ContentProvider {
        /**
         * Rows are kept in insert order, and each phone row is tied to its contact through
         * CONTACT_ID.
         */
        final List<ContentValues> contacts = new ArrayList<>();
        final List<ContentValues> phones = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the contacts uri and the phone uri get an answer; any other uri gets null.
            boolean phone = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            if (!phone && !uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : phone ? phones : contacts) {
                // Phone queries are filtered by the first selection argument, taken as the contact
                // id. Contact queries return every row.
                if (phone && !row.getAsString(ContactsContract.CommonDataKinds.Phone.CONTACT_ID).equals(args[0])) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Columns are filled by projection name, and a column the row lacks comes back
                    // null.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                // Ids are given as 1, 2, 3 and so on in insert order, so in addressBook the first
                // contact gets 1 and the fifth gets 5. The returned uri ends with that id.
                values.put(ContactsContract.Contacts._ID, String.valueOf(contacts.size() + 1));
                contacts.add(values);
                return Uri.withAppendedPath(uri, values.getAsString(ContactsContract.Contacts._ID));
            }
            // Any other uri is taken as a phone row, which is stored without an id, and the uri is
            // returned unchanged.
            phones.add(values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The same address book for every test (the app keeps the contacts it read). */
    @Before
    public void addressBook() {
        // Registered under the platform's contacts authority, so the app's ordinary contacts
        // queries reach this provider.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        addContact("Mom", "555-0101", false);
        addContact("Zoe Park", "555-0102", false);
        addContact("Alex Star", "555-0103", true);
        // Has no number, so it should be left out of the screen's rows, as pickingRules checks.
        addContact("No Phone", null, false);
        addContact("bea", "555-0104", false);
    }

    /**
     * Settings → "Invite your loved ones" → the user allows the contacts → the contacts screen → she
     * picks Mom and Zoe Park → Invite: the server makes one invite link each (name, due date) and
     * each goes by SMS to the contact's number.
     */
    @Test
    public void invitesGoByTextToThePickedContacts() {
        IAEMainActivity main = AppScreens.home(120).get();
        AppScreens.tap(main, "Menu");
        assertTrue(AppScreens.tapItem(main, "Settings"));
        AppScreens.settle(main);
        assertTrue(AppScreens.tap(main, "Invite your loved ones"));
        // The tap only asks for READ_CONTACTS. Robolectric records the request, and the test
        // grants it and delivers the answer itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        Activity contacts = Robolectric.buildActivity(ContactsActivity.class, AppScreens.nextStarted()).setup().get();
        AppScreens.settle(contacts);
        assertTrue(AppScreens.tapItem(contacts, "Mom"));
        assertTrue(AppScreens.tapItem(contacts, "Zoe Park"));
        // The title counts the picks, here 2.
        assertEquals("2", contacts.getTitle().toString());
        assertTrue(AppScreens.tap(contacts, "Invite"));

        Map<String, String> texts = new HashMap<>();
        // Drains started intents until two SMS intents have come, for up to 20000. texts is keyed
        // by the data uri's scheme-specific part, which is the phone number.
        assertTrue(AppScreens.waitFor(() -> {
            Intent sms = AppScreens.nextStarted();
            if (sms != null) {
                assertEquals(Intent.ACTION_SENDTO, sms.getAction());
                texts.put(sms.getData().getSchemeSpecificPart(), sms.getStringExtra("sms_body"));
            }
            return texts.size() == 2;
        }, 20000));
        String due = PreferenceUtil.getDueDateString("yyyy-MM-dd");
        List<Map<String, Object>> invites = AppScreens.server().store().getInvites();
        assertEquals(2, invites.size());
        for (Map<String, Object> invite : invites) {
            assertEquals(due, invite.get("due_date"));
            // Each invite's name selects the number it should have been sent to, and the message
            // quotes that invite's own url.
            String number = invite.get("name").equals("Mom") ? "555-0101" : "555-0102";
            assertEquals("Hi " + invite.get("name") + "! I am expecting a baby. Follow my pregnancy week by week here: "
                    + invite.get("url"), texts.get(number));
        }
    }

    /**
     * The invite prompt home shows after five uses asks for the contacts, then opens them; contacts
     * refused in settings open nothing.
     */
    @Test
    public void homePromptAndRefusedContacts() {
        ActivityController<IAEMainActivity> home = AppScreens.home(120);
        IAEMainActivity main = home.get();
        // Five uses plus the alert counter update meet the prompt's condition. The pause and
        // resume make home check that condition again.
        MTPreferenceUtil.setUsageCount(5);
        MTPreferenceUtil.addValueForAlertDisplayedUpdate();
        home.pause().resume();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt's Invite button asks for the contacts before anything opens.
        assertTrue(AppScreens.find(prompt.getWindow().getDecorView(), "Invite").performClick());
        ShadowActivity.PermissionsRequest contacts = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS}, contacts.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(contacts.requestCode, contacts.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(ContactsActivity.class.getName(), AppScreens.nextStarted().getComponent().getClassName());

        // Now denied for the application, so this request is answered with PERMISSION_DENIED.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        AppScreens.tap(main, "Menu");
        assertTrue(AppScreens.tapItem(main, "Settings"));
        AppScreens.settle(main);
        assertTrue(AppScreens.tap(main, "Invite your loved ones"));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // Every intent started since then must be implicit: no explicit activity, such as
        // ContactsActivity, opens after a refusal.
        for (Intent started = AppScreens.nextStarted(); started != null; started = AppScreens.nextStarted()) {
            assertNull(started.getComponent());
        }
    }

    /**
     * Suggested: starred first, then a family word in the name; everyone by name (capitals first);
     * no number, no row. Search matches a word's start; none found says so. A second tap unpicks;
     * Invite needs a pick, and a network.
     */
    @Test
    public void pickingRules() {
        Activity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        AppScreens.settle(contacts);
        ListView list = (ListView) contacts.findViewById(R.id.contacts_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MTContact contact = (MTContact) list.getAdapter().getItem(i);
            // Null items, which are the rows between sections, are recorded as "-".
            rows.add(contact == null ? "-" : contact.getUserName());
        }
        // The suggested section holds the starred contact, then the one with a family word. Two
        // null rows follow, then everyone by name, with the lowercase name after the capitalised
        // ones. The contact without a number appears nowhere.
        assertEquals(Arrays.asList("-", "Alex Star", "Mom", "-", "-", "Alex Star", "Mom", "Zoe Park", "bea"), rows);

        EditText search = (EditText) contacts.findViewById(R.id.edit_text);
        // "pa" matches the start of only one name's second word, so a single row remains and no
        // null rows are kept.
        search.setText("pa");
        assertTrue(AppScreens.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        assertEquals("Zoe Park", ((MTContact) list.getAdapter().getItem(0)).getUserName());
        search.setText("xyz");
        assertTrue(AppScreens.waitFor(() -> list.getVisibility() == View.GONE, 5000));
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.empty_tv).getVisibility());
        // Emptying the search brings back all nine rows at once, without waiting.
        search.setText("");
        assertEquals(9, list.getAdapter().getCount());

        // With nothing picked, Invite only shows a toast.
        assertTrue(AppScreens.tap(contacts, "Invite"));
        assertEquals("Please select contacts", ShadowToast.getTextOfLatestToast());
        assertTrue(AppScreens.tapItem(contacts, "bea"));
        // One pick sets the title to 1. A second tap on the same row unpicks it, and the title
        // returns to Contacts.
        assertEquals("1", contacts.getTitle().toString());
        assertTrue(AppScreens.tapItem(contacts, "bea"));
        assertEquals("Contacts", contacts.getTitle().toString());

        assertTrue(AppScreens.tapItem(contacts, "bea"));
        ConnectivityManager network = (ConnectivityManager) contacts.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Invite must refuse before any invite reaches the server, so the
        // count taken before stays the same.
        shadowOf(network).setActiveNetworkInfo(null);
        int before = AppScreens.server().store().getInvites().size();
        assertTrue(AppScreens.tap(contacts, "Invite"));
        assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppScreens.server().store().getInvites().size());
    }

    private static void addContact(String name, String number, boolean starred) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        contact.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, number == null ? "0" : "1");
        // The new contact's id is the last segment of the uri that insert returns.
        String id = resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact).getLastPathSegment();
        if (number != null) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            // The starred flag is kept on the phone row, next to the number.
            phone.put(ContactsContract.Contacts.STARRED, starred ? "1" : "0");
            resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        }
    }
}
