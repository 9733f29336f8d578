/*
 * Stand-in for svg-android's SVG (com.larvalabs.svgandroid, served by no registry): a parsed SVG
 * drawing held on a Picture, handed out as a drawable that scales it to its bounds.
 */
package com.larvalabs.svgandroid;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.PictureDrawable;

public class SVG {

    private final Picture mPicture;

    SVG(Picture picture) {
        mPicture = picture;
    }

    /**
     * A drawable of the picture's size that draws the picture stretched to whatever bounds it gets.
     */
    public PictureDrawable getDrawable() {
        return new PictureDrawable(mPicture) {
            @Override
            public void draw(Canvas canvas) {
                Picture picture = getPicture();
                Rect bounds = getBounds();
                if (picture.getWidth() <= 0 || picture.getHeight() <= 0 || bounds.isEmpty()) {
                    return;
                }
                int count = canvas.save();
                canvas.clipRect(bounds);
                canvas.translate(bounds.left, bounds.top);
                canvas.scale(bounds.width() / (float) picture.getWidth(),
                        bounds.height() / (float) picture.getHeight());
                canvas.drawPicture(picture);
                canvas.restoreToCount(count);
            }
        };
    }
}
