/*
 * Static navigation helpers for the app's screens, built on the inherited MTNavigation. Most
 * methods create one fragment, sometimes give it a Bundle, and pass it to navigateToFragment with
 * a title read from string resources. Activities are opened with startActivity, or with the
 * callback form of startActivityForResult. The invite path starts in sendInviteUrl, which shows a
 * loading dialog and starts an AsyncTask. That task calls sendAsynRequestForInviteUrl once per
 * selected contact, which posts to the invite endpoint, parses the link, finds the contact's phone
 * number through getContactPhoneNumber and opens an SMS compose screen on the UI thread.
 */
package org.renbenex.iamexpecting.navigation;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.util.MHNetworkUtil;
import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.activity.BabyBirthInfoEntryActivity;
import org.renbenex.iamexpecting.data.IAEWeekDataLoader;
import org.renbenex.iamexpecting.fragment.CalendarFragment;
import org.renbenex.iamexpecting.fragment.IAEChartsFragment;
import org.renbenex.iamexpecting.fragment.IAEWeeklyFragment;
import org.renbenex.iamexpecting.fragment.PregnancyFragment;
import org.renbenex.iamexpecting.fragment.SymptomDetailsFragment;
import org.renbenex.iamexpecting.fragment.WeeklySymptomsFragment;
import org.renbenex.iamexpecting.fragment.settings.NotificationSettingsFragment;
import org.renbenex.iamexpecting.fragment.settings.SettingsFragment;
import org.renbenex.iamexpecting.util.IAEDataUtil;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTChartFragment;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTHttpConnection;
import org.renbenex.medtracker.model.MTChart;
import org.renbenex.medtracker.model.MTContact;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTViewUtil;

public class IAENavigation extends MTNavigation
{
    public static void showHome( final MTBaseActivity activity )
    {
        // Home is the only screen here that passes true as navigateToFragment's last argument;
        // every other fragment helper passes false.
        navigateToFragment( activity, new PregnancyFragment(), MTApp.getContext().getString( R.string.Android_Category_home ), true );

    }
    
    public static void showCalendar( final MTBaseActivity activity )
    {
        navigateToFragment( activity, new CalendarFragment(), MTApp.getContext().getString( R.string.screen_view_title_calendar ), false );
    }
    
    public static void showSymptoms( final MTBaseActivity activity )
    {
        WeeklySymptomsFragment weeklySymptomsFragment = new WeeklySymptomsFragment();
        navigateToFragment( activity, weeklySymptomsFragment, MTApp.getContext().getString( R.string.symptom_manual ), false );
        
    }
    
    public static void showCharts( final MTBaseActivity activity )
    {
        Bundle bundle = new Bundle();
        // This overload always opens the weight tab. The tab is stored as its enum ordinal, so
        // reordering ChartTabType's constants changes which tab a stored int means, and
        // IAEChartsFragment must map the int back in the same order.
        bundle.putInt( MTChartFragment.TYPE_KEY, MTChart.ChartTabType.WEIGHT.ordinal() );
        
        IAEChartsFragment mIAEChartFragment = new IAEChartsFragment();
        mIAEChartFragment.setArguments( bundle );
        navigateToFragment( activity, mIAEChartFragment, MTApp.getContext().getString( R.string.progress_chart ), false );
    }
    
    public static void showCharts( final MTBaseActivity activity, MTChart.ChartTabType tab )
    {
        Bundle bundle = new Bundle();
        // Works like the overload above but with the caller's tab; passing WEIGHT stores the same
        // int as showCharts(activity).
        bundle.putInt( MTChartFragment.TYPE_KEY, tab.ordinal() );
        
        IAEChartsFragment mIAEChartFragment = new IAEChartsFragment();
        mIAEChartFragment.setArguments( bundle );
        navigateToFragment( activity, mIAEChartFragment, MTApp.getContext().getString( R.string.progress_chart ), false );
    }
    
    public static void showSymptomsWithDate( final MTBaseActivity activity )
    {
        // Opens the same fragment with the same title as showSymptoms; no date is passed to the
        // fragment.
        WeeklySymptomsFragment weeklySymptomsFragment = new WeeklySymptomsFragment();
        navigateToFragment( activity, weeklySymptomsFragment, MTApp.getContext().getString( R.string.symptom_manual ), false );
    }
    
    public static void showSymptom( String symptomId, String symptomName, String occurence, String symptomDesc, MTBaseActivity activity )
    {
        // The symptom's name becomes the screen title; only the id, occurrence and description go
        // to the details fragment.
        navigateToFragment( activity, new SymptomDetailsFragment( symptomId, occurence, symptomDesc ), symptomName, false );
    }
    
