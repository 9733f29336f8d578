package org.renbenex.medtracker.activity.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.R;
import org.robolectric.RuntimeEnvironment;

/** One value's entry screen (action health_data). */
@RunWith(AppTestRunner.class)
public class MTHealthDataEntryActivityTest {

    /** A water amount past the limit is refused, and the screen stays open for another. */
    @Test
    public void aRefusedValueKeepsTheScreenOpen() {
        Activity entry = AppScreens.start(new Intent(RuntimeEnvironment.getApplication(), MTHealthDataEntryActivity.class)
                .putExtra("field_name", "Water"));
        AppScreens.settle(entry);
        AppScreens.type(entry, R.id.tv_value, "100000");
        assertTrue(AppScreens.tap(entry, "Save"));
        assertFalse(entry.isFinishing());
    }
}
