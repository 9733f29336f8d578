/*
 * Adds overloads to AlertDialog.Builder that turn string resource ids, unit lists or choice lists
 * into a CharSequence array of labels. Each then passes that array, checkedItem and the listener
 * to the platform setSingleChoiceItems. Labels keep the input order, so the index the listener
 * gets is the position in the given array or list.
 */
package org.renbenex.medtracker.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import org.renbenex.medtracker.model.MTChoice;
import org.renbenex.medtracker.model.MTUnits;
import org.renbenex.medtracker.util.MTResourceUtil;

public class MTAlertDialogBuilder extends AlertDialog.Builder{

	/**
	 * Kept so the resource-id overload can resolve strings; set by both constructors.
	 */
	Context context;
	
	public MTAlertDialogBuilder(Context context) {
		super(context);
		this.context = context;
	}

	public MTAlertDialogBuilder(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Each id is resolved through the context in order; an id that names no string fails at that
	 * point.
	 */
	public AlertDialog.Builder setSingleChoiceItems(int[] resIds, int checkedItem, DialogInterface.OnClickListener listener) {
		int size = resIds.length;
		CharSequence[] items = new CharSequence[size];
		for(int i=0; i<size; i++) {
			items[i] = context.getString(resIds[i]);
		}
		return setSingleChoiceItems(items, checkedItem, listener);		
	}	

	public AlertDialog.Builder setSingleChoiceUnitItems(List<MTUnits.MTBaseUnit> units, int checkedItem, DialogInterface.OnClickListener listener) {
		int size = units.size();
		CharSequence[] items = new CharSequence[size];
		
		for(int i=0; i<size; i++) {
			// Labels come from each unit's toString, mapped to a display string by MTResourceUtil.
			items[i] = MTResourceUtil.getStringForUnits(units.get(i).toString());
		}
		
		return setSingleChoiceItems(items, checkedItem, listener);		
	}

	public AlertDialog.Builder setSingleChoiceItems(List<MTChoice> choices, int checkedItem, DialogInterface.OnClickListener listener) {
		int size = choices.size();
		CharSequence[] items = new CharSequence[size];
		
		for(int i=0; i<size; i++) {
			// Same mapping as for units, but through the choice lookup of MTResourceUtil.
			items[i] = MTResourceUtil.getStringForChoice(choices.get(i).toString());
		}
		
		return setSingleChoiceItems(items, checkedItem, listener);		
	}
	
	

}
