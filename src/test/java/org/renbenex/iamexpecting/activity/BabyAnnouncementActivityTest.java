/*
 * Robolectric tests that drive the baby-arrival flow. The home screen's arrival question and date
 * picker store the status and the date in PreferenceUtil. The intent that home starts opens the
 * birth info form, and the form's Next intent opens the announcement screen. On that screen a
 * gallery pick loads a photo, and Send wraps the text and the photo in a share chooser. The nested
 * provider serves one PNG that the test writes, and the test must write it and register the
 * provider before the pick result is delivered. Preferences carry values from one screen to the
 * next, so the order of steps in each test matters.
 */
package org.renbenex.iamexpecting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.DateUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode gives real pixels when the test creates, compresses and decodes the bitmap,
 * so the loaded photo's scaled width can be checked.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BabyAnnouncementActivityTest {

    /** The gallery the picker returns from: one photo, as a file with its path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself. The test sets it
         * before registering the provider; on a null photo, query and openFile would throw.
         */
        static File photo;

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider started, so Robolectric can register it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor ignores the uri, projection and selection, so any query gets one row with
            // the file path in the DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {photo.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The descriptor is read-only on the same file that query names; a missing file makes
            // it throw FileNotFoundException.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // The fixed type matches the PNG the test writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported here: insert returns null, and delete and update report
            // zero rows.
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

    /**
     * Home near the due date: "Has your baby arrived?" → Yes → a date two days ago is stored and
     * home turns to the baby's weeks; "Announce your baby" → the birth info form → Next → the
     * announcement shows the form; a photo picked from the gallery shows and goes, with the text,
     * to the chooser's ACTION_SEND.
     */
    @Test
    public void birthInfoBecomesAnAnnouncementSharedWithItsPhoto() throws Exception {
        IAEMainActivity main = AppScreens.home(14).get();
        assertTrue(AppScreens.tap(main, "Has your baby arrived?"));
        // The date is today's local midnight minus two days, so both the stored date and the date
        // the screens show are whole days.
        Calendar born = DateUtil.getTodayMidnightInLocal();
        born.add(Calendar.DATE, -2);
        pickArrival(born);
        assertEquals(PreferenceUtil.PREG_FINAL_STATUS.CHILDBIRTH, PreferenceUtil.getPregnancyStatus());
        // The check compares milliseconds, so the stored arrival must be exactly that midnight and
        // not merely the same day.
        assertEquals(born.getTime(), PreferenceUtil.getArrivalDate().getTime());
        AppScreens.settle(main);
        // Two days after the birth is zero full weeks plus two days, hence "0 Week 2 days".
        assertTrue(AppScreens.texts(main.getWindow().getDecorView()).contains("0 Week 2 days"));
        assertTrue(AppScreens.tap(main, "Announce your baby"));

        // The form is built from the intent that tapping "Announce your baby" started, so it
        // receives whatever extras home put there.
        ActivityController<BabyBirthInfoEntryActivity> form = Robolectric.buildActivity(BabyBirthInfoEntryActivity.class,
                AppScreens.nextStarted()).setup();
        Activity entry = form.get();
        AppScreens.settle(entry);
        type(entry, R.id.et_parent_one_name, "Ana");
        type(entry, R.id.et_parent_two_name, "Ben");
        type(entry, R.id.et_baby_name, "Cleo");
        type(entry, R.id.et_enter_baby_weight, "7 lb 2 oz");
        type(entry, R.id.et_enter_baby_length, "20 in");
        type(entry, R.id.et_hospital, "St. Mary");
        type(entry, R.id.et_city_of_birth, "Leeds");
        type(entry, R.id.et_country, "UK");
        type(entry, R.id.et_about_baby, "Loud and lovely");
        // The click toggles the switch; the announcement then reads Gender: Girl, which is the
        // state the third test links to an unchecked switch.
        entry.findViewById(R.id.switch_baby_gender).performClick();
        assertTrue(AppScreens.tap(entry, "Next"));
        Intent next = AppScreens.nextStarted();
        // Next both starts the announcement and finishes the form; destroying its controller runs
        // the form's lifecycle down before the next screen is built.
        assertTrue(entry.isFinishing());
        form.pause().stop().destroy();

        Activity announcement = Robolectric.buildActivity(BabyAnnouncementActivity.class, next).setup().get();
        String shown = AppScreens.texts(announcement.getWindow().getDecorView()).toString();
        // The texts collection's toString joins entries with ", ", so each comma here separates
        // two views' texts. The date uses the "yyyy MMM dd" pattern, for example "2024 Mar 05".
        assertTrue(shown, shown.contains("Ana & Ben, are happy to welcome, Cleo, Born on " + new SimpleDateFormat("yyyy MMM dd").format(born.getTime())
                + ", at St. Mary, Leeds, UK, About our baby:, Loud and lovely, Baby stats:, Gender: Girl, Weight: 7 lb 2 oz, Length: 20 in"));

        // An 800 by 600 magenta image is written as PNG into the cache directory, where the
        // provider reads it by path or by file.
        Gallery.photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "baby.png");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(Gallery.photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The authority gallery.test matches the URI returned as the picked result, so the
        // screen's resolver reaches this provider.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        assertTrue(announcement.findViewById(R.id.baby_photo).performClick());
        Intent pick = shadowOf(announcement).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri chosen = Uri.parse("content://gallery.test/photos/1");
        // Delivering RESULT_OK with the URI as data is what makes the screen load the photo.
        shadowOf(announcement).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        assertFalse(announcement.isFinishing());
        Bitmap photo = ((BitmapDrawable) ((ImageView) announcement.findViewById(R.id.baby_photo)).getDrawable()).getBitmap();
        // The 800-pixel-wide file comes back 640 wide, so the screen scales the picked image
        // rather than showing it at file size.
        assertEquals(640, photo.getWidth());
        // The placeholder text under the photo is hidden once a photo is shown.
        assertEquals(View.INVISIBLE, announcement.findViewById(R.id.baby_photo_text).getVisibility());

        assertTrue(AppScreens.tap(announcement, "Send announcement"));
        Intent chooser = AppScreens.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Our baby has arrived!", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text puts names and lines on separate lines with "\n", and it has no comma
        // after the parents, unlike the on-screen text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Ana & Ben are happy to welcome\nCleo\n"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Gender: Girl\nWeight: 7 lb 2 oz\nLength: 20 in\n"));
        // The stream extra is the same picked URI, so the share points at the gallery item.
        assertEquals(chosen, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Sending marks the baby info as stored and closes the announcement.
        assertTrue(PreferenceUtil.getHasBabyInfo());
        assertTrue(announcement.isFinishing());
    }

    /** An arrival date after today is refused: nothing is stored and the pregnancy goes on. */
    @Test
    public void arrivalDateCannotBeInTheFuture() {
        IAEMainActivity main = AppScreens.home(14).get();
        assertTrue(AppScreens.tap(main, "Has your baby arrived?"));
        Calendar tomorrow = DateUtil.getTodayMidnightInLocal();
        tomorrow.add(Calendar.DATE, 1);
        pickArrival(tomorrow);
        // A date one day after today's midnight is refused with a toast. Nothing is stored, and
        // the status stays DUE.
        assertEquals("The arrival date cannot be in the future.", AppScreens.toast());
        assertNull(PreferenceUtil.getArrivalDate());
        assertEquals(PreferenceUtil.PREG_FINAL_STATUS.DUE, PreferenceUtil.getPregnancyStatus());
    }

    /**
     * The form shows what was saved (girl stays girl); the announcement names one parent alone and,
     * with none, hides the names and the welcome; a cancelled pick leaves it open.
     */
    @Test
    public void formAndAnnouncementRules() {
        // These preference keys are the ones the form reads back into its fields.
        PreferenceUtil.saveBabyEntryInfo("baby_name", "Cleo");
        PreferenceUtil.saveBabyEntryInfo("baby_gender", "Girl");
        Activity entry = Robolectric.buildActivity(BabyBirthInfoEntryActivity.class).setup().get();
        assertEquals("Cleo", ((EditText) entry.findViewById(R.id.et_baby_name)).getText().toString());
        // A saved "Girl" leaves the gender switch unchecked.
        assertFalse(((CompoundButton) entry.findViewById(R.id.switch_baby_gender)).isChecked());

        // With no parent name saved, both the names line and the welcome line are INVISIBLE; they
        // keep their layout space instead of collapsing.
        Activity announcement = Robolectric.buildActivity(BabyAnnouncementActivity.class).setup().get();
        assertEquals(View.INVISIBLE, announcement.findViewById(R.id.announcment_parent_name).getVisibility());
        assertEquals(View.INVISIBLE, announcement.findViewById(R.id.announcement_welcome_baby).getVisibility());

        // With only the second parent saved, the names line shows "Ben" alone, without " & ".
        PreferenceUtil.saveBabyEntryInfo("baby_parent_two_name", "Ben");
        announcement = Robolectric.buildActivity(BabyAnnouncementActivity.class).setup().get();
        assertEquals("Ben", ((TextView) announcement.findViewById(R.id.announcment_parent_name)).getText().toString());
        assertEquals(View.VISIBLE, announcement.findViewById(R.id.announcement_welcome_baby).getVisibility());

        assertTrue(announcement.findViewById(R.id.baby_photo).performClick());
        Intent pick = shadowOf(announcement).getNextStartedActivityForResult().intent;
        // A cancelled pick with null data leaves the screen open, and the activity's own result
        // stays RESULT_CANCELED.
        shadowOf(announcement).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertFalse(announcement.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(announcement).getResultCode());
    }

    /** The user's answer "Yes" to the arrival question and her pick of the date. */
    private static void pickArrival(Calendar date) {
        // The question dialog is the latest one shown; its positive button is "Yes".
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's posted work run, so the date picker becomes the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar's months start at zero, as updateDate's do, so the month passes through
        // unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again runs the date listener, which validates and stores the date or shows the
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The text is set directly, without key events, which is enough for the screens to read the
     * fields later.
     */
    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }
}
