package org.renbenex.iamexpecting.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.activity.IAEMainActivity;
import org.renbenex.iamexpecting.activity.SetUpActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home-screen widgets: this week's picture and name, or a prompt to set the due date; a tap
 * opens the app where it fits.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class WidgetsTest {

    /** The texts a placed widget shows. */
    private static java.util.List<String> texts(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        // A hidden view skips its whole subtree, so labels the layout keeps but hides are never
        // counted.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty TextViews are dropped, so the compared lists hold only visible words, in
        // depth-first layout order.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).length() > 0) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void widgetsPromptForTheDueDateThenShowTheWeek() {
        AppScreens.server();
        AppScreens.settle(AppScreens.start(AppScreens.launcher()));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // createWidget inflates the layout and runs the provider's update, so the views can be
        // read at once.
        int big = widgets.createWidget(WidgetProvider_4_2.class, R.layout.widget_4_2);
        int square = widgets.createWidget(WidgetProvider_2_2.class, R.layout.widget_2_2);
        int small = widgets.createWidget(WidgetProvider_2_1.class, R.layout.widget_2_1);
        // No due date is stored yet, so every size shows its prompt; the 2x1 layout uses a shorter
        // one.
        assertEquals(Arrays.asList("Tap here to set your due date"), texts(widgets.getViewFor(big)));
        assertEquals(Arrays.asList("Tap here to set your due date"), texts(widgets.getViewFor(square)));
        assertEquals(Arrays.asList("Set due date"), texts(widgets.getViewFor(small)));

        // Without a due date a tap opens set-up, where the user picks one.
        Activity setUp = tap(widgets.getViewFor(small), SetUpActivity.class);
        assertTrue(AppScreens.tap(setUp, "Enter due date"));
        // A due date 120 days ahead leaves 280 - 120 = 160 days passed, and 160 / 7 = 22.86 rounds
        // down to week 22.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, 120);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month goes in as Calendar gives it, zero-based, as DatePickerDialog expects.
        picker.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 1000 ms for the dialog to close before reading the widgets.
        AppScreens.waitFor(() -> !picker.isShowing(), 1000);

        // 160 days of 280 have passed: week 22, with weeks 21 and 23 beside it on the big one.
        assertEquals(Arrays.asList("Week 21", "Carrot", "Week 22", "Papaya", "Week 23", "Pomegranate"),
                texts(widgets.getViewFor(big)));
        // The center image of the big widget is week 22's; its left and right slots hold weeks 21
        // and 23.
        assertEquals(R.drawable.ic_wid_4_2_week_022_big, image(widgets.getViewFor(big), R.id.iv_widget_4_2_center));
        assertEquals(Arrays.asList("Week 22", "Papaya"), texts(widgets.getViewFor(square)));
        assertEquals(R.drawable.ic_wid_2_2_week_022, image(widgets.getViewFor(square), R.id.iv_widget_2_2));
        assertEquals(Arrays.asList("Week 22", "Papaya"), texts(widgets.getViewFor(small)));
        assertEquals(R.drawable.ic_wid_2_1_week_022, image(widgets.getViewFor(small), R.id.iv_widget_2_1));

        // With a due date a tap opens the week by week screen of home.
        Activity home = tap(widgets.getViewFor(big), IAEMainActivity.class);
        // The display_tab extra picks the week by week tab on the home screen.
        assertEquals("week_by_week", home.getIntent().getStringExtra("display_tab"));
    }

    @Test
    public void theWeekShownStaysWithinTheWeeksThatHavePictures() {
        AppScreens.server();
        AppScreens.settle(AppScreens.start(AppScreens.launcher()));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int big = widgets.createWidget(WidgetProvider_4_2.class, R.layout.widget_4_2);
        int small = widgets.createWidget(WidgetProvider_2_1.class, R.layout.widget_2_1);

        // Ten days into the pregnancy (week 1) the first picture, week 3, shows, with nothing before it.
        setDueDateInDays(270);
        // 270 days ahead leaves 10 days passed, and 10 / 7 rounds down to week 1. That is raised
        // to week 3, with week 4 on the right, while the left slot holds the empty image and no
        // text.
        assertEquals(Arrays.asList("Week 3", "Poppy Seed", "Week 4", "Mustard Seed"), texts(widgets.getViewFor(big)));
        assertEquals(R.drawable.ic_week_small_empty, image(widgets.getViewFor(big), R.id.iv_widget_4_2_left));
        assertEquals(Arrays.asList("Week 3", "Poppy Seed"), texts(widgets.getViewFor(small)));

        // Three weeks past the due date (week 43) the last one, week 41, shows, with nothing after it.
        setDueDateInDays(-21);
        // 21 days past the due date is 301 days passed, and 301 / 7 = 43. That is lowered to week
        // 41, with week 40 on the left and an empty right slot.
        assertEquals(Arrays.asList("Week 40", "Small Pumpkin", "Week 41", "Watermelon"), texts(widgets.getViewFor(big)));
        assertEquals(R.drawable.ic_week_small_empty, image(widgets.getViewFor(big), R.id.iv_widget_4_2_right));
        assertEquals(R.drawable.ic_wid_2_1_week_041, image(widgets.getViewFor(small), R.id.iv_widget_2_1));
    }

    /** Stores a due date that many days from today and updates the widgets, as a new due date does. */
    private static void setDueDateInDays(int days) {
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_YEAR, days);
        // The month is passed zero-based, as Calendar returns it.
        org.renbenex.iamexpecting.util.PreferenceUtil.setDueDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH),
                due.get(Calendar.DAY_OF_MONTH));
        // No dialog runs here, so the widgets are redrawn explicitly, reaching every placed one
        // through the shadow.
        new WidgetUtil().updateWidgets(RuntimeEnvironment.getApplication());
    }

    /** Taps the widget; returns the screen its redirect opened, after checking its class. */
    private static Activity tap(View widget, Class<? extends Activity> expected) {
        // The click fires the layout's pending intent, which starts the redirect activity.
        widget.findViewById(R.id.widget_layout).performClick();
        // The redirect must finish at once and start the real target, which is read as the next
        // started intent.
        Activity redirect = AppScreens.start(AppScreens.nextStarted());
        assertTrue(redirect instanceof WidgetRedirectActivity);
        assertTrue(redirect.isFinishing());
        Intent next = AppScreens.nextStarted();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return AppScreens.start(next);
    }

    private static int image(View widget, int id) {
        // getCreatedFromResId returns the drawable resource the ImageView was set from, so the
        // asserts compare R.drawable ids rather than pixels.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
