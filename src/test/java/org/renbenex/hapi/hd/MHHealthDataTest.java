/*
 * Unit-tests MHHealthData: building it from a date, field and value or from a JSON object, reading
 * each JSON field back through its getter, the setters and their WithoutFlags variants, turning it
 * back into JSON, and saving or deleting in the background. setUp parses a fixed JSON record into
 * hd, marks it saved without flags and installs a stub auth manager, so each test starts from a
 * saved record with known timestamps. The setter tests read updatedAt and isSaved before and after
 * each call. This shows which setters clear the saved state, which refresh updatedAt, and which
 * leave them alone. A private subclass counts its save and delete calls to check that the
 * background requests run one after another.
 */
package org.renbenex.hapi.hd;

import android.test.InstrumentationTestCase;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.account.MHAuthenticationHelper;
import org.renbenex.hapi.account.MHAuthenticationManager;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.hapi.util.MHDateUtil;

public class MHHealthDataTest extends InstrumentationTestCase implements MHHealthData.userData{

	
	/**
	 * The same text is spliced into the JSON fixture and later expected back from toJSONObject, so
	 * both tests rely on it staying in yyyy-MM-dd form.
	 */
	private String dateString = "2013-01-24";
	/**
	 * Keys are unquoted, which org.json's parser accepts. The numbers user_id 6076 and client_id
	 * 10 are read back as the strings "6076" and "10", and time, updated_at and created_at as
	 * longs, so changing a value here means changing the matching constructor and toJSONObject
	 * tests.
	 */
	private String healthDataJSONString = "{renbenex_id: \"mhidx67gt56\","
		+ "user_id: 6076,"
		+ "relative_id: \"6\","
		+ "date: \""
		+ dateString
		+ "\","
		+ "time: 13885,"
		+ "field_name: \"Weight\","
		+ "value: 150,"
		+ "deleted: false,"
		+ "updated_at: 1195013893,"
		+ "created_at: 1245613885,"
		+ "client_id: 10,"
		+ "immutable: false}";

	/**
	 * Rebuilt by setUp before every test method, so changes one test makes through setters never
	 * reach another test.
	 */
	private MHHealthData hd = null;
	
	public void setUp() {
		try {
			JSONObject healthDataJSONObject = new JSONObject(healthDataJSONString);
			this.hd = new MHHealthData(healthDataJSONObject);
			// Every test starts from the saved state with updatedAt still at the fixture's
			// 1195013893, so each setter test can check whether its setter clears isSaved and
			// moves updatedAt.
			this.hd.setSavedWithoutFlags(true);
		} catch (JSONException e) {
			// A JSONException fails the test here instead of letting the test body run against a
			// null hd.
			assertTrue("Invalid JSON. Did not supply a valid jsonString",
					false);
		}
		// Registers a stub whose user id, request params and headers are all null, so library code
		// that asks RenbeNex for its auth manager during these tests gets this stub.
		RenbeNex.setAuthManager(new MHAuthenticationManager(){
			public String getUserId() throws MHHapiException {return null;}
			public Map<String, String> getRequestParams()throws MHHapiException {return null;}
			public List<NameValuePair> getRequestHeaders()throws MHHapiException{return null;}
        });
	}
	
	public void testEmptyConstructor1() {
			
		// The no-argument constructor is still expected to stamp createdAt with the current time.
		MHHealthData hd = new MHHealthData();
		// Epoch milliseconds divided by 1000 give the seconds that getCreatedAt is compared in;
		// for example 5000 ms becomes 5 s.
		long now  = (new Date()).getTime()/1000;
		
		assertTrue("created at is not right for empty healthdata constructor", 
				(now -  hd.getCreatedAt())  < 60);
	
	}
	
	public void testConstructor1() {
		
		Date date = new Date();
		String fieldId = "weight";
		String value = "167.8";
		
		MHHealthData hd = new MHHealthData(date, fieldId, value);
		// Passes when createdAt is less than 60 seconds before the given date; a createdAt after
		// it gives a negative difference and also passes.
		assertTrue("created at is not right for healthdata constructor", 
				(date.getTime()/1000 - hd.getCreatedAt())  < 60);
	}
	
