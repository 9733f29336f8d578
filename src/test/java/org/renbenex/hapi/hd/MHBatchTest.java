package org.renbenex.hapi.hd;

import java.util.ArrayList;

import junit.framework.TestCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.MHHapiException;

/**
 * Checks how MHApiClient.handleSaveResponse maps server save results back onto health data records
 * by client id.
 */
public class MHBatchTest extends TestCase {
	
	ArrayList<MHHealthData> hdList;
	JSONArray updateArray = null;
	JSONArray createArray = null;

	/**
	 * Builds five records from one JSON object. Even positions keep a renbenex id and act as
	 * updates, and odd positions have none and act as creates. Client ids "1" to "5" are the keys
	 * the canned responses use.
	 */
	public void setUp(){
		hdList = new ArrayList<MHHealthData>();
		String dateString = "2013-01-24";
		String healthDataJSONString = "{renbenex_id: \"mhid_00001\",user_id: 6076,relative_id: \"6\",date: \""+dateString+"\",time: 13885,field_name: \"Weight\",value: 150,deleted: false,updated_at: 1195013893,created_at: 1245613885,client_id: 1,immutable: false}";
		try {
			JSONObject hdJSON = new JSONObject(healthDataJSONString);
			hdList.add(new MHHealthData(hdJSON));
			hdList.get(hdList.size()-1).setRenbenexId("mhid_00001");
			hdList.get(hdList.size()-1).setClientId("1");
			hdList.add(new MHHealthData(hdJSON));
			hdList.get(hdList.size()-1).setRenbenexId(null);
			hdList.get(hdList.size()-1).setClientId("2");
			hdList.add(new MHHealthData(hdJSON));
			hdList.get(hdList.size()-1).setRenbenexId("mhid_00003");
			hdList.get(hdList.size()-1).setClientId("3");
			hdList.add(new MHHealthData(hdJSON));
			hdList.get(hdList.size()-1).setRenbenexId(null);
			hdList.get(hdList.size()-1).setClientId("4");
			hdList.add(new MHHealthData(hdJSON));
			hdList.get(hdList.size()-1).setRenbenexId("mhid_00005");
			hdList.get(hdList.size()-1).setClientId("5");
		} catch (JSONException e) {
			assertTrue("Something failed with JSONException in creating a list of hd objects", false);
		}
		try {
			// These index lists mirror the renbenex id pattern above, so changing which records get
			// an id means changing them too.
			updateArray = new JSONArray("[0, 2, 4]");
			createArray = new JSONArray("[1, 3]");
		} catch (JSONException e) {
			assertTrue("JSONException in setUp at settingup create and update arrays", false);
		}
		// Each test clears this flag before calling the handler, so any saved state seen
		// afterwards must have been set by the handler.
		for(MHHealthData data:hdList){
			data.setSaved(true);
		}
	}

	/**
	 * This method tests the functionality of MHApiClient's 
	 * static method handleSaveResponse with all successful 
	 * responses behavior in order to make sure the handling 
	 * of data from the response is performed properly in its 
	 * corresponding list of HD objects 
	 */
	public void testHandleSaveResponseSuccessfulResponseCreate(){
		// Client 2 gets a new id. Client 4 reports an error, so it must stay unsaved with no id
		// and carry the error text.
		String response = "{\"status_code\":0, \"data\":[ {\"renbenex_id\": \"mhid_00002\", \"client_id\":\"2\" }, {\"errors\": \"error message\", \"client_id\":\"4\" } ]}";
		ArrayList<MHHealthData> createList = new ArrayList<MHHealthData>();
		// Only records without a renbenex id go in, which is positions 1 and 3. Positions 0, 2 and
		// 4 must stay unsaved, showing the handler touches only the list it is given.
		for(MHHealthData hd : hdList){
			if(hd.getRenbenexId() == null){
				createList.add(hd);
			}
			hd.setSavedWithoutFlags(false);
		}
		int responseCode = -1;
		try {
			responseCode = MHApiClient.handleSaveResponse(createList, response);
		} catch (MHHapiException he) {
			assertTrue("MHHapiException while doing handleSaveResponse code "+he.getMHExceptionCode()+" ", false);
		}
		assertEquals("Response code should be 0 but it is "+responseCode,0,responseCode);
		assertFalse("setSaved status failed for position : 0",hdList.get(0).isSaved());

		assertTrue("setSaved status failed for position : 1",hdList.get(1).isSaved());
		assertEquals("Renbenex Id did not match at position 1","mhid_00002",hdList.get(1).getRenbenexId());

		assertFalse("setSaved status failed for position : 2",hdList.get(2).isSaved());

		assertFalse("setSaved status failed for position : 3",hdList.get(3).isSaved());
		assertNull("This should be null because of error at position 3",hdList.get(3).getRenbenexId());
		assertEquals("Error string did not match at position 3","error message",hdList.get(3).getStatusMessage());

		assertFalse("setSaved status failed for position : 4",hdList.get(4).isSaved());
	}
	
