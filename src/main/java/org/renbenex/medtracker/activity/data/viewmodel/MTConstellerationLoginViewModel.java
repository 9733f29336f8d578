/*
 * Holds an auth router together with the login and no-thanks buttons given at construction. Its
 * public click handler forwards the stored router to a private overload.
 */
package org.renbenex.medtracker.activity.data.viewmodel;

import android.widget.Button;

import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.view.brand.MTBrandButton;

public class MTConstellerationLoginViewModel
{
    /**
     * Stays null unless the constructor is given a router; the constructor stores whatever it
     * receives.
     */
    MTAuthRouter router = null;
    MTBrandButton loginButton;
    Button noThanksButton;

    public MTConstellerationLoginViewModel(MTAuthRouter router, MTBrandButton loginButton, Button noThanksButton)
    {
        this.router = router;
        this.loginButton = loginButton;
        this.noThanksButton = noThanksButton;
    }

    public void onLoginButtonClicked()
    {
        onLoginButtonClicked(router);
    }

    private void onLoginButtonClicked(MTAuthRouter router)
    {
    }
}