	public void testConstructor2() {
		
		Date date = new Date();
		String fieldId = "weight";
		String value = "167.8";
		
		MHHealthData hd = new MHHealthData(date, fieldId, value);
		// updatedAt is expected to be stamped by the same constructor, within the same 60-second
		// window as createdAt.
		assertTrue("updated at is not right for healthdata constructor", 
				(date.getTime()/1000 - hd.getUpdatedAt())  < 60);
	}
	
	public void testConstructor3() {

		Date date = new Date();
		String fieldId = "weight";
		String value = "167.8";
	
		assertEquals("FieldId hasn't been set properly in the constructor", fieldId, 
				new MHHealthData(date, fieldId, value).getFieldId());
	}

	public void testConstructor4() {

		Date date = new Date();
		String fieldId = "weight";
		String value = "167.8";
	
		assertEquals("Value hasn't been set properly in the constructor", value, 
				new MHHealthData(date, fieldId, value).getValue());
	}
	
	public void testConstructor5() {
		
		Date date = new Date();
		String fieldId = "weight";
		String value = "167.8";
	
		 MHHealthData hd = new MHHealthData(date, fieldId, value);		
		 // The stored date is the local midnight of the given instant, so a Date at 15:30 is
		 // expected back as 00:00 on that same local day; the midnight value's getTime() is what
		 // is compared with getDate().
		 assertEquals("Date hasn't been set properly in the constructor", MHDateUtil.getLocalMidnight(date.getTime()).getTime(), hd.getDate());
	}
	
	public void testConstructorRenbeNexId() {
		
		assertEquals("RenbeNexIds did not match", "mhidx67gt56", hd.getRenbenexId());
	}
	
	public void testConstructorUserId() {
		
		// user_id is a JSON number in the fixture but is expected back as the string "6076".
		assertEquals("UserIds did not match", "6076", hd.getUserId());
	}
	
	public void testConstructorRelativeId() {
		
		assertEquals("RelativeIds did not match", "6", hd.getRelativeId());
	}
	
	public void testConstructorDate() {
		
	    // getLocalDateFromString reads the fixture's date text as a local date with the yyyy-MM-dd
	    // pattern.
	    Date d = MHDateUtil.getLocalDateFromString(dateString, "yyyy-MM-dd");
	    
	    //compare date with same time instead of just the date string
	    assertEquals("Dates did not match", d , hd.getDate());
		
	}

	public void testConstructorTime() {
		
		// The fixture's time value 13885 is expected back unchanged as a long; no conversion to or
		// from a clock time is checked.
		assertEquals("Time did not match", 13885L, hd.getTimeOfDay());
	}

	public void testConstructorFieldName() {
		
		assertEquals("Field Name did not match", "Weight", hd.getFieldId());
	}

	public void testConstructorValue() {
		
		// The fixture stores value as the number 150, read back here through getValueAsInt.
		assertEquals("Value did not match", 150, hd.getValueAsInt());
	}

	public void testConstructorDeleted() {
		
		assertEquals("Deleted did not match", false, hd.isDeleted());
	}

	public void testConstructorUpdatedAt() {
		
		assertEquals("updatedAt did not match", 1195013893L, hd.getUpdatedAt());
	}

	public void testConstructorCreatedAt() {
		
		assertEquals("createdAt did not match", 1245613885L, hd.getCreatedAt());
	}

	public void testConstructorClientId() {
		
		// client_id 10 in the fixture is expected back as the string "10".
		assertEquals("clientId did not match", "10", hd.getClientId());
	}

	public void testConstructorImmutable() {
		
		assertEquals("immutable did not match", false, hd.isImmutable());
	}

