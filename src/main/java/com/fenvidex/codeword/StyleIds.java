package com.fenvidex.codeword;

/** Hardcoded resource id */
public final class StyleIds {

    /**
     * Literal id rather than an R reference, so it does not follow regenerated resource numbering.
     */
    public static final int purchaseDialogAnimation = 2131820707;
}