    public static void showWeeklyOverview( final MTBaseActivity activity )
    {
        navigateToFragment( activity, new IAEWeeklyFragment(), MTApp.getContext().getString( R.string.weekly_overview_title ), false );
    }
    
    public static void showWeeklyOverviewStartingAtSpecificWeek( final MTBaseActivity activity, long week, boolean isBabyWeek )
    {
        IAEWeeklyFragment fragment = new IAEWeeklyFragment();
        navigateToFragment( activity, fragment, MTApp.getContext().getString( R.string.weekly_overview_title ), false );
        // startAtWeek is called on the same fragment instance after it has been passed to
        // navigateToFragment; week and isBabyWeek are passed through unchanged.
        fragment.startAtWeek( week, isBabyWeek );
    }
    
    public static void showVidoLibrary( final MTBaseActivity activity )
    {
        IAEWeeklyFragment fragment = new IAEWeeklyFragment();
        // Video-only mode is set on the fragment before it is passed to navigateToFragment; the
        // screen keeps the weekly overview title.
        fragment.displayVideoOnly();
        navigateToFragment( activity, fragment, MTApp.getContext().getString( R.string.weekly_overview_title ), false );
    }
    
    public static void showSettings( final MTBaseActivity activity )
    {
        navigateToFragment( activity, new SettingsFragment(), MTApp.getContext().getString( R.string.Android_Category_SETTINGS ), false );
    }
    
    public static void showReminder( final MTBaseActivity activity )
    {
        navigateToFragment( activity, new NotificationSettingsFragment(), MTApp.getContext().getString( R.string.Reminder_Notifications ), false );
    }
    
    public static void showBabyBirthInfoEntry( final MTBaseActivity activity )
    {
        // The intent is built on the application context; only its explicit target class matters
        // here, and navigateToActivity starts it from the given activity.
        Intent intent = new Intent( MTApp.getContext(), BabyBirthInfoEntryActivity.class );
        navigateToActivity( activity, intent );
    }
    
    public static void navigateToActivity( Activity activity, Intent intent )
    {
        activity.startActivity( intent );
    }
    
    public static void navigateToActivityWithCallBack( MTBaseActivity activity, Intent intent, MTBaseActivity.ActivityResultCallback listener )
    {
        // Uses MTBaseActivity's overload that takes a callback object instead of a request code,
        // so the result is handled in that listener.
        activity.startActivityForResult( intent, listener );
    }
    
    public static void navigateToDueMonthForum( final MTBaseActivity activity, boolean reload )
    {
        // The URL arrives later through the listener, so this method returns before either branch
        // below runs.
        IAEWeekDataLoader.getDueMonthForumUrl( new IAEWeekDataLoader.IAEWeekDataLoaderDueMonthForumListener()
        {
            
            @Override
            public void onDataReceived( String forumUrl )
            {
                // A null URL shows the not-found error dialog; any other value is opened as a URL
                // with the due-month forum title.
                if ( forumUrl != null )
                {
                    MTNavigation.navigateToURL( activity, forumUrl, IAEDataUtil.getDueMonthForumTitle(), false );
                }
                else
                {
                    final String errorMsg = MTApp.getContext().getString( R.string.due_month_forum_not_found_error_msg );
                    MTViewUtil.showErrorDialog( activity, errorMsg );
                }
            }
        } );
    }
    
