/*
 * Base activity for the app's screens: on create it sets an optional layout, installs a custom
 * action bar view and wires its previous arrow to finish. It also adds a hidden spot view from
 * MTAnalyticsUtil over the content and starts or stops that view's auto-update on resume and
 * pause. Fragments go into R.id.content_frame through setFragment, which defers the swap to
 * onResumeFragments once onSaveInstanceState has set the paused flag. Extra views are added to the
 * action bar's custom view only after the window has a token, by reposting to the decor view. The
 * startActivityForResult overloads keep callbacks keyed by request code, and onActivityResult
 * dispatches to them, falling back to super.
 */
package org.renbenex.medtracker.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.elrevio.wrapper.TNSpotView;

import java.util.HashMap;
import java.util.Map;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.timeout.MTAuthTimeOutManager;
import org.renbenex.medtracker.util.MTAnalyticsUtil;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.brand.MTBrandTextView;
import org.renbenex.medtracker.view.MTLoadingDialog;
import org.renbenex.medtracker.view.MTMessageDialog;

/**
 * Lint's sparse-array warning is suppressed because mCallbacksHash keeps Integer request codes in
 * a HashMap.
 */
@SuppressLint("UseSparseArrays")
public class MTBaseActivity extends ActionBarActivity {
    
    /**
     * Receives the raw result code and data of an activity started through one of the callback
     * overloads of startActivityForResult.
     */
    public interface ActivityResultCallback{
        void onResult(int resultCode, Intent data);
    }
    
    /**
     * Receives only the float extra "value" of the result, or 0 when there is no data; the result
     * code is not passed on.
     */
    public interface ActivityValueCallback{
        void onResult(float result);
    }
    
    /**
     * Callbacks by request code; entries are added on each start and never removed here, so a
     * later result with the same code reaches the same callback.
     */
    private Map<Integer, ActivityResultCallback> mCallbacksHash;
    
    /**
     * The loading dialog last created; showLoadingDialog dismisses it before making a new one.
     */
    private MTLoadingDialog mLoadingDialog;
    /**
     * The fragment last committed into R.id.content_frame by setFragment; null until the first
     * one.
     */
    public MTFragment currentFragment;
    /**
     * A fragment requested while paused was set, committed in onResumeFragments and cleared once
     * committed.
     */
    public MTFragment nextFragment;
    /**
     * The dialog from the latest showMessageDialog call; onDestroy dismisses it.
     */
    MTMessageDialog mMessageDialog;

    /**
     * The custom view of the support action bar, set by refreshActionBar; action items and header
     * views are added to and removed from it.
     */
    private RelativeLayout mActionBarView;

    /**
     * Set by onSaveInstanceState and cleared in onCreate and onResume; while set, setFragment only
     * stores the fragment instead of committing it.
     */
    private boolean paused;

    /**
     * Analytics spot view, attached invisibly over the content in onCreate and reset in onDestroy.
     */
    private TNSpotView mSpotView;

    /**
     * Connection of a service bound by a subclass; subclasses unbind it when they go.
     */
    protected ServiceConnection mServerConn;

    
    public MTBaseActivity() {
        paused = false;
        mCallbacksHash = new HashMap<Integer, MTBaseActivity.ActivityResultCallback>();    
    }

    /**
     * Layout inflated as the action bar's custom view in refreshActionBar; an override must have a
     * RelativeLayout root, because the custom view is cast to RelativeLayout.
     */
    protected int getActionBarLayoutResourceId() {
        return R.layout.action_bar_home;    
    }

