/*
 * Stand-in for svg-android's SVGBuilder (com.larvalabs.svgandroid, served by no registry): reads a
 * plain SVG document from a raw resource or a stream and builds an SVG whose Picture holds the
 * drawing, with optional colour filters for fills and strokes.
 */
package com.larvalabs.svgandroid;

import android.content.res.Resources;
import android.graphics.ColorFilter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Failures come out as IllegalStateException or IllegalArgumentException, whereas svg-android's
 * builder throws its own SVGParseException.
 */
public class SVGBuilder {

    private InputStream mData;
    private ColorFilter mFillColorFilter;
    private ColorFilter mStrokeColorFilter;

    public SVGBuilder readFromResource(Resources resources, int resId) {
        mData = resources.openRawResource(resId);
        return this;
    }

    public SVGBuilder readFromInputStream(InputStream svgData) {
        mData = svgData;
        return this;
    }

    /**
     * Filters fills and strokes alike.
     */
    public SVGBuilder setColorFilter(ColorFilter colorFilter) {
        mFillColorFilter = colorFilter;
        mStrokeColorFilter = colorFilter;
        return this;
    }

    public SVGBuilder setStrokeColorFilter(ColorFilter colorFilter) {
        mStrokeColorFilter = colorFilter;
        return this;
    }

    /**
     * Parses the document and draws it; throws IllegalArgumentException when it cannot be read.
     */
    public SVG build() {
        if (mData == null) {
            throw new IllegalStateException("SVG input not specified");
        }
        try {
            return new SVGParser(mFillColorFilter, mStrokeColorFilter).parse(mData);
        } catch (Exception e) {
            throw new IllegalArgumentException("SVG parse error", e);
        } finally {
            try {
                mData.close();
            } catch (IOException e) {
                // nothing left to read
            }
        }
    }
}