	public void testGetSetRenbenexId() {

		String renbenexId = "2376hjgbdci823d";
		// The ID setters (renbenex, client, user and relative) keep the saved state and updatedAt,
		// whether or not the WithoutFlags variant is used.
		long updatedAt = this.hd.getUpdatedAt();
	
		this.hd.setRenbenexId(renbenexId);
		assertTrue("When renbenexId is changed its saved state should be unchnged", this.hd.isSaved());
		
		assertEquals("setting renbenex id failed", renbenexId, this.hd.getRenbenexId());
		assertEquals("setting renbenex id should not change updated at", updatedAt, this.hd.getUpdatedAt());
	}
	
	public void testGetSetRenbenexIdWithOutFlags() {
		
		String renbenexId = "2376hjg7777bdci823d";
		long updatedAt = this.hd.getUpdatedAt();
	
		this.hd.setRenbenexIdWithoutFlags(renbenexId);
		 assertTrue("When renbenexId is changed its saved state should be unchnged", this.hd.isSaved());
		
		assertEquals("setting renbenex id failed", renbenexId, this.hd.getRenbenexId());
		assertEquals("setting renbenex id should not change updated at", updatedAt, this.hd.getUpdatedAt());
	}

	public void testGetSetClientId() {
	
		String clientId = "23r67bb276e6b8";
		long updatedAt = this.hd.getUpdatedAt();
	
		this.hd.setClientId(clientId);
		assertTrue("When clientId is changed its saved state should be unchnged", this.hd.isSaved());
		
		assertEquals("setting clientId failed", clientId, this.hd.getClientId());
		assertEquals("setting clientId should not change updated at", updatedAt, this.hd.getUpdatedAt());
	}

	public void testGetSetClientIdWithOutFlags() {

		String clientId = "276hjgbdc234fasci823d";
		long updatedAt = this.hd.getUpdatedAt();
	
		this.hd.setClientIdWithoutFlags(clientId);
		assertTrue("When clientId is changed its saved state should be unchnged", this.hd.isSaved());
		
		assertEquals("setting clientId failed", clientId, this.hd.getClientId());
		assertEquals("setting clientId should not change updated at", updatedAt, this.hd.getUpdatedAt());
  }

	public void testGetSetUserId() {
		
		String userId = "23r67bsrv34fvfvb276e6b8";
		long updatedAt = this.hd.getUpdatedAt();
	
		this.hd.setUserId(userId);
		assertTrue("When userId is changed its saved state should be unchnged", this.hd.isSaved());
		
		assertEquals("setting userId failed", userId, this.hd.getUserId());
		assertEquals("setting userId should not change updated at", updatedAt, this.hd.getUpdatedAt());
   }
	
	public void testGetSetUserIdWithOutFlags() {
		
		String userId = "2376hjgbdc2c34sdc3f3r234i82";
		long updatedAt = this.hd.getUpdatedAt();
	
		this.hd.setUserIdWithoutFlags(userId);
		assertTrue("When userId is changed its saved state should be unchnged", this.hd.isSaved());
		
		assertEquals("setting userId failed", userId, this.hd.getUserId());
		assertEquals("setting userId should not change updated at", updatedAt, this.hd.getUpdatedAt());
   }
	
	public void testGetUserIdFromAuthManager() {		
		
		String userId = "765rv23r67bsrv34fvfvb276e6b8";
		long updatedAt = this.hd.getUpdatedAt();
	
				
		// Clearing the stored id first is what makes getUserId below return the id held by
		// MHAuthenticationHelper. The test expects that value back while isSaved and updatedAt
		// stay as setUp left them.
		this.hd.setUserId("");
		try {
		    // The instrumentation context is set on RenbeNex before the helper stores the user id;
		    // a MHHapiException from either call fails the test.
		    RenbeNex.setContext(getInstrumentation().getContext());
           MHAuthenticationHelper.setUserId(userId);
		} catch (MHHapiException e) {
			assertTrue("Exception should not be thrown here", false);
		}
		
		assertTrue("When userId is changed its saved state should be unchnged", this.hd.isSaved());
			
		assertEquals("setting/getting userId failed", userId, this.hd.getUserId());
		assertEquals("setting userId should not change updated at", updatedAt, this.hd.getUpdatedAt());
   }
	
	

