/*
 * Builds a data-entry form for one day from an XML raw resource, then loads that day's stored
 * key/value record, edits a copy of one category of it and writes it back when the user is done.
 * Subclasses supply the resource id and set `type`: 11 for symptoms, 12 for treatments, 13 for
 * events. onCreate runs in a fixed order: it parses the field descriptors, resolves the date,
 * loads or creates the record, copies the chosen properties into formData, and then wires the
 * adapter that keeps formData in step with user input. For events, a Childbirth or Miscarriage
 * flag sends the save through a dialog that also updates a stored preference.
 */
package org.renbenex.iamexpecting.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.renbenex.iamexpecting.model.FormFieldDescriptor;
import org.renbenex.iamexpecting.model.KeyValueDayData;
import org.renbenex.iamexpecting.model.KeyValueDayDataDAO;
import org.renbenex.iamexpecting.model.TransientDataStore;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.iamexpecting.view.FormFieldDescriptorAdapter;
import org.renbenex.iamexpecting.view.InputCollectorListView;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XMLDrivenInputActivity extends TitledFormActivity {
	public static final String EXTRA_USER_DATA = "userData";
	public static final String EXTRA_DATE = "date";
	public static final String SAVED_INSTANCE_DATE = "date";
	private static final int DIALOG_CHILDBIRTH = 0;
	private static final int DIALOG_MISCARRIAGE = 1;	
	private static final int DIALOG_CHILDBIRTH_AND_MISCARRIAGE = 2;

	/**
	 * Working copy of the edited category; a key is present only while its value is neither
	 * "false" nor "none", and onDone hands this object to the record.
	 */
	private Properties formData;
	private KeyValueDayData keyValueDayData = null;
	private KeyValueDayDataDAO keyValDAO = null;
	/**
	 * Read by initializeFormData and onDone; any value other than 11, 12 or 13 leaves the form
	 * empty, and done then saves the record without changing any category.
	 */
	protected int type;
	private Date date = null;
	private AlertDialog mDialog;
	
	private FormFieldDescriptorAdapter userInputItemAdapter;

	protected abstract int getXMLResourceId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		List<FormFieldDescriptor> items = loadFormFieldDescriptorsFromXML();
		
		InputCollectorListView inputCollectorView = new InputCollectorListView(
				this, items);
		

		//This must be done before initializeFormData().
		date = (Date) TransientDataStore.retrieveData(getIntent()
				.getStringExtra(EXTRA_DATE));
		// The intent had no date, for example after the process was killed; fall back to the saved
		// bundle, where a missing or non-positive value ends the activity.
		if (date == null) {
			// In case the application is killed by Android during user input.
			long d = savedInstanceState.getLong(SAVED_INSTANCE_DATE);
			if (d <= 0) finish();
			else date = new Date(d);
		}
		
		keyValDAO = KeyValueDayDataDAO.getInstance(this);
		// A null result means nothing is stored for this day yet, so a fresh record gives the
		// later setters something to write into.
		keyValueDayData = keyValDAO.getKeyValueDayData(date);
		if (keyValueDayData == null)
			keyValueDayData = new KeyValueDayData(date);

		// This must be followed after keyValueDayData is initialized.
		formData = initializeFormData();
		
		userInputItemAdapter = new FormFieldDescriptorAdapter(this, items,
				formData, new FormFieldDescriptorAdapter.OnUserInputDataChanged() {
					public void onUserInputDataChanged(String key,
							String value) {
						// An unchecked boolean or an empty selection is stored as an absent key
						// rather than a value; toggling Childbirth off removes it, so onDone's
						// default of "false" then applies.
						if ("false".equalsIgnoreCase(value)
								|| "none".equalsIgnoreCase(value)) {
							formData.remove(key);
						} else {
							formData.setProperty(key, value);
						}
						// Subclass hook, called only after formData already holds the new value.
						onValueChanged(key, value);
					}
				});
		inputCollectorView.setAdapter(userInputItemAdapter);
		getFormContentContainer().addView(inputCollectorView);
	}
	
	protected void onValueChanged(String key, String value) {}

	/**
	 * Reads only the direct children of the root element named Property, case-insensitively; a
	 * boolean gets item type 0, singleSelect gets 1 plus its choices, and any other type is added
	 * with only its label. Any failure is printed and the items parsed so far are returned,
	 * possibly none; the stream is closed either way.
	 */
	private List<FormFieldDescriptor> loadFormFieldDescriptorsFromXML() {
		InputStream in = getResources().openRawResource(getXMLResourceId());
		List<FormFieldDescriptor> uiItems = new ArrayList<FormFieldDescriptor>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db;
			db = dbf.newDocumentBuilder();

			// "." is the system id used as the base for resolving relative references in the XML.
			Document doc = db.parse(in, ".");

			Element root = doc.getDocumentElement();
			NodeList nodeList = root.getChildNodes();

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if ("Property".equalsIgnoreCase(node.getNodeName())) {
					Element element = (Element) node;
					FormFieldDescriptor uiItem = new FormFieldDescriptor();
					uiItem.setLabel(element.getAttribute("name"));
					String typeAttr = element.getAttribute("type");
					if ("boolean".equalsIgnoreCase(typeAttr)) {
						uiItem.setItemType(0);
					} else if ("singleSelect".equalsIgnoreCase(typeAttr)) {
						uiItem
								.setItemType(1);
						List<String> choices = parseChoices(element);
						uiItem.setChoices(choices);
					}
					uiItems.add(uiItem);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return uiItems;
	}

	/**
	 * Collects the name attributes of the direct Choice children, in document order.
	 */
	private List<String> parseChoices(Element property) {
		List<String> choices = new ArrayList<String>();
		NodeList nodeList = property.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if ("Choice".equalsIgnoreCase(node.getNodeName())) {
				Element element = (Element) node;
				choices.add(element.getAttribute("name"));
			}
		}
		return choices;
	}

	/**
	 * Picks the stored properties by type and copies them key by key into a new object, so edits
	 * in the form leave props itself untouched until onDone passes the copy back.
	 */
	protected Properties initializeFormData() {

		Properties props = null;
		if (type == 11) {
			props = keyValueDayData.getSymptoms();
		} else if (type == 12) {
			props = keyValueDayData.getTreatments();
		} else if (type == 13) {
			props = keyValueDayData.getEvents();
		}
		if (props == null)
			props = new Properties();

		Properties clonedProps = new Properties();
		Set<Object> keys = props.keySet();
		for (Object key : keys) {
			clonedProps.put(key, props.getProperty((String) key));
		}
		return clonedProps;
	}

	/**
	 * For events, if both flags are true, an error dialog is shown and nothing is saved; if one is
	 * true, the save moves into that dialog's Yes handler; if neither is true, the record is saved
	 * here. Each dialog branch returns before the save and finish below.
	 */
	@Override
	protected void onDone() {
		final Properties properties = formData;
		if (type == 11) {
			keyValueDayData.setSymptoms(properties);
		} else if (type == 12) {
			keyValueDayData.setTreatments(properties);
		} else if (type == 13) {
			// Missing keys mean unchecked, because the input callback removes keys whose value is
			// "false".
			String isChildBirthStr = properties.getProperty("Childbirth", "false");
			String isMiscarriageStr = properties.getProperty("Miscarriage", "false");
			
			if (isChildBirthStr.equalsIgnoreCase("true") && isMiscarriageStr.equalsIgnoreCase("true")) {
				showDialog(DIALOG_CHILDBIRTH_AND_MISCARRIAGE);
				return;
			}
			if (isChildBirthStr.equalsIgnoreCase("true")) {
				showDialog(DIALOG_CHILDBIRTH);
				return;
			}
			if (isMiscarriageStr.equalsIgnoreCase("true")) {
				showDialog(DIALOG_MISCARRIAGE);
				return;
			}
			keyValueDayData.setEvents(properties);
		}
		keyValDAO.saveOrUpdateKeyValueDayData(keyValueDayData);
		finish();
	}

	@Override
	protected void onCancel() {
		finish();
	}
	
	/**
	 * Stores the date as epoch milliseconds, which onCreate and onRestoreInstanceState read back
	 * under the same key.
	 */
	public void onSaveInstanceState(Bundle outState){
		outState.putLong(SAVED_INSTANCE_DATE, date.getTime());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		date = new Date(savedInstanceState.getLong(SAVED_INSTANCE_DATE));

	}
	
	/**
	 * Each known id builds a new dialog and keeps it in mDialog so that onDestroy can dismiss it;
	 * "No" and "OK" only close the dialog and leave the form open for changes.
	 */
	@Override
	synchronized protected Dialog onCreateDialog(int id){
		final Properties properties = formData;
		AlertDialog.Builder builder;
		switch(id){
		case DIALOG_CHILDBIRTH:
			mDialog = null;
			builder= new AlertDialog.Builder(this);			
		    builder.setMessage("Do you want to set your baby arrival date to this day?");
		    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    	public synchronized void onClick(DialogInterface dialog, int which) {
					keyValueDayData.setEvents(properties);
					keyValDAO.saveOrUpdateKeyValueDayData(keyValueDayData);
					Calendar editingDate = Calendar.getInstance();
					editingDate.setTime(date);
		    		// Calendar.MONTH is zero-based, so a day of March 5 is passed as its year, 2
		    		// and 5.
		    		PreferenceUtil.setArrivalDate(XMLDrivenInputActivity.this, editingDate.get(Calendar.YEAR), editingDate.get(Calendar.MONTH), editingDate.get(Calendar.DATE));
					finish();
		    	}
		    });
		    builder.setNegativeButton("No",null);
		    mDialog =  builder.create();
			break;
		case DIALOG_MISCARRIAGE:
			mDialog = null;
			builder = new AlertDialog.Builder(this);
			builder.setMessage("Selecting miscarriage will end tracking for this pregnancy.\nContinue?");
		    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    	public synchronized void onClick(DialogInterface dialog, int which) {
					keyValueDayData.setEvents(properties);
					keyValDAO.saveOrUpdateKeyValueDayData(keyValueDayData);
					Calendar editingDate = Calendar.getInstance();
					editingDate.setTime(date);
		    		PreferenceUtil.setMiscarriageDate(XMLDrivenInputActivity.this, editingDate.get(Calendar.YEAR), editingDate.get(Calendar.MONTH), editingDate.get(Calendar.DATE));
					finish();
		    	}
		    });
		    builder.setNegativeButton("No",null);		    
		    mDialog = builder.create();
		    break;
		case DIALOG_CHILDBIRTH_AND_MISCARRIAGE:
			mDialog = null;
			builder = new AlertDialog.Builder(this);
			builder.setMessage("Please select either childbirth and miscarriage, but not both.");
		    builder.setPositiveButton("OK", null);		    
		    mDialog = builder.create();
		    break;
		default:
			return null;
		}
		return mDialog;
	}
	
	@Override
	public void onDestroy(){
		if (mDialog != null)
			mDialog.dismiss();
		super.onDestroy();
	}
}
