/*
 * Builds a dashboard card from a Builder's texts, icon name and click listeners, and pairs it with
 * a controller chosen for its field. Builder.build asks the factory for a controller by field id,
 * constructs the widget, then hands the widget to the controller with setView. The controller
 * later writes straight into the widget's protected view fields, so init must have looked all of
 * them up. Each time the widget is attached to a window, the controller refreshes the bottom
 * section.
 */
package org.renbenex.medtracker.view.dashboard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTSVGImageView;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTLogMoreDashboardWidget extends MTRelativeLayout
{
	protected ImageView mImageView;
	protected TextView mTitle;
	protected TextView mDescription;
	protected TextView mBottomDesc;
	protected RelativeLayout mMealModuleAction;
	private String fieldId;
	protected TextView mNoAppMsg;

	protected TextView mBottomTitle;
	protected View dataContainer;
	protected TextView mBottomStatusMessage;
	protected TextView mDoneMessage;
	protected MTSVGImageView mCheckImg;

	protected RelativeLayout mBottomLoggingContainer;

	Context mContext;

	/**
	 * Chosen by field id in Builder.build, whose setView call has run before build returns, so
	 * refreshBottom in onAttachedToWindow has a widget to write into.
	 */
	private MTLogMoreWidgetController mController;
	
	/**
	 * Takes the required texts and icon name in its constructor and the optional values through
	 * chained setters that each return this; anything not set stays null.
	 */
	public static class Builder
	{
		public boolean isFirstItem;

		public String fieldId;
		public String title;
		public String imageId;
		public String description;
		public String noAppMsg;
		public String bottomTitle;
		public View.OnClickListener topContainerClickListener;
		public View.OnClickListener bottomContainerClickListener;
				

		public Builder(String fieldId, String title, String imageId, String description)
		{
			this.fieldId = fieldId;
			this.title = title;
			this.imageId = imageId;
			this.description = description;
		}

		public Builder setNoAppMsg(String noAppMsg)
		{
			this.noAppMsg = noAppMsg;
			return this;
		}

		/*
		 * adherence_left_logging_top_text
		 */

		public Builder setBottomTitle(String bottomTitle)
		{
			this.bottomTitle = bottomTitle;
			return this;
		}

		/*
		 * adherence_action_container
		 */

		public Builder setTopContainerOnclickListener(View.OnClickListener topContainerClickListener)
		{
			this.topContainerClickListener = topContainerClickListener;
			return this;
		}

		public Builder setFirstItem(boolean isFirstItem)
		{
			this.isFirstItem = isFirstItem;
			return this;
		}
		
		/*
		 * adherence_bottom_container
		 */

		public Builder setBottomContainerOnClickListener(View.OnClickListener bottomContainerClickListener)
		{
			this.bottomContainerClickListener = bottomContainerClickListener;
			return this;
		}
		
		/**
		 * The controller receives the widget only after the widget's constructor, and therefore
		 * init, has finished.
		 */
		public MTLogMoreDashboardWidget build(Context context)
		{
			MTLogMoreWidgetController controller = MTLogMoreWidgetControllerFactory.getController(fieldId);
			MTLogMoreDashboardWidget actualWidget = new MTLogMoreDashboardWidget(context, this, controller);
			
			controller.setView(actualWidget);
			
			return actualWidget;
		}
	}

	/**
	 * Keeps the field id and controller, then runs init, which reads the builder; the builder
	 * itself is not kept.
	 */
	public MTLogMoreDashboardWidget(Context context, Builder builder, MTLogMoreWidgetController controller)
	{
		super(context);

		mContext = context;
		this.fieldId = builder.fieldId;

		mController = controller;
		
		init(builder);
	}

	@Override
	public int getLayoutResourceId()
	{
		return R.layout.adherence_widget;
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		mController.refreshBottom();
	}

	/**
	 * Every id must resolve in the adherence_widget layout, since each result is used below or
	 * later by the controller.
	 */
	private void init(Builder builder)
	{
		mImageView = (ImageView) findViewById(R.id.adherence_module_icon);
		mTitle = (TextView) findViewById(R.id.adherence_module_title);
		mDescription = (TextView) findViewById(R.id.adherence_module_description);
		mNoAppMsg = (TextView) findViewById(R.id.adherence_no_action_message);
		mMealModuleAction = (RelativeLayout) findViewById(R.id.adherence_action_container);
		mBottomTitle = (TextView) findViewById(R.id.adherence_left_logging_top_text);
		mBottomDesc = (TextView) findViewById(R.id.adherence_left_logging_bottom_text);
		dataContainer=findViewById(R.id.adherence_left_logging_container);
		mBottomStatusMessage=(TextView) findViewById(R.id.adherence_status_message);
		mDoneMessage=(TextView)findViewById(R.id.adherence_done_message);
		mCheckImg=(MTSVGImageView)findViewById(R.id.adherence_check_img);
		mBottomLoggingContainer = (RelativeLayout) findViewById(R.id.adherence_bottom_container);

		// The icon is looked up by name at runtime through MTViewUtil rather than by a fixed
		// resource id.
		mImageView.setImageResource(MTViewUtil.getPNGImageIdByName(builder.imageId));

		mTitle.setText(builder.title);
		mDescription.setText(builder.description);
		// An unset noAppMsg or bottomTitle is null, which TextView shows as empty text.
		mNoAppMsg.setText(builder.noAppMsg);
		
		
		// Listeners the builder never set are passed on as null.
		mMealModuleAction.setOnClickListener(builder.topContainerClickListener);

		mBottomLoggingContainer.setOnClickListener(builder.bottomContainerClickListener);

		mBottomTitle.setText(builder.bottomTitle);
	}
}