	public void testGetSetRelativeId() {
				
		String relativeId = "relatbsrv34fvfvb276e6b8";
		long updatedAt = this.hd.getUpdatedAt();
	
		this.hd.setRelativeId(relativeId);
		assertTrue("When relativeId is changed its saved state should be unchnged", this.hd.isSaved());
		
		assertEquals("setting userId failed", relativeId, this.hd.getRelativeId());
		assertEquals("setting userId should not change updated at", updatedAt, this.hd.getUpdatedAt());
	}
	
	public void testGetSetRelativeIdWithOutFlags() {
		
		String relativeId = "retalayedc2c34sdc3f3r234i82";
		long updatedAt = this.hd.getUpdatedAt();
	
		this.hd.setRelativeIdWithoutFlags(relativeId);
		assertTrue("When relativeId is changed its saved state should be unchnged", this.hd.isSaved());
		
		assertEquals("setting userId failed", relativeId, this.hd.getRelativeId());
		assertEquals("setting userId should not change updated at", updatedAt, this.hd.getUpdatedAt());
	}

	public void testGetSetDate() {
		
		Date date = new Date();
		long updatedAt = this.hd.getUpdatedAt();

		// Unlike the ID setters, setDate clears isSaved and stamps updatedAt. The fixture's
		// updatedAt of 1195013893 is far below the current time in seconds, so the inequality
		// below holds whenever updatedAt is refreshed.
		this.hd.setDate(date);
		 assertFalse("saved state should be false when date is changed", this.hd.isSaved());
		
		 assertEquals("setting Date failed", MHDateUtil.getLocalMidnight(date.getTime()).getTime(), this.hd.getDate());
		 assertTrue("setting date should change updated at", updatedAt != this.hd.getUpdatedAt());
		
		// date was captured before setDate ran, so its seconds value is a lower bound for a
		// freshly stamped updatedAt.
		assertTrue("setting date should change updated at to recent time", this.hd.getUpdatedAt() >= date.getTime()/1000);
	}
	
	public void testGetSetDateWithOutFlags() {
		
		Date date = new Date();
		long updatedAt = this.hd.getUpdatedAt();

		// The WithoutFlags variant changes only the date: isSaved stays true and updatedAt keeps
		// the fixture value.
		this.hd.setDateWithoutFlags(date);
		assertTrue("When date is changed without flags its saved state should be true", this.hd.isSaved());
		
		assertEquals("setting Date failed", MHDateUtil.getLocalMidnight(date.getTime()).getTime(), this.hd.getDate());
		assertTrue("setting date should not change updated at", updatedAt == this.hd.getUpdatedAt());
	}

	public void testGetSetTimeOfDay() {

		Date date = new Date();
		long timeOfDay = 56278;
		long updatedAt = this.hd.getUpdatedAt();

		// Same flag behaviour as setDate: saved is cleared and updatedAt moves to at least the
		// seconds of the date captured above.
		this.hd.setTimeOfDay(timeOfDay);
		assertFalse("saved state should be false when time is changed", this.hd.isSaved());
		
		assertEquals("setting TimeOfDay failed", timeOfDay, this.hd.getTimeOfDay());
		assertTrue("setting TimeOfDay should change updated at", updatedAt != this.hd.getUpdatedAt());
		assertTrue("setting TimeOfDay should change updated at to recent time", this.hd.getUpdatedAt() >= date.getTime()/1000);
	}

	public void testGetSetTimeOfDayWithOutFlags() {
		
		long timeOfDay = 5678;
		long updatedAt = this.hd.getUpdatedAt();

		this.hd.setTimeOfDayWithoutFlags(timeOfDay);
		assertTrue("When timeOfDay is changed without flags its saved state should be true", this.hd.isSaved());
		
		assertEquals("setting TimeOfDay failed", timeOfDay, this.hd.getTimeOfDay());
		assertTrue("setting TimeOfDay should not change updated at", updatedAt == this.hd.getUpdatedAt());
	}

