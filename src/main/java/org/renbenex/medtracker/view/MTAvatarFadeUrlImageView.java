package org.renbenex.medtracker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.branding.MTBrandUtil;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.loader.MTImageDataSourceListener;
import org.renbenex.medtracker.util.MTViewUtil;

public class MTAvatarFadeUrlImageView extends ImageView implements MTUrlImageView{
	
	String url;
	String density;

	public MTAvatarFadeUrlImageView(Context context) {
		super(context);
	}

	public MTAvatarFadeUrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MTAvatarFadeUrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setURL(String url) {
		setURL(url, MTBrandUtil.getDefaultDensity());
	}

	//Checks to see if the url is a valid one
	//If it is, it tries to load the image into a byte array
	//and sets it on this view if it has already been downloaded
	//otherwise the data listener is called when the image is downloaded
	@Override
	public void setURL(String url, String density) {
		// Both values are stored before the empty check, so getURL and getDensity report the
		// latest request even when it shows the placeholder.
		this.url = url;
		this.density = density;

		//EMPTY URL - set to default image
		if(url == null || url.trim().length() == 0 || url.equalsIgnoreCase("null")) {
			setImageResource(R.drawable.ic_account);
			return;
		}

		byte[] data = MTDataLoader.getInstance().getByteData(this.url,  new MTImageDataSourceListener(this, this.url));
		//IMAGE NOT DOWNLOADED AS YET
		if(data == null) {
			setImageResource(R.drawable.ic_account);
		}
		else{ //IMAGE ALREADY DOWNLOADED - LOAD IT
			MTViewUtil.setImage(this, data, this.url);
		}
	}

	public String getURL() {
		return this.url;
	}

	public String getDensity() {
		return this.density;
	}


	/**
	 * Scales equally on both axes, using setScaleX and setScaleY.
	 */
	@SuppressLint("NewApi")
	@Override
	public void setScale(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}


	@Override  
	public void setImageResource(int resourceId) {     
		super.setImageResource(resourceId);
	}

	private MTUrlImageViewListener listener;


	@Override
	public void setImageDrawable(Drawable drawable) {
	    super.setImageDrawable(drawable);

	    // The listener runs after the new drawable is in place. requestLayout follows because the
	    // drawable's size may differ from the previous one.
	    if(listener != null)
	    	listener.onImageLoaded(drawable);
		requestLayout();
	} 
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// Every bitmap set here is turned into a circular avatar first. Resources set with
		// setImageResource bypass this.
		Drawable avatarDrawable = MTViewUtil.makeCircleAvatar(bitmap);
		this.setImageDrawable(avatarDrawable);
	}



	public void setImageListener(MTUrlImageViewListener listener) {
		this.listener = listener;
	}

}
