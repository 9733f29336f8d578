package org.renbenex.medtracker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.image.MTImageUtil;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

/**
 * A layout that stacks an image, a blurred copy of that image and a
 * mask layer on top of each other.
 */
public class MTBlurredImageView extends MTRelativeLayout {
	
	private ImageView mBlurredImageView;
	private MTFadeUrlImageView mImageView;
	private View mMaskView;
	
	/**
	 * -1 means nothing blurred yet. Otherwise this holds the hashCode of the last drawable sent to
	 * be blurred, so the same drawable is not blurred twice.
	 */
	private int mImageHash = -1;
	
	public MTBlurredImageView(Context context) {
		super(context);
		init(context);
	}

	public MTBlurredImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.merge_blurred_image;
	}

	/**
	 * findViewById expects merge_blurred_image to be inflated already, with all three ids present.
	 */
	private void init(Context context) {
		mImageView = (MTFadeUrlImageView) findViewById(R.id.iv_img);
		mBlurredImageView = (ImageView) findViewById(R.id.iv_blurred_img);
		mMaskView = findViewById(R.id.iv_mask);

		// The blur layer starts fully transparent, so only the sharp image shows until
		// setBlurredAlpha raises it.
		setBlurredAlpha(0.0f);

		// Hardware layers for the three stacked views whose alpha is changed.
		mImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		mBlurredImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		mMaskView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
		mImageView.setImageListener(new MTUrlImageView.MTUrlImageViewListener() {
			
			@Override
			public void onImageLoaded(final Drawable src) {
				// Drawables are compared by hashCode. A ColorDrawable is skipped without updating
				// the stored hash, so the next real image is still blurred.
				int newImgHash = src.hashCode();
				if(mImageHash != newImgHash) {
					if(!(src instanceof ColorDrawable)) {
						mImageHash = newImgHash;
						MTImageUtil.applyGaussianBlur(src, new MTImageUtil.BitmapListener() {
							@Override
							public void onBitmapListener(Bitmap blurredImage) {
								MTDebug.log("BLURRED IMAGE!");
								
								BitmapDrawable blurredDrawable = new BitmapDrawable(blurredImage);
								mBlurredImageView.setImageDrawable(MTImageUtil.fadeToDrawable(blurredDrawable));
							}
						});
					}
				}
			}
		});
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	/**
	 * The higher the alpha for this layer the more the blurring will 
	 * show. Note the the blurring will not have an effect if the mask 
	 * layer's alpha value is 1.0
	 * 
	 * @param alpha
	 */
	public void setBlurredAlpha(float alpha) {
		mBlurredImageView.setAlpha(alpha);
	}
	
	/**
	 * Sets the background resource of the mask layer.
	 * 
	 * @param sourceId
	 */
	public void setMaskResource(int sourceId) {
		mMaskView.setBackgroundResource(sourceId);
	}
	
	/**
	 * The higher the alpha for this layer the more the blurring effect will be
	 * erased.<br><br>
	 * Note the the blurring will not have any effect if the mask 
	 * layer's alpha value is 1.0
	 * 
	 * @param alpha
	 */
	@SuppressLint("InlinedApi")
	public void setMaskAlpha(float alpha) {
		// Example: 0.5 gives 0.425. Any value up to 0.075 gives 0, and 1.0 gives 0.925, so the
		// mask never becomes fully opaque.
		float adjustedAlpha = alpha - 0.075f; // Lower the mask alpha by 0.075, clamped at 0
		mMaskView.setAlpha(adjustedAlpha < 0.0f ? 0.0f : adjustedAlpha);
	}
	
	public void setImageURL(String url) {
		MTDebug.log("SET URL!!!!: "+url);
		mImageView.setURL(url);
	}
}
