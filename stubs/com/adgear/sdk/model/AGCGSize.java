/*
 * Stand-in for the AdGear SDK's spot size (no registry serves the SDK): a width and height in dip.
 */
package com.adgear.sdk.model;

public class AGCGSize {

    public final int width;
    public final int height;

    public AGCGSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
