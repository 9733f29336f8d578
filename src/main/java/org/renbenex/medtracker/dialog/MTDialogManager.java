package org.renbenex.medtracker.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

/**
 * This class manages creating a dialog. This class will create an instance of
 * the dialog builder from Android and override the view of the dialog with
 * another view built.
 */
public class MTDialogManager {

	private static final Object mutex = new Object();
	private static MTDialogManager _singleton = null;

	// Create a field to hold the current dialog.
	private AlertDialog mDialog;

	// Helper function to retrieve the MTDialogManager singleton instance
	public static MTDialogManager getSharedManager() {
		// Creation happens under the lock, so concurrent first calls share one instance.
		synchronized (mutex) {
			if (_singleton == null) {
				_singleton = new MTDialogManager();
			}

			return _singleton;
		}
	}

	/**
	 * Get a simple dialog with the specified icon ID, header and body text.
	 */
	public AlertDialog getStandardDialog(Activity activity, int iconId,
			String title, String content) {

		/**
		 * Create a list of general close button.
		 */
		List<MTDialogButton> mBtnList = new ArrayList<MTDialogButton>();
		// The view builder reads the first button unconditionally, so every list handed on must
		// hold at least one button.
		mBtnList.add(getCloseBtn());
		return getStandardDialog(activity, iconId, title, content, mBtnList);
	}

	/**
	 * Get a simple dialog with the specified icon ID, header, body text and
	 * buttons
	 */
	public AlertDialog getStandardDialog(Activity activity,int iconId,
			String title, String content, List<MTDialogButton> mBtnLst) {

		/**
		 * Create a list of general content.
		 */
		List<String> mStringlst = new ArrayList<String>();
		mStringlst.add(content);
		return getStandardDialog(activity, iconId, title, mStringlst, mBtnLst);
	}

	/**
	 * Get a simple dialog with the specified icon ID, header and body text
	 */
	public AlertDialog getStandardDialog(Activity activity,int iconId,
			String title, List<String> contentList) {

		/**
		 * Create a list of general close button.
		 */
		List<MTDialogButton> mBtnList = new ArrayList<MTDialogButton>();
		mBtnList.add(getCloseBtn());
		return getStandardDialog(activity, iconId, title, contentList, mBtnList);
	}

	/**
	 * Get a simple dialog with the specified icon ID, header, body text and
	 * buttons
	 */
	public AlertDialog getStandardDialog(Activity activity, int iconId,
			String title, List<String> contentTextList,
			List<MTDialogButton> dialogButtons) {

		// Create a Builder with & set view and the dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		// Update the header
		int titleColor = MTValues.getColor(R.color.dialog_default_title_color);
		// Icons here are always 90 by 90 PNGs taken from a local resource ID.
		MTDialogIconInfo iconInfo = new MTDialogIconInfo(iconId,
				MTDialogIconInfo.IconType.PNG, 90, 90);
		MTDialogHeader mHeader = new MTDialogHeader(
				MTDialogHeader.ImagePosition.TITLE_BELOW_ICON, iconInfo, title, titleColor, MTValues.getColor(R.color.dialog_default_header_color));

		// Add each content to its corresponding list
		List<MTDialogContentText> contentList = new ArrayList<MTDialogContentText>();
		// Each string becomes one content row with no click action, the default text colour and
		// centred gravity.
		for (String contentText : contentTextList) {
			MTDialogContentText content = new MTDialogContentText(contentText,
					null);
			contentList.add(content);
		}

		/**
		 * Create a dismisser for the dialog, so that we can dynamically add the
		 * dialog reference to it once it is created. The dismisser essentially
		 * acts as the decorator between the view of the dialog and the
		 * dialog.
		 */
		MTDialogDismisser dismiser = new MTDialogDismisser();

		// The dismisser has no dialog yet, because the view must exist before the builder can
		// create the dialog. It stays null until the assignment below, so dismiss() before that
		// throws NullPointerException.
		View mView = MTDialogViewBuilderFactory
				.getViewForStandardHeaderTextButton(activity, mHeader,
						contentList, dialogButtons, null, dismiser);

		// Set the view
		alertDialogBuilder.setView(mView);

		AlertDialog mDialog = alertDialogBuilder.create();
		// Touching outside the dialog does not close it.
		mDialog.setCanceledOnTouchOutside(false);

		// Add the dialog to the dismisser
		dismiser.mDialog = mDialog;

		// Colour 0 is fully transparent, so only the inflated layout's own backgrounds show.
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		// Return the dialog
		return mDialog;
	}

