/*
 * Keeps shared account entries as one serialized list in an AES-encrypted file under the public
 * external "constellation" directory, using MTSecurityManager's secret key. addUser and cleanUser
 * each read the whole list, edit it and rewrite the whole file. Entries also travel between
 * activities as encrypted JSON in the intent extra "constelleration_user". sReadFailed links reads
 * to writes so an unreadable file is not overwritten.
 */
package org.renbenex.auth.constelleration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.security.MTSecurityManager;
import org.renbenex.medtracker.security.MTSecurityUtil;
import org.renbenex.medtracker.util.MTActivityUtil;
import org.renbenex.medtracker.util.MTHttpUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * Util for {@link MTConstellerationUser}
 * 
 * 
 */
public class MTConstellerationUtil {

	/**
	 * Set by every readUsers call: true only when reading failed while the file held data. It is
	 * volatile so a value set on one thread is seen by others.
	 */
	private static volatile boolean sReadFailed = false;

	public static void addUser(MTConstellerationUser user) {
		if (user == null) return;
		List<MTConstellerationUser> users = readUsers();
		// Stops the add when the existing file couldn't be decrypted or deserialized, so its
		// entries aren't replaced by a list holding only this user.
		if (sReadFailed) {
			MTDebug.log("Constelleration: existing users could not be read, file left unchanged");
			return;
		}

		if (users == null || users.size() == 0) {
			users = new CopyOnWriteArrayList<MTConstellerationUser>();
			users.add(user);
			writeToFile(users);
		} else {
			// Matching uses equals, meaning the same user, domain and app id; the match is removed
			// and the new entry appended at the end. Removing inside the loop doesn't throw,
			// because the lists written here are CopyOnWriteArrayList, whose iterator walks a
			// snapshot.
			for (MTConstellerationUser u : users) {
				if (u.equals(user)) {
					users.remove(u);
					users.add(user);
					writeToFile(users);
					MTDebug.log("Constelleration: user exists on file. Overwritting " + user.getAccount().getUser().getName());
					return;
				}
			}
			MTDebug.log("Constelleration: adding user" );
			users.add(user);
			writeToFile(users);
		}

	}

