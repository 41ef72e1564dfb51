/*
 * Holds the grid view's zoom values in one mutable object; the constructor sets nine of its eleven
 * fields.
 */
package com.fenvidex.codeword;

import android.graphics.Rect;

/**
 * Zoom and pinch state of the grid view: plain fields that the view reads and writes.
 */
public class ZoomState {

    /**
     * The constructor keeps the passed Rect itself, so later changes to that Rect show here.
     */
    public Rect bounds;
    public int originX;
    public int originY;
    public float anchorX;
    public float anchorY;
    public float dragX;
    public float dragY;
    public boolean pinchActive;
    public float scale;
    /**
     * pinchSpacing and pinchEnded are not set by the constructor and start at 0f and false.
     */
    public float pinchSpacing;
    public boolean pinchEnded;

    public ZoomState(Rect bounds, int originX, int originY, float anchorX, float anchorY, float dragX,
                     float dragY, boolean pinchActive, float scale) {
        this.bounds = bounds;
        this.originX = originX;
        this.originY = originY;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.dragX = dragX;
        this.dragY = dragY;
        this.pinchActive = pinchActive;
        this.scale = scale;
    }
}