	/**
	 * The whole enchilada on getting a dialog. You can have the funky elements
	 * on the dialog such as header, footer, content and buttons.
	 */
	public AlertDialog getComplexDialog(Activity activity,
			MTDialogHeader header, List<MTDialogContentText> content,
			List<MTDialogButton> buttonsList, String footerText) {

		// Instantiate the alert dialog builder
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		// Create the dismiser for the dialog.
		// Pass the dismiser in as a parameter for dialog building.
		MTDialogDismisser dismiser = new MTDialogDismisser();

		// A null footerText leaves the footer view as the layout defines it.
		View view = MTDialogViewBuilderFactory
				.getViewForStandardHeaderTextButton(activity, header, content,
						buttonsList, footerText, dismiser);
		alertDialogBuilder.setView(view);

		AlertDialog mDialog = alertDialogBuilder.create();
		mDialog.setCanceledOnTouchOutside(false);

		// Add the dialog to the dismisser
		dismiser.mDialog = mDialog;

		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		// Return the dialog
		return mDialog;
	}

	/**
	 * Generate the dialog for the abnormal glucose stat entries. This will
	 * consist of two texts which depends on whether it is mAboveEntries or
	 * mBelowEntries
	 */
	public AlertDialog getAbnormalBGEntriesDialog(Activity activity,
			MTDialogHeader mDialogHeader, String mBelowEntries,
			String mAboveEntries, List<MTDialogContentText> mDialogContentText) {

		// Instantiate the alert dialog builder
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		// Create a list of general close button.
		List<MTDialogButton> mBtnList = new ArrayList<MTDialogButton>();
		// This dialog always gets the close button only, and callers cannot pass their own.
		mBtnList.add(getCloseBtn());

		// Instantiate your dialog
		MTDialogDismisser dismiser = new MTDialogDismisser();
		View mView = MTDialogViewBuilderFactory
				.getViewForAbnormalBGEntries(activity, mDialogHeader, mBelowEntries,
						mAboveEntries, mDialogContentText, mBtnList, dismiser);

		alertDialogBuilder.setView(mView);
		// Unlike the standard and complex dialogs, this one is kept in the shared field, so the
		// manager holds the most recently built abnormal or custom dot dialog.
		mDialog = alertDialogBuilder.create();
		mDialog.setCanceledOnTouchOutside(false);

		// Set the new dialog present onto the dialog dismiser
		dismiser.mDialog = mDialog;

		// Make the dialog window background transparent
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		return mDialog;
	}

	/**
	 * The header uses the default background colour. Passing null for the dot and both texts hides
	 * the whole dot header row.
	 */
	public AlertDialog getCustomDotDialog(Activity activity, String title,
			int iconId, MTDialogViewBuilderFactory.CustomColorDot dot, String biggerTextH,
			String smallerTextH, List<MTDialogContentText> contentList,
			List<MTDialogButton> buttonList) {
		// Instantiate the alertDialogBuilder
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		int titleColor = MTValues.getColor(R.color.dialog_default_title_color);

		MTDialogIconInfo iconInfo = new MTDialogIconInfo(iconId,
				MTDialogIconInfo.IconType.PNG, 90, 90);

		MTDialogHeader mHeader = new MTDialogHeader(
				MTDialogHeader.ImagePosition.TITLE_BELOW_ICON, iconInfo, title, titleColor);

		// Instantiate the dialog dismisser that acts as a decorator for the
		// dialog object
		MTDialogDismisser dismiser = new MTDialogDismisser();

		// Get the view for custom dot views
		View view = MTDialogViewBuilderFactory.getViewForCustomDotHeaderDialog(
				activity, mHeader, dot, biggerTextH, smallerTextH, contentList,
				buttonList, dismiser);
		alertDialogBuilder.setView(view);

		// Overwrites any dialog previously kept in the shared field.
		mDialog = alertDialogBuilder.create();
		mDialog.setCanceledOnTouchOutside(false);

		// Add the dialog to the dismisser
		dismiser.mDialog = mDialog;
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		return mDialog;
	}

	/**
	 * The listener does nothing itself. The button views also receive the dialog's dismisser.
	 */
	public MTDialogButton getCloseBtn() {
		MTDialogButton close = new MTDialogButton(
				MTDialogButton.MButtonType.SECONDARY,
				MTValues.getString(R.string.General_Close),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		return close;
	}

	/**
	 * This class describes a dismisser that is used to dismiss the dialog from
	 * others.
	 */
	public class MTDialogDismisser {

		// Variable to hold the dialog instance
		AlertDialog mDialog;

		/**
		 * Function to dismiss the dialog
		 */
		public void dismiss() {
			// Throws NullPointerException if called before the owning manager method has assigned
			// the dialog.
			mDialog.dismiss();
		}
	}
}
