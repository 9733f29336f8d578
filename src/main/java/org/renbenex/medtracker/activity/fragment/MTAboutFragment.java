/*
 * Fills the About screen with its title and text, and wires the terms and privacy buttons to
 * MTAuthRouter intents. When the device language is French and the MDD flag is set, it also shows
 * a food-database button that shows a long toast naming the data source.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTToast;

public class MTAboutFragment extends MTFragment {

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_about;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView aboutText = (TextView) findViewById(R.id.about_text);
        getActivity().setTitle(R.string.Android_Category_About_StayWell);

        aboutText.setText(getString(R.string.Android_Category_About_text_StayWell));


        // getLanguage returns the bare language code, so a French-Canadian device reports "fr".
        String locale = Locale.getDefault().getLanguage();

        // The food-database button is only ever made visible here; otherwise it keeps the
        // visibility set in its layout.
        if (("fr".equalsIgnoreCase(locale) || "fr_CA".equalsIgnoreCase(locale)) && MTValues.getIsMDD()) {
            Button mFoodDBInfo = (Button) findViewById(R.id.btn_food_db_info);
            mFoodDBInfo.setVisibility(View.VISIBLE);
            mFoodDBInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MTToast.makeText(getActivity(), MTValues.getString(R.string.About_Source_of_food_and_nutrient), Toast.LENGTH_LONG).show();
                }

            });

        }

        Button mTermsButton = (Button) findViewById(R.id.btn_terms);

        mTermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button hands the host activity to a static MTAuthRouter helper that fires
                // the matching intent.
                MTAuthRouter.fireTermsIntent(getActivity());
            }
        });


        View mPrivacy = findViewById(R.id.btn_privacy);
        mPrivacy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MTAuthRouter.firePrivacyIntent(getActivity());

            }
        });

    }


}
