/*
 * Debug screen that lets a tester point the app at a different server, rebuild the session against
 * it, clear auth cookies or the user secret, and inspect or wipe Constelleration login data.
 * onActivityCreated binds the label that shows the current override and then wires every button;
 * each listener calls straight into account, cookie, preference or Constelleration utilities. The
 * override URL is kept in preferences through MTDebug, and updateUI reads it again after an edit
 * and on every resume so the label matches what is stored. The inspection buttons all reuse one
 * dialog layout whose single TextView receives a text summary.
 */
package org.renbenex.medtracker.debug;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.renbenex.auth.constelleration.MTConstellerationUtil;
import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.http.MTCookieManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.input.MTTextInputDialog;

public class MTDebugAuthFragment extends MTFragment{
    /**
     * Bound in onActivityCreated; updateUI needs it set, so updateUI may only run after that
     * point, as it does from onResume and the server dialog callback.
     */
    TextView mDebugServerTV;
    
    @Override
    public int getLayoutResourceId() {
        return R.layout.debug_auth;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        mDebugServerTV = (TextView)findViewById(R.id.tv_current_debug_server);
        
        initButtons();
        
    }
    
    /**
     * Each init method looks up its buttons by ID in the inflated debug_auth layout and attaches a
     * click listener; nothing runs until a button is clicked.
     */
    protected void initButtons(){
        initServerBtn();
        initServerResetBtn();
        initResetCookiesBtn();
        initResetSecretBtn();
        initConstellerationUsers();
    }
    
