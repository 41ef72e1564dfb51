package com.fenvidex.codeword;

/** Hardcoded resource ids */
public final class ResourceIdsB {

    /**
     * Literal ids rather than R references, so they do not follow regenerated resource numbering.
     */
    public static final int resourceIdFirst = 2131951618;
    public static final int resourceIdSecond = 2131951619;
}