	public void testGetSetFieldId() {

		Date date = new Date();
		String fieldId = "field_test_id";
		long updatedAt = this.hd.getUpdatedAt();

		// setFieldId counts as a change, clearing isSaved and stamping updatedAt like setDate.
		this.hd.setFieldId(fieldId);
		 assertFalse("saved state should be false when fieldId is changed", this.hd.isSaved());
		
		 assertEquals("setting fieldId failed", fieldId,  this.hd.getFieldId());
		 assertTrue("setting fieldId should change updated at", updatedAt != this.hd.getUpdatedAt());
		assertTrue("setting fieldId should change updated at to recent time", this.hd.getUpdatedAt() >= date.getTime()/1000);
	}

	public void testGetSetFieldIdWithOutFlags() {
		
		String fieldId = "field_test_id12";
		long updatedAt = this.hd.getUpdatedAt();

		this.hd.setFieldIdWithoutFlags(fieldId);
		assertTrue("When fieldId is changed without flags its saved state should be true", this.hd.isSaved());
		
		assertEquals("setting fieldId withoutflags failed", fieldId,  this.hd.getFieldId());
		assertTrue("setting fieldId without flags should not change updated at", updatedAt == this.hd.getUpdatedAt());
		
	}

	public void testGetSetValue() {
	
		Date date = new Date();
		String value = "field_value_232";
		long updatedAt = this.hd.getUpdatedAt();

		// setValue is a flagged setter as well; the string given is expected back unchanged from
		// getValue.
		this.hd.setValue(value);
		 assertFalse("saved state should be false when value is changed", this.hd.isSaved());
		
		 assertEquals("setting value failed", value,  this.hd.getValue());
		 assertTrue("setting value should change updated at", updatedAt != this.hd.getUpdatedAt());
	    assertTrue("setting value should change updated at to recent time", this.hd.getUpdatedAt() >= date.getTime()/1000);
	}

	public void testGetSetValueWithOutFlags() {

		String value = "value_22165w5";
		long updatedAt = this.hd.getUpdatedAt();

		this.hd.setValueWithoutFlags(value);
		assertTrue("When value is changed without flags its saved state should be true", this.hd.isSaved());
		
		assertEquals("setting value withoutflags failed", value,  this.hd.getValue());
		assertTrue("setting value without flags should not change updated at", updatedAt == this.hd.getUpdatedAt());
		
	}

	public void testGetSetIsDeleted() {

		Date date = new Date();
		long updatedAt = this.hd.getUpdatedAt();

		// Marking a record deleted counts as a change: isSaved becomes false and updatedAt is
		// stamped, as with setDate.
		this.hd.setDeleted(true);
		assertTrue("setting deleted failed", this.hd.isDeleted());
		
		assertFalse("When data is deleted its saved state should be false", this.hd.isSaved());
		assertTrue("setting deleted should change updated at", updatedAt != this.hd.getUpdatedAt());
		assertTrue("setting deleted should change updated at to recent time", this.hd.getUpdatedAt() >= date.getTime()/1000);

	}

	public void testGetSetIsDeletedWithOutFlags() {
		
		long updatedAt = this.hd.getUpdatedAt();

		// Even a deletion made without flags leaves isSaved true and updatedAt at the fixture
		// value.
		this.hd.setDeletedWithoutFlags(true);				
		assertTrue("When data is deleted without flags its saved state should be true", this.hd.isSaved());
		
		assertTrue("setting value withoutflags failed", this.hd.isDeleted());
		assertTrue("setting value without flags should not change updated at", updatedAt == this.hd.getUpdatedAt());
		
	}
	
	public void testGetSetUpdatedAt() {
		
		Date date = new Date();
		long newUpdatedAt = date.getTime()/1000;
		
		// Checks only that the given seconds value comes back from getUpdatedAt.
		this.hd.setUpdatedAt(newUpdatedAt);				
		assertEquals("setting updatedAt failed", newUpdatedAt, this.hd.getUpdatedAt());
	}
	
