/*
 * Maps the ten level files, level0 through level9, to their R.raw ids; the number in each field
 * name matches the one in its resource name.
 */
package com.fenvidex.codeword;

/**
 * Raw resource ids of the level files.
 */
public final class RawResourceIds {

    public static final int level0 = R.raw.level0;
    public static final int level1 = R.raw.level1;
    public static final int level2 = R.raw.level2;
    public static final int level3 = R.raw.level3;
    public static final int level4 = R.raw.level4;
    public static final int level5 = R.raw.level5;
    public static final int level6 = R.raw.level6;
    public static final int level7 = R.raw.level7;
    public static final int level8 = R.raw.level8;
    public static final int level9 = R.raw.level9;
}