	private static void writeToFile(List<MTConstellerationUser> users) {
		try {
			MTDebug.log("Constelleration: Writing user to the file ");
			File file = MTConstellerationUtil.getAuthFile(MTApp.getContext());
			// Deleting first means the file holds only the list written now; getAuthFile on the
			// next line recreates it empty.
			file.delete(); // remove previous file
			CipherOutputStream fos = MTSecurityUtil.appendAES(getAuthFile(MTApp.getContext()), MTSecurityManager.getInstance().getSecretKey());
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(users); 
			oos.close();
			MTDebug.log("Constelleration: Wrote user to file successfully");
		} catch(FileNotFoundException e) {
			MTDebug.breadCrumb("Constelleration Error.  File Not Found at writeToFile " + e.getMessage());
			MTDebug.log("Constelleration Error.  File Not Found at writeToFile " + e.getMessage());
		} catch (IOException e) {
			MTDebug.breadCrumb("Constelleration Error.  IOException at writeToFile " + e.getMessage());
			MTDebug.log("Constelleration Error.  IOException at writeToFile " + e.getMessage());
		} catch (Exception e) {
			MTDebug.breadCrumb("Constelleration Error.  Exception at writeToFile " + e.getMessage());
			MTDebug.log("Constelleration Error.  Exception at writeToFile " + e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	public static List<MTConstellerationUser> readUsers() {
		Context context = MTApp.getContext();
		List<MTConstellerationUser> users = null;
		try {
			CipherInputStream fis = MTSecurityUtil.decryptAES(getAuthFile(context), MTSecurityManager.getInstance().getSecretKey());
			users = new CopyOnWriteArrayList<MTConstellerationUser>();

			ObjectInputStream ois = new ObjectInputStream(fis);
			Object object = ois.readObject();
			if (object instanceof List<?>) {
				MTDebug.log("List: " + object);
				users = (List<MTConstellerationUser>) object;
			}
			fis.close();
			ois.close();
			MTDebug.log("Constelleration user size: " + users.size());
			sReadFailed = false;
			return users;
		} catch (FileNotFoundException e) {
			MTDebug.log("Constelleration: FileNotFound " + e.getMessage());
		} catch (ClassNotFoundException e) {
			MTDebug.log("Constelleration: ClassNotFound " + e.getMessage());
		} catch (IOException e) {
			MTDebug.log("Constelleration: IOException " + e.getMessage());
		} catch (Exception e) {
			MTDebug.log("Constelleration: Exception " + e.getMessage());
		}
		
		// A zero-length file, as getAuthFile creates on first use, counts as no users rather than
		// a failure, so addUser can still write. Any other failure with bytes on disk sets the
		// flag.
		sReadFailed = getAuthFile(context).length() > 0;
		users = new CopyOnWriteArrayList<MTConstellerationUser>();
		return users;
	}
	
	/**
	 * Returns the shared auth file on external storage, creating it if it doesn't exist
	 */
	public static File getAuthFile(Context context) {
		File file = Environment.getExternalStoragePublicDirectory("constellation");
		file.mkdirs();

		File auth = new File(file, "auth");
		try {
			// createNewFile does nothing when the file exists; a failure is logged and the File is
			// still returned.
			auth.createNewFile();
		} catch (IOException e) {
			MTDebug.log("IOException");
			e.printStackTrace();
		} 
		MTDebug.log("File: " + auth.getAbsolutePath() + " Exists: " + auth.exists());

		return auth;
	}

	/**
	 * Formats each entry's user fields, app id and guid as labelled lines, with blank lines
	 * between entries. An unreadable file gives an empty string.
	 */
	public static String getUsersSummary() {
		List<MTConstellerationUser> users = readUsers();
		String result = "";
		for (MTConstellerationUser user: users) {
			result += "Id:  " + user.getAccount().getUser().getId() + "\n Name: " + user.getAccount().getUser().getName() + "\n DomainId: " + user.getAccount().getUser().getDomainId() + "\n Secret: " + user.getAccount().getUser().getSecret() + "\n AppId: " + user.getAppId() + "\n Guid: " + user.getGuid() + "\n";
			result = result + "\n\n";
		}
		return result;
	}
	
	/**
	 * Reads the encrypted file as text, joining lines without separators; any error returns an
	 * empty string.
	 */
	public static String getRawFileData() {
		FileReader fileReader;
		String rawData;
		try {
			fileReader = new FileReader(getAuthFile(MTApp.getContext()));
			BufferedReader in = new BufferedReader(fileReader);
			rawData = "";
			String line;
			while ((line = in.readLine()) != null) {
				rawData = rawData + line;
			}

			fileReader.close();
			in.close();
			return rawData;
		} catch (Exception e) {
			MTDebug.log("Constelleration: Error in retrieving raw file data");
		}
		return "";
	}


	/**
	 * Returns null when the extra is absent or its decrypted text isn't valid JSON.
	 */
	public static MTConstellerationUser extractConstellerationUserFromBundle(Bundle bundle, Activity activity) { 
		String mIncomingAccountJson;
		MTConstellerationUser account = null;
		try {
			mIncomingAccountJson = MTActivityUtil.readEncryptedStringFromBundle("constelleration_user", bundle, activity); 
			if (mIncomingAccountJson!= null)
				account = new MTConstellerationUser(new JSONObject(mIncomingAccountJson));
		} catch (JSONException e) {
			MTDebug.log("json exception " + e.getMessage());
		}
		return account;
	}
	/**
	 * Put constelleration user onto intent
	 */
	public static Intent putConstellerationUserOntoIntent(Intent intent, MTAccount account) {
		intent = intent == null ? new Intent() : intent;
		// The guid comes from the "guid" cookie at the account's domain host, and the app id from
		// this app's values.
		MTConstellerationUser user = new MTConstellerationUser(account, MTValues.getAppID(), MTHttpUtil.getCookieValueByNameAtCurrentDomain("guid", account.getDomain().getHostname()));
		return putConstellerationUserOntoIntent(intent, user);
	}


	public static Intent putConstellerationUserOntoIntent(Intent intent, MTConstellerationUser user) {
		intent = intent == null ? new Intent() : intent;
		// Encrypted with the security manager's key, under the same extra name that
		// extractConstellerationUserFromBundle reads.
		intent.putExtra("constelleration_user", MTSecurityManager.getInstance().encrypt(user.toJSONObject().toString()));
		return intent;
	}
	
	/**
	 * Removes only the first entry whose app id matches, then rewrites the file. If nothing
	 * matches, or readUsers returns an empty list, the file is not touched.
	 */
	public static void cleanUser(String appID) {
		List<MTConstellerationUser> users = readUsers();
		if (users == null || users.size() == 0) {
		} else {
			for (MTConstellerationUser u: users) {
				if (u.getAppId().equals(appID)) {
					users.remove(u);
					writeToFile(users);
					MTDebug.log("Constelleration: logout user on file. remove " + u.getAccount().getUser().getName());
					return;
				}
			}
		}
	}
}