	public void testGetSetUpdatedAtWithOutFlags() {
		
		Date date = new Date();
		long newUpdatedAt = date.getTime()/1000;
		
		this.hd.setUpdatedAtWithoutFlags(newUpdatedAt);						
		assertTrue("saved state should be true when updatedAt is changed without flags", this.hd.isSaved());
		
		assertEquals("setting updatedAt failed", newUpdatedAt, this.hd.getUpdatedAt());
	}

	public void testGetSetCreatedAt() {
		
		Date date = new Date();
		long createdAt = date.getTime()/1000;
		
		// setCreatedAt clears isSaved and stamps updatedAt at or after the seconds of date; the
		// new createdAt is that same seconds value.
		this.hd.setCreatedAt(createdAt);				
		assertFalse("saved state should be false when createdAt is changed", this.hd.isSaved());
		assertEquals("setting createdAt failed", createdAt, this.hd.getCreatedAt());
		assertTrue("setting createdAt should change updated at to recent time", this.hd.getUpdatedAt() >= date.getTime()/1000);
		
	}

	public void testGetSetCreatedAtWithOutFlags() {
		
		Date date = new Date();
		long updatedAt =  this.hd.getUpdatedAt();
		long createdAt = date.getTime()/1000;
	
		this.hd.setCreatedAtWithoutFlags(createdAt);				
		assertTrue("saved state should be true when createdAt is changed without flags", this.hd.isSaved());
		assertEquals("setting createdAt failed", createdAt, this.hd.getCreatedAt());
		assertTrue("setting createdAt should not change updated at", updatedAt == this.hd.getUpdatedAt());
		
	}

	public void testGetSetIsImmutable() throws InterruptedException{

		Date date = new Date();
		long updatedAt = this.hd.getUpdatedAt();

		// Waits two seconds before setImmutable, so the updatedAt it stamps is read on a later
		// second than date.
		Thread.sleep(2000);
		this.hd.setImmutable(true);
		assertTrue("setting immutable failed", this.hd.isImmutable());
		
		// setImmutable differs from the other flagged setters: it refreshes updatedAt yet leaves
		// isSaved true.
		assertTrue("saved state should be true when immutable is changed", this.hd.isSaved());
		assertTrue("setting immutable should change updated at", updatedAt != this.hd.getUpdatedAt());
		assertTrue("setting immutable should change updated at to recent time", this.hd.getUpdatedAt() >= date.getTime()/1000);

	}

	public void testGetSetIsImmutableWithOutFlags() {

		long updatedAt = this.hd.getUpdatedAt();

		// Without flags, immutability changes alone: isSaved and updatedAt both stay as setUp left
		// them.
		this.hd.setImmutableWithoutFlags(true);				
		assertTrue("When saving immutable without flags its saved state should be unchanged", this.hd.isSaved());
		
		assertTrue("setting value withoutflags failed", this.hd.isImmutable());
		assertTrue("setting value without flags should not change updated at", updatedAt == this.hd.getUpdatedAt());

	}
	
	public void testGetSetSaved() {

		long updatedAt = this.hd.getUpdatedAt();

		// hd is already saved from setUp, so this sets true over true and checks only that
		// updatedAt keeps the fixture value.
		this.hd.setSaved(true);				
		assertTrue("setting saved failed", this.hd.isSaved());
		
		assertTrue("setting saved statte should not change updated at", updatedAt == this.hd.getUpdatedAt());

	}
	
	public void testGetSetSavedWithOutFlags() {

		long updatedAt = this.hd.getUpdatedAt();

		this.hd.setSavedWithoutFlags(true);				
		assertTrue("setting saved failed", this.hd.isSaved());
		
		assertTrue("setting saved statte should not change updated at", updatedAt == this.hd.getUpdatedAt());

	}

