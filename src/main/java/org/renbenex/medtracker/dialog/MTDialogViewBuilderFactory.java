package org.renbenex.medtracker.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.adapter.MTDialogButtonsListAdapter;
import org.renbenex.medtracker.adapter.MTDialogContentListAdapter;
import org.renbenex.medtracker.view.dialog.MTDialogButtonView;
import org.renbenex.medtracker.view.dialog.MTDialogPrimaryButtonView;
import org.renbenex.medtracker.view.dialog.MTDialogSecondaryButtonView;
import org.renbenex.medtracker.view.image.MTComboPNGSVGImageView;

/**
 * A Factory class for constructing the view for the dialogs.
 */
public class MTDialogViewBuilderFactory {

	/**
	 * Return a view based on the elements of the standard dialog box. This will
	 * show the header, content and buttons for the dialog.
	 */
	public static View getViewForStandardHeaderTextButton(Activity activity,
			MTDialogHeader header, List<MTDialogContentText> dialogContents,
			List<MTDialogButton> dialogButtons, String footerText, MTDialogManager.MTDialogDismisser dismiser) {

		// Instantiate the Layout Inflater
		LayoutInflater inflater = activity.getLayoutInflater();

		// Get the view through an inflater
		View view = inflater.inflate(R.layout.dialog_header_texts_buttons, null);

		// Configure header with values
		LinearLayout headerContainer = (LinearLayout) view
				.findViewById(R.id.dialog_header_container);
		// The header must be non-null, as must its image position, because equals is called on it
		// below.
		headerContainer.setBackgroundColor( header.getBackgroundColor());

		// Populate the header components.
		TextView tvTopTitle = (TextView) view
				.findViewById(R.id.dialog_title_top);
		TextView tvBottomTitle = (TextView) view
				.findViewById(R.id.dialog_title_bottom);

		if (header.getImagePosition().equals(
				MTDialogHeader.ImagePosition.TITLE_ABOVE_ICON)) {
			tvTopTitle.setText(header.getTitle());
			tvTopTitle.setTextColor(header.getTitleColor());
			// Height 0 is needed because INVISIBLE alone would still reserve the view's space.
			tvBottomTitle.setHeight(0);
			tvBottomTitle.setVisibility(View.INVISIBLE);
		} else {
			tvBottomTitle.setText(header.getTitle());
			tvBottomTitle.setTextColor(header.getTitleColor());
			tvTopTitle.setVisibility(View.GONE); // Setting this to GONE so there is
												// no touch reaction

		}

		MTDialogIconInfo iconInfo = header.getIconInfo();
		MTComboPNGSVGImageView iconView = (MTComboPNGSVGImageView) view
				.findViewById(R.id.dialog_icon);
		// The icon info is handed over as is, and may mix a remote image with a resource ID.
		iconView.setData(iconInfo);

		// Configure content with values.
		ListView contentList = (ListView) view
				.findViewById(R.id.dialog_content_list);
		MTDialogContentListAdapter adapter = new MTDialogContentListAdapter(
				activity, dialogContents);
		contentList.setAdapter(adapter);

		// Configure buttons
		MTDialogButton btn = dialogButtons.get(0);
		// dialogButtons must not be empty, because get(0) throws IndexOutOfBoundsException. Only
		// the first button decides whether the separator is shown.
		if (btn.getButtonType().equals(MTDialogButton.MButtonType.PRIMARY)) {
			// Set the line separator to be gone if the first button is a
			// primary button
			View line = view.findViewById(R.id.line_separator_for_buttons);
			line.setVisibility(View.GONE);
		}

		ListView buttonList = (ListView) view
				.findViewById(R.id.dialog_button_list);
		final MTDialogButtonsListAdapter buttonAdapter = 
				new MTDialogButtonsListAdapter(activity, dialogButtons, dismiser);
		buttonList.setAdapter(buttonAdapter);

		// Configure footer
		if (footerText != null) {
			// The footer is only set when text is given, so an empty string still replaces the
			// layout's text.
			TextView mFooter = (TextView) view
					.findViewById(R.id.dialog_footer_text);
			mFooter.setText(footerText);
		}
		return view;
	}

