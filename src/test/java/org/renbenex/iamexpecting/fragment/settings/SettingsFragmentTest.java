/*
 * Drives the home screen to Settings through the drawer and taps the share row, then checks what
 * that tap produces. On a normal build it starts a chooser that wraps an HTML send intent. On a
 * build whose fingerprint marks an emulator, it shows an alert dialog with the same subject and
 * text and starts nothing. Both tests read started intents through AppScreens.nextStarted, so each
 * check sees only what the tap queued.
 */
package org.renbenex.iamexpecting.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.activity.IAEMainActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Settings → "Share I Am Expecting": the chooser gets an HTML e-mail with the app's subject, the
     * recommendation and the store link.
     */
    @Test
    public void shareTheAppByEmail() {
        IAEMainActivity main = AppScreens.home(120).get();
        assertTrue(AppScreens.drawer(main, "Settings"));
        // The drawer pick is settled first so that the tap searches the settings list it opened.
        AppScreens.settle(main);
        assertTrue(AppScreens.tap(main, "Share I Am Expecting"));
        Intent chooser = AppScreens.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("How do you want to share?", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the real send intent as its EXTRA_INTENT, and the remaining checks
        // read that inner intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/html", mail.getType());
        assertEquals("Check out the I Am Expecting app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is read as a CharSequence and cast to Spanned because the store link is a
        // URLSpan inside the text, not plain characters.
        Spanned body = (Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
        // The whole body is passed as the failure message, so a wrong prefix shows the full text.
        assertTrue(body.toString(), body.toString().startsWith("Hey! \n\nMama to mama, I found an awesome app, I'm Expecting,"));
        // Exactly one link span is expected over the whole body, from 0 to its length.
        URLSpan[] links = body.getSpans(0, body.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("http://play.google.com/store/apps/details?id=org.renbenex.iamexpecting", links[0].getURL());
        // The span's own start and end pick out the linked words, so this checks that the store
        // link sits on the download sentence.
        assertTrue(body.subSequence(body.getSpanStart(links[0]), body.getSpanEnd(links[0])).toString().startsWith("Download I'm Expecting"));
    }

    /** On an emulator the text is shown in a prompt instead of the chooser. */
    @Test
    public void onAnEmulatorTheTextIsShown() {
        IAEMainActivity main = AppScreens.home(120).get();
        // The fingerprint is set after home is built and before the tap, so only the share step
        // sees the emulator build.
        ShadowBuild.setFingerprint("generic/sdk/generic:15/test-keys");
        assertTrue(AppScreens.drawer(main, "Settings"));
        AppScreens.settle(main);
        assertTrue(AppScreens.tap(main, "Share I Am Expecting"));
        // Null means no activity was queued: on this path the text goes to the dialog instead.
        assertNull(AppScreens.nextStarted());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's texts come back in view order, title first and then the message, and the
        // list is the failure message for the checks below.
        List<String> texts = AppScreens.texts(prompt.getWindow().getDecorView());
        assertEquals(texts.toString(), "Check out the I Am Expecting app", texts.get(0));
        assertTrue(texts.get(1).contains("Mama to mama, I found an awesome app"));
    }
}