	public void testToJSONobjectNotNull(){
		
		JSONObject obj = this.hd.toJSONObject();
		
		assertNotNull(obj);
	}
	
	
	public void testToJSONobjectRenbeNexId() {
				
		JSONObject obj = this.hd.toJSONObject();
		
		// getString and getLong throw JSONException when the key is missing, and each toJSONObject
		// test turns that into a failed assertion.
		try {
			assertEquals("RenbeNexIds did not match", this.hd.getRenbenexId(), obj.getString("renbenex_id"));
		} catch (JSONException e) {
			
			assertTrue("Did not return the correct json", false);
		}
	}
	
	public void testToJSONobjectUserId() {
			
		JSONObject obj = this.hd.toJSONObject();
		
		try {
			assertEquals("UserIds did not match", this.hd.getUserId(), obj.getString("user_id"));
		} catch (JSONException e) {
			
			assertTrue("Did not return the correct json", false);
		}
	}
	
	public void testToJSONobjectRelativeId() {
				
		JSONObject obj = this.hd.toJSONObject();
		
		try {
			assertEquals("RelativeIds did not match", this.hd.getRelativeId(), obj.getString("relative_id"));
		} catch (JSONException e) {
			
			assertTrue("Did not return the correct json", false);
		}
	}
	

	public void testToJSONobjectDate() {
				
		JSONObject obj = this.hd.toJSONObject();
		
		try {
			// The date must come back as exactly the yyyy-MM-dd text that was parsed from the
			// fixture in setUp.
			assertEquals("Dates did not match", 
					dateString, obj.getString("date"));
		} catch (JSONException e) {
			
			assertTrue("Did not return the correct json", false);
		}
	}

	public void testToJSONobjectTime() {
		
		JSONObject obj = this.hd.toJSONObject();
		
		try {
			assertEquals("Time did not match", this.hd.getTimeOfDay(), obj.getLong("time"));
		} catch (JSONException e) {
			
			assertTrue("Did not return the correct json", false);
		}
	}

	public void testToJSONobjectFieldName() {
		
		JSONObject obj = this.hd.toJSONObject();
		
		try {
			assertEquals("Field Name did not match", this.hd.getFieldId(), obj.getString("field_name"));
		} catch (JSONException e) {
			
			assertTrue("Did not return the correct json", false);
		}
	}

	public void testToJSONobjectValue() {
		JSONObject obj = this.hd.toJSONObject();
		
		try {
			// The JSON value is compared as a string with getValueAsStringKey, not with
			// getValueAsInt.
			assertEquals("Value did not match", this.hd.getValueAsStringKey(), obj.getString("value"));
		} catch (JSONException e) {
			
			assertTrue("Did not return the correct json", false);
		}
	}

	public void testToJSONobjectDeleted() {
		
		JSONObject obj = this.hd.toJSONObject();
		// optBoolean does not throw, so unlike the other key checks this one needs no try block.
		assertEquals("Deleted did not match", this.hd.isDeleted(), obj.optBoolean("deleted"));
	}

	public void testToJSONobjectUpdatedAt() {
		
		JSONObject obj = this.hd.toJSONObject();
		
		try {
			assertEquals("updatedAt did not match", this.hd.getUpdatedAt(), obj.getLong("updated_at"));
		} catch (JSONException e) {
			
			assertTrue("Did not return the correct json", false);
		}
	}

	
	public void testToJSONobjectCreatedAt() {
				
		JSONObject obj = this.hd.toJSONObject();
		
		try {
			assertEquals("createdAt did not match", this.hd.getCreatedAt(), obj.getLong("created_at"));
		} catch (JSONException e) {
			
			assertTrue("Did not return the correct json", false);
		}
	}
	
	
	public void testToJSONobjectClientId() {
				
		JSONObject obj = this.hd.toJSONObject();
		
		try {
			assertEquals("clientId did not match", this.hd.getClientId(), obj.getString("client_id"));
		} catch (JSONException e) {
			
			assertTrue("Did not return the correct json", false);
		}
	}
	
