package com.fenvidex.codeword;

/**
 * Holds a fixed resource id; PromoAdapter reads it through getDimension.
 */
public final class DimenIds {

    // dimension resource for the minimum promo row height.
    public static final int minHeightRes;

    static {
        minHeightRes = 2131165296;
    }
}
