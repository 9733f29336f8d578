/*
 * Bitmap helpers, chiefly a blur. applyGaussianBlur renders the drawable into an ARGB bitmap, then
 * gaussianBlur shrinks it, runs a normalised kernel along rows and then columns with blurPass, and
 * scales the result back up. The other helpers fade in, crop to a square or rotate a bitmap.
 */
package org.renbenex.medtracker.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;

import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.util.MTViewUtil;

public class MTImageUtil {

    /**
     * The blur works on a copy scaled down by this factor, then scaled back up.
     */
    protected static final int BLUR_DOWNSCALE = 4;
    protected static final int BLUR_RADIUS = 8;

    public interface BitmapListener {
        void onBitmapListener(Bitmap bitmap);
    }

    /**
     * Blurs the drawable in the background and hands the blurred bitmap (the drawable's size) to
     * the listener on the main thread.
     */
    public static void applyGaussianBlur(Drawable drawable, final BitmapListener listener) {
        // The drawable is rendered on the calling thread before the task starts, so the background
        // work only touches the new bitmap.
        final Bitmap source = drawableToBitmap(drawable);

        new MHAsyncTask<Bitmap>() {
            @Override
            public Bitmap doInBackground() {
                return gaussianBlur(source);
            }

            @Override
            public void onPostExecute(Bitmap result) {
                listener.onBitmapListener(result);
            }
        }.execute();
    }

    /**
     * A drawable that fades in the given one over 300 ms from transparent.
     */
    public static Drawable fadeToDrawable(BitmapDrawable drawable) {
        // Cross-fade also fades out the first layer, a fully transparent colour, while the given
        // drawable fades in.
        TransitionDrawable td = new TransitionDrawable(new Drawable[]{new ColorDrawable(0), drawable});
        td.setCrossFadeEnabled(true);
        td.startTransition(300);
        return td;
    }

    /**
     * The centre square of the bitmap scaled to size x size.
     */
    public static Bitmap resizeToSquare(Bitmap bitmap, int size) {
        return ThumbnailUtils.extractThumbnail(bitmap, size, size);
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        return MTViewUtil.rotateBitMap(bitmap, degrees);
    }

    protected static Bitmap drawableToBitmap(Drawable drawable) {
        // Falls back to the bounds when there is no intrinsic size, and to 1 when the size is
        // still zero, because createBitmap needs sizes above zero. For example, a ColorDrawable
        // with empty bounds becomes 1 x 1.
        int width = Math.max(1, drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : drawable.getBounds().width());
        int height = Math.max(1, drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : drawable.getBounds().height());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new instance from the constant state is drawn so the caller's drawable keeps its own
        // bounds. Without a constant state, the original is drawn and its bounds are changed.
        Drawable copy = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable() : drawable;
        copy.setBounds(0, 0, width, height);
        copy.draw(canvas);
        return bitmap;
    }

    protected static Bitmap gaussianBlur(Bitmap source) {
        // Example: a 400 x 300 source is blurred at 100 x 75, so the 8 pixel radius spreads over
        // about 32 pixels once scaled back up.
        int width = Math.max(1, source.getWidth() / BLUR_DOWNSCALE);
        int height = Math.max(1, source.getHeight() / BLUR_DOWNSCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);

        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);

        float[] kernel = gaussianKernel(BLUR_RADIUS);
        int[] pass = new int[pixels.length];
        // The horizontal pass writes into pass, and the vertical pass writes back into pixels.
        // pixels ends up holding the result, and only one extra buffer is needed.
        blurPass(pixels, pass, width, height, kernel, true);
        blurPass(pass, pixels, width, height, kernel, false);

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
    }

    protected static float[] gaussianKernel(int radius) {
        // For radius 8, sigma is 8 / 3 + 0.5, about 3.17, and the kernel has 17 weights. Dividing
        // by their sum makes the weights add up to 1, so overall brightness is kept.
        float sigma = radius / 3f + 0.5f;
        float[] kernel = new float[2 * radius + 1];
        float sum = 0;
        for (int i = -radius; i <= radius; i++) {
            kernel[i + radius] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + radius];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        return kernel;
    }

    /**
     * One direction of the separable blur; edge pixels are repeated past the border.
     */
    protected static void blurPass(int[] in, int[] out, int width, int height, float[] kernel, boolean horizontal) {
        int radius = kernel.length / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int sx = horizontal ? Math.min(width - 1, Math.max(0, x + k)) : x;
                    int sy = horizontal ? y : Math.min(height - 1, Math.max(0, y + k));
                    int pixel = in[sy * width + sx];
                    float weight = kernel[k + radius];
                    // Each of the four channels is unpacked from the ARGB int and weighted on its
                    // own. Because the weights add up to 1, the sums stay within 0 to 255 before
                    // being packed again.
                    a += ((pixel >>> 24) & 0xff) * weight;
                    r += ((pixel >> 16) & 0xff) * weight;
                    g += ((pixel >> 8) & 0xff) * weight;
                    b += (pixel & 0xff) * weight;
                }
                out[y * width + x] = (Math.round(a) << 24) | (Math.round(r) << 16) | (Math.round(g) << 8) | Math.round(b);
            }
        }
    }
}