	public void testToJSONobjectImmutable() {
				
		JSONObject obj = this.hd.toJSONObject();
		
		assertEquals("immutable did not match", this.hd.isImmutable(), obj.optBoolean("immutable"));
	}

	
	public void testSetSavedState() {
	
		// setSavedState sets the saved flag and the status message in one call; the message here
		// is just text to read back.
		this.hd.setSavedState(true, "commit error");
		assertTrue("set commit state failed at setting clean", this.hd.isSaved());
		assertEquals("set status message for commit state failed", "commit error", this.hd.getStatusMessage());

  }

	//calling saveInBackground and deleteInBackground in quick succession should result
	//in 3 separate executions
	 public void testSynchronousAsyncExecutionOfSaveInBackground() throws InterruptedException {
		   // The tester's save and delete each take about a second before bumping a counter, so
		   // overlapping calls would lose increments.
		   MHHealthDataTester healthDataToSave = new MHHealthDataTester(new Date(), "Weight", 150);
		   
		   // One count per callback; await below blocks until all three done() calls have run.
		   final CountDownLatch signal = new CountDownLatch(3);
		   
		   // Three saveInBackground calls are issued back to back without waiting for the first to
		   // finish.
		   healthDataToSave.saveInBackground(new MHCallback() {
				public void done() {			
					signal.countDown();
				}
			});
		   
		   healthDataToSave.saveInBackground(new MHCallback() {
				public void done() {			
					signal.countDown();
				}
			});

		   healthDataToSave.saveInBackground(new MHCallback() {
				public void done() {			
					signal.countDown();
				}
			});
		   
           signal.await();
		   // timesSaved reaches 3 only when the three saves run one after another, since each
		   // reads the counter, sleeps, then writes the old value plus one.
		   assertEquals("If synchronous save behavior, times saved should be 3", healthDataToSave.timesSaved, 3);
	   }

	 
	 /**
	  * Same check as the save test above, for deleteInBackground and timesDeleted.
	  */
	 public void testSynchronousAsyncExecutionOfDeleteInBackground() throws InterruptedException {
		   MHHealthDataTester healthDataToSave = new MHHealthDataTester(new Date(), "Weight", 150);
		   
		   final CountDownLatch signal = new CountDownLatch(3);
		   
		   healthDataToSave.deleteInBackground(new MHCallback() {
				public void done() {			
					signal.countDown();
				}
			});
		   
		   healthDataToSave.deleteInBackground(new MHCallback() {
				public void done() {			
					signal.countDown();
				}
			});

		   healthDataToSave.deleteInBackground(new MHCallback() {
				public void done() {			
					signal.countDown();
				}
			});
		   
         signal.await();
		   assertEquals("If synchronous save behavior, times deleted should be 3", healthDataToSave.timesDeleted, 3);
	   }
	 

	    /**
	     * Subclass that replaces save and delete with a one-second sleep and a counter increment,
	     * so the background tests can count how many runs finished without overlapping.
	     */
	    private class MHHealthDataTester extends MHHealthData {
	    	private int timesSaved = 0;
	    	private int timesDeleted = 0;
	    	
	    	
			/**
			 * Boxes the int with Integer.valueOf before passing it to the superclass constructor
			 * together with the date and field id.
			 */
			public MHHealthDataTester(Date date, String fieldId, int value) {
				super(date, fieldId, Integer.valueOf(value));
			}
			
			@Override
			public void save() {
				// The counter is read before the sleep and written after it, so two overlapping
				// calls would both read the same old value and the total would come out short.
				int oldTimeSaved = timesSaved;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interruption is only printed; the counter is still incremented
					// afterwards.
					e.printStackTrace();
				}
				this.timesSaved = oldTimeSaved + 1;
				return;
			}
			
			@Override
			public void delete() {
				// Same read, sleep, write pattern as save, applied to timesDeleted.
				int oldTimesDeleted = timesDeleted;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				this.timesDeleted = oldTimesDeleted + 1;
				return;
			}
	    }
	
}