	/**
	 * This method tests the functionality of MHApiClient's 
	 * static method handleSaveResponse with all successful 
	 * responses behavior in order to make sure the handling 
	 * of data from the response is performed properly in its 
	 * corresponding list of HD objects 
	 */
	public void testHandleSaveResponseSuccessfulResponseUpdate(){
		// Client 3 reports an error and must stay unsaved. Client 5 is marked ignored and is still
		// expected to count as saved.
		String response = "{\"status_code\":0, \"data\":[ {\"renbenex_id\": \"mhid_00001\", \"client_id\":\"1\" }, {\"renbenex_id\": \"mhid_00003\", \"errors\": \"error message\", \"client_id\":\"3\" }, {\"renbenex_id\": \"mhid_00005\", \"ignored\": true, \"client_id\":\"5\" } ]}";
		ArrayList<MHHealthData> updateList = new ArrayList<MHHealthData>();
		for(MHHealthData hd : hdList){
			if(hd.getRenbenexId() != null){
				updateList.add(hd);
			}
			hd.setSavedWithoutFlags(false);
		}
		int responseCode = -1;
		try {
			responseCode = MHApiClient.handleSaveResponse(updateList, response);
		} catch (MHHapiException he) {
			assertTrue("MHHapiException while doing handleSaveResponse code "+he.getMHExceptionCode()+" ", false);
		}
		assertEquals("Response code should be 0 but it is "+responseCode,0,responseCode);
		assertTrue("setSaved status failed for position : 0",hdList.get(0).isSaved());
		
		assertFalse("setSaved status failed for position : 1",hdList.get(1).isSaved());
		
		assertFalse("setSaved status failed for position : 2",hdList.get(2).isSaved());
		assertEquals("Error string did not match at position 2","error message",hdList.get(2).getStatusMessage());
		
		assertFalse("setSaved status failed for position : 3",hdList.get(3).isSaved());
		
		assertTrue("setSaved status failed for position : 4",hdList.get(4).isSaved());
	}

	/**
	 * This method tests the functionality of MHApiClient's 
	 * static method handleSaveResponse with all failed responses 
	 * behavior in order to make sure the handling of data from the 
	 * response is performed properly in its corresponding list of 
	 * HD objects 
	 */
	public void testHandleSaveResponseFailedResponse(){
		// A nonzero status code with an object rather than an array as data must throw.
		String response = "{\"status_code\":2, \"data\":{}}";
		for(MHHealthData hd : hdList){
			hd.setSavedWithoutFlags(false);
		}
		try {
			MHApiClient.handleSaveResponse(hdList, response);
			// Reached only if no exception was thrown.
			assertTrue("Hapi Exception is expected here", false);
		} catch (MHHapiException e) {
			assertTrue("MHHapiException while doing handleSaveResponse code "+e.getMHExceptionCode()+" ", true);
		}
		// A failed batch must leave every record unsaved.
		for(MHHealthData hd:hdList){
			assertFalse("setsaved status failed for item with client id "+hd.getClientId(), hd.isSaved());
		}
	}
	
}
