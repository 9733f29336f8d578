package org.renbenex.iamexpecting.fragment.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.iamexpecting.SettingsFlow;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ExploreTest {

    @Test
    public void explore() {
        Intent s;
        while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) System.out.println("SERVICE at create " + s);
        Activity home = SettingsFlow.home();
        System.out.println("user " + MTAccountManager.getInstance().getAccount().getUser() + " logged " + MTAccountManager.getInstance().isLoggedIn());
        while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) System.out.println("SERVICE " + s);
        System.out.println("requests " + AppScreens.server().store().getRequests());
    }
}