	/**
	 * Return the right view for the button based on the button type.
	 * 
	 * @param type
	 *            The type of the button.
	 * @param text
	 *            The text of the button.
	 * @param action
	 *            The action of the button.
	 * @param ctx
	 *            The context of the button - this is so that we can pass in the
	 *            right context.
	 */
	public static View getDialogButtonView(Context ctx, MTDialogButton.MButtonType type,
			String text, View.OnClickListener action,
			MTDialogManager.MTDialogDismisser dismisser) {

		MTDialogButtonView v;
		// A null type throws NullPointerException, and any non-PRIMARY type gets the secondary
		// view.
		if (type.equals(MTDialogButton.MButtonType.PRIMARY)) {
			MTDialogPrimaryButtonView primaryView = new MTDialogPrimaryButtonView(ctx);
			v = primaryView;
			primaryView.setData(text, action, dismisser);
		} else {
			MTDialogSecondaryButtonView secondaryView = new MTDialogSecondaryButtonView(ctx);
			secondaryView.setData(text, action, dismisser);
			v = secondaryView;
		}
		return v;
	}

	/**
	 * Return a view based on the elements of the standard dialog box. This will
	 * show the header, content and buttons for the dialog.
	 */
	public static View getViewForAbnormalBGEntries(Activity context,
			MTDialogHeader mDialogHeader, String belowEntries,
			String aboveEntries, List<MTDialogContentText> content,
			List<MTDialogButton> buttonsList, MTDialogManager.MTDialogDismisser dismiser) {
		// Instantiate the Layout Inflater
		LayoutInflater inflater = context.getLayoutInflater();

		// Get the view through an inflater
		View view = inflater.inflate(R.layout.dialog_abnormal_glucose_stat,
				null);
		
		// Configure header with values
		LinearLayout headerContainer = (LinearLayout) view
				.findViewById(R.id.dialog_header_container);
		headerContainer.setBackgroundColor(mDialogHeader.getBackgroundColor());

		// Populate the header components.
		TextView tvTopTitle = (TextView) view
				.findViewById(R.id.dialog_title_top);
		TextView tvBottomTitle = (TextView) view
				.findViewById(R.id.dialog_title_bottom);

		// The same title handling as the standard dialog, so a null image position throws here
		// too.
		if (mDialogHeader.getImagePosition().equals(
				MTDialogHeader.ImagePosition.TITLE_ABOVE_ICON)) {
			tvTopTitle.setText(mDialogHeader.getTitle());
			tvTopTitle.setTextColor(mDialogHeader.getTitleColor());
			tvBottomTitle.setHeight(0);
			tvBottomTitle.setVisibility(View.INVISIBLE);
		} else {
			tvBottomTitle.setText(mDialogHeader.getTitle());
			tvBottomTitle.setTextColor(mDialogHeader.getTitleColor());
			tvTopTitle.setVisibility(View.GONE); // Setting this to GONE so there is
												// no touch reaction

		}

		MTDialogIconInfo iconInfo = mDialogHeader.getIconInfo();
		MTComboPNGSVGImageView iconView = (MTComboPNGSVGImageView) view
				.findViewById(R.id.dialog_icon);
		iconView.setData(iconInfo);

		/**
		 * Populate the above and below BG entries descriptions.
		 */

		TextView mBelowEntriesView = (TextView) view
				.findViewById(R.id.entries_below_desc_tv);
		// Both texts are set unconditionally. Null shows as empty text.
		mBelowEntriesView.setText(belowEntries);

		TextView mAboveEntriesView = (TextView) view
				.findViewById(R.id.entries_above_desc_tv);
		mAboveEntriesView.setText(aboveEntries);

		// Configure content with values.
		ListView contentList = (ListView) view
				.findViewById(R.id.dialog_content_list);
		MTDialogContentListAdapter adapter = new MTDialogContentListAdapter(
				context, content);
		contentList.setAdapter(adapter);

		// Configure buttons
		ListView buttonList = (ListView) view
				.findViewById(R.id.dialog_button_list);
		// This layout's separator is not adjusted by button type, unlike the standard dialog.
		final MTDialogButtonsListAdapter buttonAdapter = new MTDialogButtonsListAdapter(
				context, buttonsList, dismiser);
		buttonList.setAdapter(buttonAdapter);

		return view;
	}

