/*
 * Names each drawable through a constant that holds its generated R.drawable id; some field names
 * differ from the file names, such as notificationIcon for ic_notification.
 */
package com.fenvidex.codeword;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {

    public static final int notificationIcon = R.drawable.ic_notification;
    public static final int errorBackground = R.drawable.error_background;
    public static final int iconLocked = R.drawable.icon_locked;
    public static final int iconOpen = R.drawable.icon_open;
    public static final int iconPartial = R.drawable.icon_partial;
    public static final int iconSolved = R.drawable.icon_solved;
    public static final int letterBubble = R.drawable.letter_bubble;
    public static final int successBackground = R.drawable.success_background;
}
