/*
 * Converts java.util.Properties to and from text, and maps property sets between two key forms
 * using items read from an XML raw resource. getMTCustomListItems parses Property elements, with
 * parseChoices reading their Choice children, into MTCustomListItem objects. getPropertiesToUse
 * and getPropertiesToSave rebuild that item list on every call and translate in opposite
 * directions: stored ids to display labels, and display labels back to ids. The two serialization
 * methods form a round-trip pair, both going through the platform default charset.
 */
package org.renbenex.medtracker.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.MTCustomListItem;
import org.renbenex.medtracker.model.MTCustomListItemChoice;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MTDataUtilOld {

	public static String getSerializedPropertyString(Properties props){		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// Properties.store writes a timestamp comment line before the entries; load skips it
			// when reading back.
			props.store(bos, null);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return bos.toString();
	}	

	public static Properties getPropertiesFromSerializedString(String propString){
		Properties props = new Properties();

		// A null string yields an empty Properties rather than null; a read failure is only
		// logged, leaving whatever entries were loaded.
		if(propString != null){
			ByteArrayInputStream in = new ByteArrayInputStream(propString.getBytes());
			try {
				props.load(in);
			} catch (IOException e) {
				MTDebug.log(e.getClass() + ": " + e.getMessage());
			}finally{
				try {
					in.close();
				} catch (IOException e) {
					MTDebug.log(e.getClass() + ": " + e.getMessage());
				}
			}			
		}

		return props;
	}

	public static ArrayList<MTCustomListItem> getMTCustomListItems(int xmlResourceId){	
		Context context = MTApp.getContext();
		InputStream in = context.getResources().openRawResource(xmlResourceId);

		ArrayList<MTCustomListItem> uiItems = new ArrayList<MTCustomListItem>();		

		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// The system id "." is the base for resolving any relative references inside the XML.
			Document doc = builder.parse(in,".");
			Element root = doc.getDocumentElement();
			NodeList nodeList = root.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				// Only direct children of the root are examined, and only element nodes carry a
				// name like "Property" (text nodes are named "#text"), so the cast below holds.
				if ("Property".equalsIgnoreCase(node.getNodeName())) {
					Element element = (Element) node;
					MTCustomListItem uiItem = new MTCustomListItem();
					uiItem.setLabel(element.getAttribute("name"));
					uiItem.setId(element.getAttribute("id"));
						
					// item types: 0 = boolean, 1 = single select, 3 = float
					String typeAttr = element.getAttribute("type");
					if("boolean".equalsIgnoreCase(typeAttr)) {
						uiItem.setItemType(0);
					}else if("singleSelect".equalsIgnoreCase(typeAttr)){
						uiItem.setItemType(1);
						uiItem.choicesList = parseChoices(element);
					}else if("float".equalsIgnoreCase(typeAttr)){
						uiItem.setItemType(3);
					}
					uiItems.add(uiItem);
				}
			}
		}catch (Throwable e) {
			// Any error, including a malformed file, is logged and the items parsed before it are
			// still returned.
			MTDebug.log(e.getClass() + ": " + e.getMessage());
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					MTDebug.log(e.getClass() + ": " + e.getMessage());
				}
			}
		}

		return uiItems;
	}

	/**
	 * Returns null for null input; otherwise a new set keyed by item label, e.g. stored "p1"="c2"
	 * with item p1 labelled "Pain" and choice c2 labelled "Mild" becomes "Pain"="Mild".
	 */
	public static Properties getPropertiesToUse(Properties properties, int xmlResourceId){

		Properties propertiesToUse = null;

		if(properties == null)
			return propertiesToUse;

		List<MTCustomListItem> uiItems = getMTCustomListItems(xmlResourceId);		
		propertiesToUse = new Properties();

		for(int i = 0; i < uiItems.size(); ++i){		
			String itemId = uiItems.get(i).getId();

			if(properties.containsKey(itemId)){
				String itemValueId = properties.getProperty(itemId);
				// Blank values and the localized "none" string, compared case-insensitively, are
				// dropped instead of copied.
				if(itemValueId != null && 
						!itemValueId.trim().equalsIgnoreCase("") && 
						!itemValueId.equalsIgnoreCase(MTValues.getString(R.string.General_None))){

					String key = uiItems.get(i).getLabel();
					if(itemValueId.equalsIgnoreCase("true") || itemValueId.equalsIgnoreCase("false")){
						propertiesToUse.setProperty(key, itemValueId);
					}else{
						List<MTCustomListItemChoice> choices = uiItems.get(i).choicesList;
						// Only single-select items have a choice list; if no choice id matches,
						// the key is left out entirely.
						if(choices != null){
							int choicesSize = choices.size();
							for(int j = 0; j < choicesSize; ++j){											
								MTCustomListItemChoice choice = choices.get(j);								
								if(choice.id.equalsIgnoreCase(itemValueId)){
									propertiesToUse.setProperty(key, choice.label);
									break;
								}
							}
						}else{
							// Items without choices, such as floats, keep their raw stored value.
							propertiesToUse.setProperty(key, itemValueId);
						}
					}						
				}
			}
		}
		return propertiesToUse;
	}

	/**
	 * Inverse of getPropertiesToUse: reads label keys and writes id keys, turning a choice label
	 * back into its choice id, so "Pain"="Mild" returns to "p1"="c2".
	 */
	public static Properties getPropertiesToSave(Properties properties, int xmlResourceId){

		Properties propertiesToSave = null;

		if(properties == null)
			return propertiesToSave;

		List<MTCustomListItem> uiItems = getMTCustomListItems(xmlResourceId);

		propertiesToSave = new Properties();

		for(int i = 0; i < uiItems.size(); ++i){		
			String itemName = uiItems.get(i).getLabel();

			if(properties.containsKey(itemName)){
				String itemValue = properties.getProperty(itemName);				

				if(itemValue != null && 
						!itemValue.trim().equalsIgnoreCase("") && 
						!itemValue.equalsIgnoreCase(MTValues.getString(R.string.General_None))){
					String key = uiItems.get(i).getId();

					if(itemValue.equalsIgnoreCase("true") || itemValue.equalsIgnoreCase("false")){
						propertiesToSave.setProperty(key, itemValue);
					}else{
						List<MTCustomListItemChoice> choices = uiItems.get(i).choicesList;
						if(choices != null){
							int choicesSize = choices.size();
							for(int j = 0; j < choicesSize; ++j){											
								MTCustomListItemChoice choice = choices.get(j);								
								// Matching is case-insensitive; when several choices share a
								// label, the first one in XML order wins.
								if(choice.label.equalsIgnoreCase(itemValue)){
									propertiesToSave.setProperty(key, choice.id );
									break;
								}
							}
						}else{
							propertiesToSave.setProperty(key, itemValue);
						}
					}
				}
			}
		}
		return propertiesToSave;
	}

	/**
	 * Reads the direct Choice children of a Property element; a missing id or name attribute
	 * becomes an empty string, following the DOM getAttribute contract.
	 */
	private static List<MTCustomListItemChoice> parseChoices(Element property){
		List<MTCustomListItemChoice> choices = new ArrayList<MTCustomListItemChoice>();
		NodeList nodeList = property.getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if ("Choice".equalsIgnoreCase(node.getNodeName())) {
				Element element = (Element) node;	
				MTCustomListItemChoice choice = new MTCustomListItemChoice();
				choice.id = element.getAttribute("id");
				choice.label = element.getAttribute("name");
				choices.add(choice);
			}
		}
		return choices;
	}
}