	/**
	 * Return a view based on the elements of the standard dialog box. This will
	 * show the header, content and buttons for the dialog.
	 */
	public static View getViewForCustomDotHeaderDialog(Activity activity,
			MTDialogHeader header, CustomColorDot mColor, String biggerTextHeader,
			String smallerTextHeader, List<MTDialogContentText> content,
			List<MTDialogButton> buttonsList, MTDialogManager.MTDialogDismisser dismiser) {

		// Instantiate the Layout Inflater
		LayoutInflater inflater = activity.getLayoutInflater();

		// Get the view through an inflater
		View view = inflater.inflate(R.layout.dialog_custom_dot, null);

		// Configure header with values
		LinearLayout headerContainer = (LinearLayout) view
				.findViewById(R.id.dialog_header_container);
		headerContainer.setBackgroundColor(header.getBackgroundColor());

		// Populate the header components.
		TextView tvTopTitle = (TextView) view
				.findViewById(R.id.dialog_title_top);
		TextView tvBottomTitle = (TextView) view
				.findViewById(R.id.dialog_title_bottom);

		if (header.getImagePosition().equals(
				MTDialogHeader.ImagePosition.TITLE_ABOVE_ICON)) {
			tvTopTitle.setText(header.getTitle());
			tvTopTitle.setTextColor(header.getTitleColor());
			tvBottomTitle.setHeight(0);
			tvBottomTitle.setVisibility(View.INVISIBLE);
		} else {
			tvBottomTitle.setText(header.getTitle());
			tvBottomTitle.setTextColor(header.getTitleColor());
			tvTopTitle.setVisibility(View.GONE); // Setting this to GONE so there is
												// no touch reaction

		}

		MTDialogIconInfo iconInfo = header.getIconInfo();
		MTComboPNGSVGImageView iconView = (MTComboPNGSVGImageView) view
				.findViewById(R.id.dialog_icon);
		iconView.setData(iconInfo);

		// The row is hidden only when all three are null. Empty strings count as present, so the
		// row stays and keeps its layout defaults.
		if (mColor == null && smallerTextHeader == null
				&& biggerTextHeader == null) {
			// If they are all null, then hide the linear layout of the header
			LinearLayout mHeaderDotContainer = (LinearLayout) view
					.findViewById(R.id.dot_header_container);
			mHeaderDotContainer.setVisibility(View.GONE);
		} else {
			// Configure custom color dot
			View mColorDot = view.findViewById(R.id.color_dot);
			// equals is called on the constant, so a null mColor reaches the last branch instead
			// of throwing.
			if (CustomColorDot.GREENDOT.equals(mColor)) {
				mColorDot.setBackgroundResource(R.drawable.green_dot);
			} else if (CustomColorDot.REDDOT.equals(mColor)) {
				mColorDot.setBackgroundResource(R.drawable.red_dot);
			} else if (CustomColorDot.ORANGEDOT.equals(mColor)) {
				mColorDot.setBackgroundResource(R.drawable.orange_dot);
			} else if (CustomColorDot.BLUEDOT.equals(mColor)) {
				mColorDot.setBackgroundResource(R.drawable.blue_dot);
			} else {
				// A null dot with non-null text hides just the dot and keeps the texts.
				mColorDot.setVisibility(View.GONE);
			}

			// Check if the biggerTextHeader is empty before adding it as a header
			if (!TextUtils.isEmpty(biggerTextHeader)) {
				TextView mBiggerTextHeader = (TextView) view
						.findViewById(R.id.custom_bigger_text);
				mBiggerTextHeader.setText(biggerTextHeader);
			}

			// Check if the smallerTextHeader is empty before adding
			if (!TextUtils.isEmpty(smallerTextHeader)) {
				TextView mSmallerTextHeader = (TextView) view
						.findViewById(R.id.custom_smaller_text);
				mSmallerTextHeader.setText(smallerTextHeader);
			}
		}

		// Configure content with values.
		ListView contentList = (ListView) view
				.findViewById(R.id.dialog_content_list);
		MTDialogContentListAdapter adapter = new MTDialogContentListAdapter(
				activity, content);
		contentList.setAdapter(adapter);

		// Configure buttons
		ListView buttonList = (ListView) view
				.findViewById(R.id.dialog_button_list);
		final MTDialogButtonsListAdapter buttonAdapter = new MTDialogButtonsListAdapter(
				activity, buttonsList, dismiser);
		buttonList.setAdapter(buttonAdapter);

		return view;
	}

	/**
	 * Each value maps to its own dot drawable. A null value hides the dot.
	 */
	public static enum CustomColorDot {
		ORANGEDOT, REDDOT, GREENDOT, BLUEDOT
	}

}
