package com.fenvidex.codeword;

/** Hardcoded resource id */
public final class ResourceIdsA {

    /**
     * Literal id rather than an R reference, so it does not follow regenerated resource numbering.
     */
    public static final int resourceId = 2131820707;
}
