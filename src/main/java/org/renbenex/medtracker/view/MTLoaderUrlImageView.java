/*
 * Image view with a loading spinner. setURL shows the spinner and asks MTDataLoader for the image
 * bytes, drawing them at once if they are already available. Within this class, setImageDrawable
 * is the one place that hides the spinner, shows the image, notifies the optional listener and
 * requests a new layout. setImageBitmap and empty URLs go through it. setImageWithDensity and the
 * one-argument setURL both end in the two-argument setURL.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.branding.MTBrandUtil;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.image.MTDensityDependentImage;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.loader.MTImageDataSourceListener;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTLoaderUrlImageView extends MTRelativeLayout implements MTUrlImageView {
	private String url;
	private String density;
	private ImageView mImgView;
	private ProgressBar mProgressBar;
	private MTUrlImageViewListener listener;
	
	public MTLoaderUrlImageView (Context context) {
		super(context);
		init();
	}
	
	public MTLoaderUrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void setImageListener(MTUrlImageViewListener listener) {
		this.listener = listener;
	}
	
	private void init() {
		mImgView = (ImageView)findViewById(R.id.iv_img);
		mProgressBar = (ProgressBar)findViewById(R.id.pb_loader);
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.merge_loader_imageview;
	}
	
	@Override
	public void setURL(String url, String density) {
		// The URL and density are stored before loading, so getURL and getDensity report the
		// latest request.
		this.density = density;
		this.url = url;
		// An empty or null URL clears the image and hides the spinner through setImageBitmap.
		if(TextUtils.isEmpty(this.url)) {
			setImageBitmap(null);
		} else {
			// The listener is given this view and the URL. When no bytes come back at once, the
			// spinner stays until an image is set.
			byte[] imageByteData = MTDataLoader.getInstance().getByteData(this.url, new MTImageDataSourceListener(this, this.url));
			mProgressBar.setVisibility(View.VISIBLE);
			mImgView.setVisibility(View.GONE);
			if(imageByteData != null){
				MTViewUtil.setImage(this, imageByteData, this.url);
			}
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		mProgressBar.setVisibility(View.GONE);
		mImgView.setImageDrawable(drawable);
		mImgView.setVisibility(View.VISIBLE);
		if(listener != null) {
			listener.onImageLoaded(drawable);
		}
		this.requestLayout();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// A null bitmap still yields a drawable, so the image slot is shown empty.
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		setImageDrawable(bitmapDrawable);
	}
	

	@Override
	public void setScale(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}

	@Override
	public String getURL() {
		return url;
	}

    @Override
    public void setURL(String url) {
        setURL(url, MTBrandUtil.getDefaultDensity());
    }

    @Override
	public String getDensity() {
		return density;
	}
	
	public void setImageWithDensity(MTDensityDependentImage image){
		MTBrandUtil.MTURLImageDensityTuple imageDensity;
		// A null image is logged, and the current image stays.
		if(image == null){
			MTDebug.log("Null Image on SetImageWithDensity");
			return;
		}
		else{
			imageDensity = image.getActiveImageDensity();
		}
		setURL(imageDensity.mURL, imageDensity.mDensityStr);
	}
}