    /**
     * activity must be an MTBaseActivity, because it is cast to show and hide the loading dialog.
     * Only each map value's user id and name are used; the keys are not sent. Without network
     * access it only shows a toast and sends nothing.
     */
    public static void sendInviteUrl( final Activity activity, final Map<String, MTContact> selectedUser )
    {
        if ( !MHNetworkUtil.canMakeRequests( MTApp.getContext() ) )
        {
            Toast.makeText( activity, "Network not available", Toast.LENGTH_LONG ).show();
        }
        else
        {
            ( (MTBaseActivity) activity ).showLoadingDialog();
            
            // The requests run off the main thread because sendAsynRequestForInviteUrl blocks on
            // HTTP. Contacts are handled one after another, and each one can open its own SMS
            // screen.
            final AsyncTask<Void, Void, Void> requestUrlTask = new AsyncTask<Void, Void, Void>()
            {
                
                @Override
                protected Void doInBackground( Void... params )
                {
                    // Sends one request per contact, in the map's iteration order. An empty map
                    // sends nothing. Every value must be non-null because getUserId() is called on it.
                    for ( String id : selectedUser.keySet() )
                    {
                        MTContact user = selectedUser.get( id );
                        
                        sendAsynRequestForInviteUrl( activity, user.getUserId(), user.getUserName() );
                        
                    }
                    
                    return null;
                }
            };
            requestUrlTask.execute();
            
            // waiting for 20 seconds.
            Thread requestUrlThread = new Thread( new Runnable()
            {
                
                @Override
                public void run()
                {
                    // Interruption, a failure inside the task and the timeout are each only
                    // printed as a stack trace; none of them is reported to the user.
                    try
                    {
                        // get() blocks this helper thread, not the caller, for up to 20000 ms. The
                        // dialog is hidden once the task finishes, fails or that time runs out.
                        requestUrlTask.get( 20000, TimeUnit.MILLISECONDS );
                    }
                    catch ( InterruptedException e )
                    {
                        e.printStackTrace();
                    }
                    catch ( ExecutionException e )
                    {
                        e.printStackTrace();
                    }
                    catch ( TimeoutException e )
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        ( (MTBaseActivity) activity ).hideLoadingDialog();
                    }
                }
            } );
            
            // The watcher thread starts after execute(), so get() waits on a task that is already
            // queued. A timeout ends only the wait; the AsyncTask is not cancelled and keeps
            // sending the remaining requests.
            requestUrlThread.start();
        }
    }
    
    /**
     * Asks the server for the invite link of one contact and hands it to the messaging app,
     * addressed to the contact's phone number. Blocks: callers run it off the main thread. Without
     * a link or a phone number nothing is sent.
     */
    public static void sendAsynRequestForInviteUrl( final Activity activity, String id, String name )
    {
        // Stays null unless the response parses and passes the status check below; a null value
        // later means no SMS is opened.
        String inviteUrl = null;
        try
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put( "name", name );
            // The due date is sent as a string with a four-digit year and two-digit month and day,
            // in the form yyyy-MM-dd.
            params.put( "due_date", PreferenceUtil.getDueDateString( "yyyy-MM-dd" ) );
            // A blocking POST that carries the account's request headers; a null response skips
            // parsing and leaves inviteUrl null.
            String response = new MTHttpConnection().doRequest( C.url.getInviteUrl(), "POST", params,
                    MTAccountManager.getInstance().getRequestHeaders(), null );
            if ( response != null )
            {
                JSONObject json = new JSONObject( response );
                JSONObject data = json.optJSONObject( "data" );
                // Both conditions must hold. A missing status_code reads as -1 and fails the
                // check, and a reply whose data is absent or not an object leaves inviteUrl null.
                if ( json.optInt( "status_code", -1 ) == 0 && data != null )
                {
                    // With null as the fallback, inviteUrl stays null when the data object has no
                    // url key.
                    inviteUrl = data.optString( "url", null );
                }
            }
        }
        catch ( Exception e )
        {
            // Any failure, whether from the network or from malformed JSON, is only logged; the
            // phone lookup below still runs.
            MTDebug.log( "Invite url request failed: " + e.getMessage() );
        }
        
        // The id received here is used as a Contacts provider contact id.
        String phoneNumber = getContactPhoneNumber( id );
        if ( inviteUrl == null || phoneNumber == null )
        {
            MTDebug.log( "No invite sent to contact " + id );
            return;
        }
        
        // ACTION_SENDTO with an smsto: URI opens a messaging app's compose screen addressed to
        // that number.
        final Intent smsIntent = new Intent( Intent.ACTION_SENDTO, Uri.parse( "smsto:" + phoneNumber ) );
        // The sms_body extra fills in the message text; the resource string is formatted with the
        // name as its first argument and the link as its second.
        smsIntent.putExtra( "sms_body", activity.getString( R.string.invite_sms_message, name, inviteUrl ) );
        // This method runs on a background thread, so starting the activity is posted to the UI
        // thread; the intent is final so that the Runnable can capture it.
        activity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                activity.startActivity( smsIntent );
            }
        } );
    }
    
    /**
     * The first phone number of the contact with this id, or null.
     */
    private static String getContactPhoneNumber( String contactId )
    {
        String phoneNumber = null;
        // Matches phone data rows by CONTACT_ID and projects only the number, so column 0 holds
        // that number. The sort order is null, so a contact with several numbers yields whichever
        // row the provider returns first.
        Cursor cursor = MTApp.getContext().getContentResolver().query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null );
        if ( cursor != null )
        {
            if ( cursor.moveToFirst() )
            {
                phoneNumber = cursor.getString( 0 );
            }
            // The cursor is closed only when it is non-null; both a null cursor and an empty
            // result return null.
            cursor.close();
        }
        return phoneNumber;
    }
}
