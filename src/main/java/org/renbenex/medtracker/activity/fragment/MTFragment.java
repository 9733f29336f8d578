/*
 * Serves as the base for the app's fragments: it inflates the layout a subclass names through
 * getLayoutResourceId, holds a title and a navigation path, and forwards common calls to the host
 * activity. In onActivityCreated it adds a spot view from MTAnalyticsUtil to the activity's
 * content view, keeps it invisible and reports the fragment's title. onResume, onPause and
 * onDestroyView then resume, stop and reset that view's auto-update, so subclasses that override
 * these methods need to call super.
 */
package org.renbenex.medtracker.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.elrevio.wrapper.TNSpotView;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTAnalyticsUtil;

public abstract class MTFragment extends Fragment {

    private String mTitle;
    private String mPath;
    private TNSpotView mSpotView;

    public abstract int getLayoutResourceId();

    public void setTitle(String title){
        mTitle = title;
    }

    public String getTitle(){
        return mTitle;
    }

    /**
     * The navigation path the fragment was opened with.
     */
    public void setPath(String path){
        mPath = path;
    }

    public String getPath(){
        return mPath;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    public boolean showsActionBar(){
        return true;
    }

    /**
     * Delegates to showsActionBar, so subclasses only need to override that one method.
     */
    public boolean isShowActionBar(){
        return showsActionBar();
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);

        // getTitle is read at the end of this method, so setTitle must be called before now for
        // the title to be reported.
        mSpotView = MTAnalyticsUtil.getTNSpotView(getActivity());

        mSpotView.addEventListener(MTAnalyticsUtil.getGenericTNSpotEventListener(getActivity(), mSpotView));

        View parentView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);

        // When the content view is missing, the spot view is not attached, but it is still made
        // invisible and reported.
        if (parentView != null){
            ((ViewGroup) parentView).addView(mSpotView);
        }

        mSpotView.setVisibility(View.INVISIBLE);
        MTAnalyticsUtil.notifyTNSpotViewUpdated(getActivity(), mSpotView, getTitle());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mSpotView != null){
            mSpotView.resumeAutoupdate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mSpotView != null){
            mSpotView.stopAutoupdate();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSpotView != null){
            mSpotView.resetSpot();
        }
    }

    public boolean goBack() {
        return false;
    }

    /**
     * Back on the home fragment: leaves the host activity.
     */
    public void onBackPressed() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Searches the fragment's own view first. Before the view exists or after it is destroyed, it
     * logs and falls back to the activity's whole view tree, and returns null when there is no
     * activity.
     */
    public View findViewById(int identifier){
        View view = getView();
        if (view != null) {
            return view.findViewById(identifier);
        } else {
            // This check is to prevent NPE
            MTDebug.log("View is null");
            Activity activity = getActivity();
            return activity == null ? null : activity.findViewById(identifier);
        }
    }

    public void finish(){
        MTNavigation.navigateBack((MTBaseActivity) getActivity());
    }

    /**
     * This method and the ones after it that call getActivity() assume the fragment is attached.
     * getApplicationContext instead returns MTApp's context, which does not depend on attachment.
     */
    public void dispatchKeyEvent(KeyEvent event) {
        getActivity().dispatchKeyEvent(event);
    }

    public PackageManager getPackageManager(){
        return getActivity().getPackageManager();
    }

    public Context getApplicationContext() {
        return MTApp.getContext();
    }

    public Window getWindow(){
        return getActivity().getWindow();
    }

    /**
     * True only while the fragment is shown and not in the middle of being removed.
     */
    public boolean isFragmentVisible(){
        return isVisible() && !isRemoving();
    }

    /**
     * The dialog is shown only when the host is an MTBaseActivity. Any other host, or no host,
     * makes this a no-op, and the same holds for hideLoadingDialog.
     */
    public void showLoadingDialog(){
        Activity activity = getActivity();
        if (activity instanceof MTBaseActivity)
            ((MTBaseActivity)activity).showLoadingDialog();
    }

    public void hideLoadingDialog(){
        Activity activity = getActivity();
        if (activity instanceof MTBaseActivity)
            ((MTBaseActivity)activity).hideLoadingDialog();
    }

}
