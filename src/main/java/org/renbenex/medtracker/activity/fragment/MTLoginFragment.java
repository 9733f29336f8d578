/*
 * Login screen fragment that only supplies fragment_login as its layout.
 */
package org.renbenex.medtracker.activity.fragment;

import org.renbenex.medtracker.R;

public class MTLoginFragment extends MTFragment{

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_login;
    }

}
