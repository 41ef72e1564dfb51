/*
 * Fixed integer menu resource ids; the base activity inflates menuOptions.
 */
package com.fenvidex.codeword;

public final class MenuResIds
{
    public static final int menuOptions = 0x7f0d0000;
    public static final int menuGame = 0x7f0d0001;
    public static final int menuBackup = 0x7f0d0002;
}
