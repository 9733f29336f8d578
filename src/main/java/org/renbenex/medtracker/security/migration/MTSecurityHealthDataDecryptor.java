/*
 * Decrypts a health record's stored value and falls back to the older key. When the fallback
 * works, the record is rewritten under the current key so the fallback is needed only once. Each
 * fallback outcome is reported as an internal analytics event.
 */
package org.renbenex.medtracker.security.migration;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.security.MTSecurityManager;

public class MTSecurityHealthDataDecryptor {
	
	public static String decrypt(MTHealthData inputData) {
		String rawValue = inputData.getRawValue();
		
		//Try the current key first
		String output = MTSecurityManager.getInstance().decrypt(rawValue);
		// A null result means the current key could not decrypt this value, so the older key is
		// tried next.
		if(output == null) {
			
			output = MTSecurityManager.getInstance().decrypt_old(rawValue);
			if(output != null) {
				//Re-encrypt with the proper key and store it
				String properEncrypted = MTSecurityManager.getInstance().encrypt(output);
				inputData.setRawValue(properEncrypted);
				inputData.saveToDBOnly(); //Don't modify any sync states
				List<Object> additional = new ArrayList<Object>();
				additional.add(new  GoogleAnalyticsEvent("Encryption_Migration_Fix", "Pass"));
				MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_MIGRATION_FIX_PASS, additional);
			} else {
				// When neither key decrypts the value, the stored raw value itself is returned and
				// the record is left unsaved.
				output = rawValue;
				MTDebug.breadCrumb("Returning raw value");
				List<Object> additional = new ArrayList<Object>();
				additional.add(new  GoogleAnalyticsEvent("Encryption_Migration_Fix", "Fail"));
				MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_MIGRATION_FIX_FAIL, additional);
			}
		}
		
		
		return output;
	}
	
	
}