    /**
     * With true, a click on R.id.ab_previous finishes the activity; with false the listener is
     * still set but does nothing, replacing any earlier one. Does nothing when no such view
     * exists.
     */
    public void enablePreviousAsBack(final boolean enable) {
        View view = findViewById(R.id.ab_previous);
        if(view != null){
            view.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(enable)
                        finish();                
                }
            });
        }
    }


    /**
     * The layout set on create; 0 leaves the content to the subclass.
     */
    protected int getBaseLayout() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        paused = false;
        super.onCreate(savedInstanceState);
        // The layout is set before refreshActionBar and enablePreviousAsBack, which look views up
        // by id.
        if (getBaseLayout() != 0) {
            setContentView(getBaseLayout());
        }
        refreshActionBar();
        enablePreviousAsBack(true);
        
        // The "title" extra only labels the spot view update; the visible title comes from
        // getTitle() in refreshActionBar.
        String title = getIntent().getStringExtra("title");
        mSpotView = MTAnalyticsUtil.getTNSpotView(this);
        
        mSpotView.addEventListener(MTAnalyticsUtil.getGenericTNSpotEventListener(this, mSpotView));
        
        // Attaching to the window's content frame puts the spot view in the same parent as
        // whatever the subclass laid out.
        View parentView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        if(parentView != null){
            ((ViewGroup)parentView).addView(mSpotView);
        }
        mSpotView.setVisibility(View.INVISIBLE);
        
        MTAnalyticsUtil.notifyTNSpotViewUpdated(this, mSpotView, title);
    }

    
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing paused here, before the support library calls onResumeFragments, lets a
        // deferred nextFragment be committed there.
        paused = false;
        if(mSpotView != null){
            mSpotView.resumeAutoupdate();
        }
    }

    
    @Override
    protected void onPause() {
        super.onPause();
        if(mSpotView != null){
            // Auto-update stays stopped while in the background; onResume restarts it.
            mSpotView.stopAutoupdate();
        }
    }

    
    
    @Override
    protected void onStart() {
        super.onStart();
        // Analytics tracking for this activity starts here and is paired with activityStop in
        // onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Every touch or key counts as activity for the session timeout.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        MTAuthTimeOutManager.getInstance().userDidInteract();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Fragment transactions committed after state is saved are refused by the framework, so
        // from here setFragment only stores the fragment until onResumeFragments.
        paused = true;
        savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle restoredInstanceState){
        MTDebug.log("Restoring: " + restoredInstanceState);
        super.onRestoreInstanceState(restoredInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before super.onDestroy so neither stays attached to a
        // destroyed activity.
        hideLoadingDialog();
        if(mMessageDialog != null)
            mMessageDialog.dismiss();
        super.onDestroy();
        if(mSpotView != null){
            mSpotView.resetSpot();
        }
    }


    /**
     * Replaces the support action bar's content with the custom layout, turns off its own title,
     * logo and home items, and then reapplies getTitle() so the custom title view shows it. Logs
     * and skips the setup when there is no action bar.
     */
    public void refreshActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {
            actionBar.setCustomView(getActionBarLayoutResourceId());
    
            mActionBarView = (RelativeLayout) actionBar.getCustomView();
    
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }else{
            MTDebug.log("ActionBar is null");
        }


        MTDebug.log("Current Action Bar View: " + mActionBarView);
        MTDebug.log("getTitle() " + getTitle());

        setTitle(getTitle());
    }

    /**
     * Mirrors the title into R.id.brand_tv_title; a null or empty title leaves that view's text
     * unchanged, while super still stores it.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView tv = (TextView) findViewById(R.id.brand_tv_title);
        if( !TextUtils.isEmpty(title) && tv != null){
            MTDebug.log("setting title as " + title);
            tv.setText(title);
        }else{
            MTDebug.log("not setting title");
        }
    }

    /**
     * Only one loading dialog is kept at a time: any shown one is dismissed before a new one is
     * created.
     */
    public void showLoadingDialog() {
        hideLoadingDialog();
        mLoadingDialog = new MTLoadingDialog(this);
        mLoadingDialog.show();
        MTDebug.log("SHOW LOADING DIALOG");
    }

    /**
     * Only logs when no dialog was ever created; also called from onDestroy.
     */
    public void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        } else {
            MTDebug.log("Loading Was NULLLLLLLL");
        }
    }

    /**
     * These lookups return null when the current layouts lack the id.
     */
    public View getPreviousButton() {
        return findViewById(R.id.brand_iv_previous_arrow);
    }

    public View getDrawerButton() {
        return findViewById(R.id.brand_iv_nav_drawer_icon);
    }
    
    public View getMTActionBar() {
        return findViewById(R.id.brand_action_bar);
    }

    public View getTopLeftAppTitle() {
        return findViewById(R.id.brand_tv_title);
    }

    public void removeActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * A text button on the right of the action bar.
     */
    public void setDecoratedTextButton(String text, View.OnClickListener listener) {
        // The branded text view from getDecoratedTextView is pinned to the right of the action bar
        // by addActionItem, which adds it on a later post.
        TextView textButton = getDecoratedTextView(this);
        textButton.setText(text);
        textButton.setOnClickListener(listener);
        addActionItem(textButton);
    }

    /**
     * Opens the QR reader for the given base URL; only activities that read QR codes handle it.
     */
    public void QR(String nextURL) {
        MTDebug.log("QR reader is not handled by " + getClass().getSimpleName() + ": " + nextURL);
    }

    public void finishWithSuccessResult() {
        setResult(RESULT_OK);
        finish();
    }

    public void finishWithSuccessResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The value goes back as the float extra "value" that startActivityForResult with an
     * ActivityValueCallback reads.
     */
    public void finishWithSuccessResult(float value) {
        Intent data = new Intent();
        data.putExtra("value", value);
        finishWithSuccessResult(data);
    }

    public void finishWithCancelledResult() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Resolves a MediaStore content URI to the path in its DATA column through a managed query,
     * whose cursor the activity manages. Returns null when there is no cursor or no row; a missing
     * DATA column throws.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null)
            return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (!cursor.moveToFirst())
            return null;
        return cursor.getString(column_index);
    }

    /**
     * While paused the fragment is only stored as nextFragment. The first fragment needs
     * R.id.content_frame in the layout, or the call returns without change. The action bar is
     * shown or hidden as the fragment asks; the first fragment appears without animation and later
     * ones fade.
     */
    public void setFragment(MTFragment newFragment) {
        if(paused){
            nextFragment = newFragment;
        }else {
            if( currentFragment == null ) {
                View content_frame = findViewById(R.id.content_frame);
                if (content_frame == null)
                    return;
            }
            if( newFragment.showsActionBar() ) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }

            MTDebug.log("Setting Fragment: " + newFragment);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if( currentFragment != null ) {
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            }

            fragmentTransaction.replace(R.id.content_frame, newFragment);

            fragmentTransaction.commit();
            // Runs the commit at once, so the fragment is attached before currentFragment is
            // updated and this method returns.
            fragmentManager.executePendingTransactions();
            currentFragment = newFragment;
            nextFragment = null;
        }
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        if(nextFragment != null){
            setFragment(nextFragment);
        }
    }

    /**
     * Hides the soft keyboard of the window that inputView belongs to.
     */
    public void hideSoftKeyboard(View inputView) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
    }
    /**
     * Builds the branded text used for action bar buttons: 20sp text, transparent background and
     * 15px padding on each side, with a colour from resources and a brand colour key.
     */
    public static TextView getDecoratedTextView(Context context) {
        MTBrandTextView decorator_tv = new MTBrandTextView(context);
        decorator_tv.setTextSize(20);
        decorator_tv.setTextColor(context.getResources().getColor(R.color.nav_drawer_text));
        decorator_tv.setBrandTextColorKey(MTValues.getString(R.string.brand_ab_title_text_color));
        decorator_tv.setBackgroundColor(Color.TRANSPARENT);
        decorator_tv.setPadding(15, 15, 15, 15);
        return decorator_tv;
    }

    /**
     * Inflates against the decor view for its layout params without attaching, then hands the view
     * to addDecoratorView(View); throws IllegalArgumentException when inflation yields null.
     */
    public View addDecoratorView(int layout) {
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();

        LayoutInflater inflater=LayoutInflater.from(this);
        View mHeaderView = inflater.inflate(layout, decorView, false);

        if(mHeaderView == null){
            throw new IllegalArgumentException("Must supply valid layout id for header.");
        }

        return addDecoratorView(mHeaderView);
    }
    
    /**
     * Places the view at the right edge of the action bar, vertically centred, 10px from the edge,
     * then adds it without animation.
     */
    public View addActionItem(View mActionView){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(0, 0, 10,0);
        mActionView.setLayoutParams(params);
        return addDecoratorView(mActionView);
    }

    public View addDecoratorView(final View mHeaderView) {
        return addDecoratorView(mHeaderView, false);
    }

    /**
     * Returns the view at once; the add itself is posted to the decor view and runs only once it
     * has a window token. Until then the runnable sleeps one second and posts itself again,
     * repeating until the window is attached.
     */
    public View addDecoratorView(final View mHeaderView, final boolean animated) {
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        decorView.post(new Runnable(){

            @Override
            public void run() {
                if(decorView.getWindowToken() == null){
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    decorView.post(this);
                }else{
                    addHeaderViewToActivity(mHeaderView, animated);
                }
            }
        });

        return mHeaderView;
    }

    /**
     * With animated on Honeycomb or later, the view is measured against the bar's size and slides
     * from minus its height to 0 over 300 ms. Otherwise it just becomes visible. Example: a view
     * measured 48px tall starts at translationY -48.
     */
    @SuppressLint("NewApi")
    protected void  addHeaderViewToActivity(final View headerView, boolean animated){
        mActionBarView.addView(headerView);

        headerView.setVisibility(View.INVISIBLE);
        if(MTUtil.isAndroidOSAtLeast(android.os.Build.VERSION_CODES.HONEYCOMB) && animated){
            headerView.measure(mActionBarView.getWidth(), mActionBarView.getHeight());
            headerView.setVisibility(View.VISIBLE);

            AnimatorSet animSet = new AnimatorSet();

            ObjectAnimator transAnim= ObjectAnimator.ofFloat(headerView, "translationY", -headerView.getMeasuredHeight(), 0);
            animSet.playTogether(transAnim);
            animSet.setDuration(300);
            animSet.start();
        }else{
            headerView.setVisibility(View.VISIBLE);
        }
    }

    public void removeHeaderViewFromActivity(View headerView){
        removeHeaderViewFromActivity(headerView, false);
    }

    /**
     * Acts only when the view is attached to a window. With animation it slides up by its height
     * over 300 ms and is removed from mActionBarView when the animation ends; otherwise it is
     * removed at once. Any exception is caught and ignored.
     */
    @SuppressLint("NewApi")
    public void removeHeaderViewFromActivity(final View headerView, boolean animated){
        IBinder windowToken = headerView.getWindowToken();
        try {
            if (windowToken != null) {
                if(MTUtil.isAndroidOSAtLeast(android.os.Build.VERSION_CODES.HONEYCOMB) && animated){
                    headerView.setVisibility(View.VISIBLE);

                    AnimatorSet animSet = new AnimatorSet();

                    ObjectAnimator transAnim= ObjectAnimator.ofFloat(headerView, "translationY", 0, -headerView.getHeight());
                    animSet.playTogether(transAnim);
                    animSet.setDuration(300);
                    animSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mActionBarView.removeView(headerView);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    animSet.start();
                }else{
                    mActionBarView.removeView(headerView);
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * The request code is Math.random() times 32768, rounded, so it falls in 0..32768. Example:
     * 0.5 gives 16384. The callback is registered under that code.
     */
    public void startActivityForResult(Intent intent, ActivityResultCallback listener){
        int randomRequestCode = (int) Math.round( Math.random() * Math.pow(2, 15));
        MTDebug.log("Request Code: " + randomRequestCode);
        startActivityForResult(intent, randomRequestCode, listener);
    }

    /**
     * The callback is stored before the start so that onActivityResult can find it.
     */
    public void startActivityForResult(Intent intent, int requestCode, ActivityResultCallback listener){
        mCallbacksHash.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MTDebug.log("Looking up callback for requestCode: " + requestCode);
        ActivityResultCallback callback = mCallbacksHash.get(requestCode);

        if(callback != null){
            callback.onResult(resultCode, data);
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * The result code is ignored, and a missing data intent or missing extra gives 0, so a
     * cancelled child reads as 0.
     */
    public void startActivityForResult(Intent intent, final ActivityValueCallback callback) {
        
        startActivityForResult(intent, new ActivityResultCallback(){

            @Override
            public void onResult(int resultCode, Intent data) {
                MTDebug.log("VALUE RESULT: " + data);
                
                if(callback != null) {
                    float value = 0;
                    if( data != null ) {
                        value = data.getFloatExtra("value", 0);
                    }
                    
                    callback.onResult(value);
                }
            }
            
        });
    }

    
    /**
     * Builds a new untitled message dialog with an OK button that dismisses it; it is not shown
     * once the activity is finishing. Each call replaces mMessageDialog, so onDestroy dismisses
     * only the latest.
     */
    public void showMessageDialog(String text){
        mMessageDialog = new MTMessageDialog(this, R.style.Theme_CustomDialogWithBorder);
        mMessageDialog.setContentView(R.layout.message_dialog);
        ((TextView) mMessageDialog.findViewById(R.id.tv_message)).setText(text);
        mMessageDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mMessageDialog.dismiss();                
            }
        });
        mMessageDialog.findViewById(R.id.tv_title).setVisibility(View.GONE);
        if(!isFinishing())
            mMessageDialog.show();
        
    }


    /**
     * For full-screen windows, where adjustResize does nothing: shrinks the content to the part of
     * the window the soft keyboard leaves visible, and gives it the full height back when the
     * keyboard goes.
     */
    public static class FullScreenAdapter {

        /**
         * First child of the content frame, whose height is rewritten.
         */
        private View mChildOfContent;
        /**
         * Visible height at the last resize; it starts at 0, so the first layout pass with any
         * visible height resizes.
         */
        private int mUsableHeightPrevious;

        /**
         * The listener registered on the view tree holds the adapter, so the instance need not be
         * kept. Call after setContentView so the content frame has a child.
         */
        public static void assistActivity(Activity activity) {
            new FullScreenAdapter(activity);
        }

        private FullScreenAdapter(Activity activity) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            mChildOfContent = content.getChildAt(0);
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    resizeChildOfContent();
                }
            });
        }

        /**
         * Runs on each global layout but changes the layout params only when the visible height
         * changed. Example: root 1920px, visible 1000px: 920 hidden exceeds 480, so the child gets
         * 1000. Visible 1850px: 70 hidden, so the child gets 1920.
         */
        private void resizeChildOfContent() {
            Rect visible = new Rect();
            mChildOfContent.getWindowVisibleDisplayFrame(visible);
            int usableHeightNow = visible.bottom - visible.top;
            if (usableHeightNow != mUsableHeightPrevious) {
                int fullHeight = mChildOfContent.getRootView().getHeight();
                ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
                // More than a quarter of the window hidden means the keyboard is up.
                if (fullHeight - usableHeightNow > fullHeight / 4) {
                    params.height = usableHeightNow;
                } else {
                    params.height = fullHeight;
                }
                // Remembering the height after requesting layout stops the next layout pass from
                // repeating the change.
                mChildOfContent.requestLayout();
                mUsableHeightPrevious = usableHeightNow;
            }
        }
    }
}
