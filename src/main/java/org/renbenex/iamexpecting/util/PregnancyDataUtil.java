/*
 * Builds lists of names from bundled raw XML resources. Each public getter passes one resource id
 * to loadPropertyNamesFromXML. That method parses the resource with DOM and collects the id
 * attribute of each Property element directly under the root.
 */
package org.renbenex.iamexpecting.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.renbenex.iamexpecting.R;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PregnancyDataUtil {
	
	public static ArrayList<String> getSymptoms(Context context) {
		return loadPropertyNamesFromXML(context, R.raw.symptoms);
	}
	
	public static ArrayList<String> getTreatments(Context context) {
		return loadPropertyNamesFromXML(context, R.raw.treatments);
	}
	
	public static ArrayList<String> getEvents(Context context) {
		return loadPropertyNamesFromXML(context, R.raw.events);
	}
	
	public static ArrayList<String> getBabyInfo(Context context) {
		return loadPropertyNamesFromXML(context, R.raw.baby_info);
	}
	
	/**
	 * The parse and collection run over one stream opened here, which the finally block closes
	 * whether parsing succeeds or fails.
	 */
	public static ArrayList<String> loadPropertyNamesFromXML(Context context, int resourceId) {
		InputStream in = context.getResources().openRawResource(resourceId);
		ArrayList<String> items = new ArrayList<String>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// "." is passed as the system id, the base for resolving any relative references
			// inside the document.
			Document dom = builder.parse(in, ".");
			Element root = dom.getDocumentElement();

			// Only direct children of the root are scanned, so a Property element nested deeper is
			// ignored.
			NodeList propertyElements = root.getChildNodes();
			for (int i=0; i<propertyElements.getLength(); i++) {
				Node property = propertyElements.item(i);
				// The name match is case-insensitive, and text and whitespace nodes fall through
				// it.
				if ("Property".equalsIgnoreCase(property.getNodeName())) {
					Element propertyElement = (Element) property;
					items.add(propertyElement.getAttribute("id"));
				}
			}
		} catch (Throwable t) {
			// Any failure is printed and swallowed, so the caller gets whatever was collected
			// before it, possibly an empty list.
			t.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException ie) {
					ie.printStackTrace();
				}
			}
		}
		return items;
	}

}
