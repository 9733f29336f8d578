/*
 * Stores the signed-in user in a private SharedPreferences file and rebuilds it on read. setUser
 * writes the id, domain id and anonymous flag as plain values, and runs the name and secret
 * through MTSecurityManager.encrypt. getUser reads them back and passes the name and secret
 * through decrypt, which picks a decryption routine from two migration flags in MTPreferenceUtil.
 * The single-field name and secret accessors use MTPreferenceUtil against the same file and keys,
 * but do no encryption or decryption themselves.
 */
package org.renbenex.auth.model;

import android.content.SharedPreferences;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.security.MTSecurityManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class MTUserUtil {
    
    /**
     * All keys below live in this one preferences file; getUser and setUser read and write the
     * same set of keys.
     */
    private static final String MT_USER_PREFERENCES = "mt_account_user_preferences";

    private static final String USER_ID = "user_id";

    private static final String USER_NAME = "username";
    
    private static final String USER_SECRET = "secret";

    private static final String ANONYMOUS = "anonymous";
    
    private static final String USER_DOMAIN_ID = "domain_id";
    
    /**
     * Mode 0 is Context.MODE_PRIVATE. Returns null only when both the id and the domain id are
     * missing, so a stored user with just one of them still comes back. A missing anonymous flag
     * reads as true.
     */
    public static MTUser getUser(){

        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences( MT_USER_PREFERENCES, 0);
        
        String id = sp.getString( USER_ID, null );
        String encrypted_name = sp.getString( USER_NAME, null );
        String encrypted_secret = sp.getString( USER_SECRET, null );
        
        String name = decrypt(encrypted_name);
        String secret = decrypt(encrypted_secret);
        
        boolean anonymous = sp.getBoolean( ANONYMOUS, true );
        String domain_id = sp.getString( USER_DOMAIN_ID, null );
        
        if( id != null || domain_id != null )
            return new MTUser(id, name, domain_id, anonymous, secret );
        else
            return null;
    }
    
    public static void setUser( MTUser user ){
        SharedPreferences sp = MTApp.getContext()
                .getSharedPreferences( MT_USER_PREFERENCES, 0);
        
        SharedPreferences.Editor editor = sp.edit();
        
        // A null user removes every key this class writes, so a following getUser returns null.
        if( user == null ){
            editor.remove( USER_ID );
            editor.remove( USER_NAME );
            editor.remove( ANONYMOUS );
            editor.remove( USER_DOMAIN_ID );
            editor.remove( USER_SECRET );
        }else{
            editor.putString( USER_ID, user.getId() );
            editor.putString( USER_NAME, MTSecurityManager.getInstance().encrypt(user.getName()) );
            editor.putBoolean( ANONYMOUS, user.isAnonymous() );
            editor.putString( USER_DOMAIN_ID, user.getDomainId() );
            editor.putString( USER_SECRET, MTSecurityManager.getInstance().encrypt(user.getSecret()) );
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getUser right after this already sees the new values.
        editor.apply();
    }
    
    /**
     * decrypt the user param with the correct method of decryption
     * @param encryptedUserParam
     */
    protected static String decrypt( String encryptedUserParam ){
        // The newer scheme is tried first when its flag is set. If it throws, the failure is
        // reported and control falls through to the older scheme instead of returning. If neither
        // flag is set, or the older scheme also throws, the input comes back unchanged.
        if( MTPreferenceUtil.isAccountMirgated2() ){
        	try{
        		encryptedUserParam =  MTSecurityManager.getInstance().decrypt(encryptedUserParam);
        		return encryptedUserParam;
        	} catch( Exception e ) {
        		MTDebug.notifyHandledException("MTUserUtil decrypt", e);
        	}
        }
        if( MTPreferenceUtil.isAccountMirgated() ){
        	try{
        		encryptedUserParam =  MTSecurityManager.getInstance().decrypt_old(encryptedUserParam);
        	} catch( Exception e ) {
        		MTDebug.notifyHandledException("MTUserUtil decrypt_old", e);
        	}
        }
        return encryptedUserParam;
    }
    
    /**
     * Returns the stored string as it is, without passing it through decrypt as getUser does;
     * setName likewise stores its argument without encrypting it.
     */
    public static String getName() {
        return MTPreferenceUtil.getStringForKey(USER_NAME, null, MT_USER_PREFERENCES );
    }
    
    public static void setName( String name ) {
        MTPreferenceUtil.setStringForKey( name, USER_NAME, MT_USER_PREFERENCES );
    }
    
    /**
     * Like getName, this reads the raw stored value for the secret key, with no decryption here.
     */
    public static String getSecret() {
        return MTPreferenceUtil.getStringForKey(USER_SECRET, null, MT_USER_PREFERENCES );
    }
    
    public static void setSecret( String secret ) {
        MTPreferenceUtil.setStringForKey( secret, USER_SECRET, MT_USER_PREFERENCES );
    }
    
}