    protected void initServerBtn(){
        findViewById(R.id.btn_server).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The dialog opens empty; only the finish callback below changes anything, and
                // cancelling does nothing.
                MTTextInputDialog.showNumericInputDialog(getActivity(), "Enter new server", "", new MTTextInputDialog.MTTextInputDialogListener() {
                    
                    @Override
                    public void dialogDidFinishWithText(String str) {
                        String baseURL = str.replace("http://", "");

                        // Empty input stores null, which turns the override off because
                        // isDebugOverrideBaseURL checks for null.
                        MTDebug.setDebugOverrideBaseURL(baseURL.length() == 0 ? null:baseURL);
                        
                        updateUI();
                    }
                    
                    @Override
                    public void dialogDidCancel() {
                        
                    }
                });
                
            }
        });
    }
    
    protected void initServerResetBtn(){
        findViewById(R.id.btn_reset_server).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // The loading dialog stays up across both network calls and is hidden only in the
                // login callback.
                showLoadingDialog();
                
                // Logs out first so the new account replaces a cleared session; the rebuild below
                // runs whether or not logout succeeded.
                MTAccountManager.getInstance().logout(new MTResponseCallback() {
                    
                    @Override
                    public void onResponse(boolean success, String errorMsg) {
                        // Domain ID 1 is used for both the anonymous user and the custom domain so
                        // that the two match.
                        String default_domain_id = "1";
                        MTUser anon_user = MTUser.anonymousUser(default_domain_id);
                        // Uses whatever override is stored, which is null if none was entered.
                        MTDomain custom_domain = new MTDomain(default_domain_id, "RenbeNex", MTDebug.getDebugOverrideBaseURL(),null);
                        
                        MTAccountManager.getInstance().setAccount(new MTAccount(anon_user, custom_domain));
                        
                        MTAccountManager.getInstance().login(new MTResponseCallback() {
							
							@Override
							public void onResponse(boolean success, String errorMsg) {
								// Hidden whatever the login result is; no error is shown.
								hideLoadingDialog();
								
							}
						});
                        
                    }
                });
                
            
            }
        });
    }
    
    private void initResetCookiesBtn(){
        findViewById(R.id.btn_reset_auth).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Deletes cookies only for the current account's domain, so an account must
                // already be set.
                MTCookieManager.deleteAuthCookies(MTAccountManager.getInstance().getAccount().getDomain());
            }
        });
    }
    
    private void initResetSecretBtn(){
        findViewById(R.id.btn_reset_secret).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Hands the work entirely to the account manager; the screen shows no
                // confirmation.
                MTAccountManager.getInstance().resetUserSecret();
            }
        });
    }

    /**
     * Wires the Constelleration buttons: five open read-only dialogs, while cleanup, empty file
     * and reset change state by calling cleanUser with this app's ID, deleting the auth file, or
     * clearing the picked-login preference.
     */
    private void initConstellerationUsers() {
        findViewById(R.id.btn_show_constelleration_users).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {                
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());  
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Inflated with a null parent because the AlertDialog supplies the container once
                // setView is called.
                View dialogView = inflater.inflate(R.layout.debug_constelleration_info, null);
                
                TextView info = (TextView)dialogView.findViewById(R.id.constelleration_user_info);
                info.setText(MTConstellerationUtil.getUsersSummary());

                // Create and show the dialog.    
                alertDialogBuilder.setTitle("Constelleration User Data");
                alertDialogBuilder.setView(dialogView);
                AlertDialog dialog = alertDialogBuilder.create();    
                dialog.show();
            }
        });
        
        findViewById(R.id.btn_show_raw_content_on_constelleration_file).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {                
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());  
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.debug_constelleration_info, null);
                
                TextView info = (TextView)dialogView.findViewById(R.id.constelleration_user_info);
                info.setText(MTConstellerationUtil.getRawFileData());

                // Create and show the dialog.    
                alertDialogBuilder.setTitle("Constelleration User File in Raw Format");
                alertDialogBuilder.setView(dialogView);
                AlertDialog dialog = alertDialogBuilder.create();    
                dialog.show();
            }
        });
        
        findViewById(R.id.btn_cleanup_user_for_app).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {        
                // The call is scoped by this app's ID, taken from MTValues.
                MTConstellerationUtil.cleanUser(MTValues.getAppID());
            }
        });
         
        findViewById(R.id.btn_empty_file).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {        
                emptyUserFile();            
            }
        });

        findViewById(R.id.btn_reset_constelleration).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {        
                resetConstellerationHasDecidedFlag();
            }
        });
        
        findViewById(R.id.btn_available_apps).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {                
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());  
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.debug_constelleration_info, null);
                
                TextView info = (TextView)dialogView.findViewById(R.id.constelleration_user_info);
                // Lists the other apps found on the device and formats them as text with
                // printListMTAppInfo.
                info.setText(MTAppDomainManager.getSharedManager().printListMTAppInfo(MTAppDomainManager.getSharedManager().getOtherAvailableAppsOnDevice()));

                // Create and show the dialog.    
                alertDialogBuilder.setTitle("Available Apps");
                alertDialogBuilder.setView(dialogView);
                AlertDialog dialog = alertDialogBuilder.create();    
                dialog.show();
            }
        });

        findViewById(R.id.btn_available_domain_constelleration).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {                
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());  
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.debug_constelleration_info, null);
                
                TextView info = (TextView)dialogView.findViewById(R.id.constelleration_user_info);
                // Same formatting, applied to the list returned by
                // getAllConstellationDomainBaseOnAvailableApp.
                info.setText(MTAppDomainManager.getSharedManager().printListMTAppInfo(MTAppDomainManager.getSharedManager().getAllConstellationDomainBaseOnAvailableApp()));

                // Create and show the dialog.    
                alertDialogBuilder.setTitle("Available Apps with Constelleration Domain for Login");
                alertDialogBuilder.setView(dialogView);
                AlertDialog dialog = alertDialogBuilder.create();    
                dialog.show();
            }
        });

        findViewById(R.id.btn_all_apps).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {                
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());  
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.debug_constelleration_info, null);
                
                TextView info = (TextView)dialogView.findViewById(R.id.constelleration_user_info);
                // Same formatting, applied to every app the manager returns from getAllApps.
                info.setText(MTAppDomainManager.getSharedManager().printListMTAppInfo(MTAppDomainManager.getSharedManager().getAllApps()));

                // Create and show the dialog.    
                alertDialogBuilder.setTitle("All Known Apps");
                alertDialogBuilder.setView(dialogView);
                AlertDialog dialog = alertDialogBuilder.create();    
                dialog.show();
            }
        });
        
    }
    
    /**
     * Any exception from finding or deleting the file is caught and logged through MTDebug, so the
     * debug screen does not crash.
     */
    private void emptyUserFile() {
        try {
            File file = MTConstellerationUtil.getAuthFile(MTApp.getContext());
            file.delete();
        } catch(Exception ex) {
            MTDebug.log("Constelleration Error: file deletion exception " + ex.getMessage());
        }
    }

    /**
     * Setting this preference to false records that the user has not picked a Constelleration
     * login.
     */
    private void resetConstellerationHasDecidedFlag(){
        MTPreferenceUtil.setUserPickedConstellerationLogin(false);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the label each time the screen comes back, so an override changed elsewhere
        // shows up.
        updateUI();
    }
    
    protected void updateUI(){
        // Shows the stored override as it is; when none is stored the value is null and the label
        // is blank.
        mDebugServerTV.setText(MTDebug.getDebugOverrideBaseURL());
    }
   
}
