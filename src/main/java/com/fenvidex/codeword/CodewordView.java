/*
 * Renders a codeword puzzle grid on a canvas and turns touches, D-pad keys, typed letters and zoom
 * gestures into cursor moves and letter entries on the puzzle that CodewordActivity shares
 * statically. setPuzzleId must run before the first draw or touch, because onDraw and the input
 * handlers all dereference the puzzle it loads. Cell size depends on the view size and the zoom
 * scale, so onSizeChanged and applyZoom both recompute it before onDraw uses it together with
 * scrollX/scrollY. Touch handling works in screen coordinates offset by the view's screen
 * position, while drawing works in view coordinates. Letter entry goes through puzzle.tracker, and
 * a solved check can open completion, rating or purchase dialogs.
 */
package com.fenvidex.codeword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ZoomButtonsController;

/** Draws the codeword grid and handles touch, key and zoom input on it. */
public class CodewordView extends View implements View.OnClickListener, View.OnLongClickListener, ZoomButtonsController.OnZoomListener, LetterListener {
    
    /**
     * Rectangle covering the whole view, rebuilt on every size change and kept in a static field.
     */
    static Rect viewBounds;

    /**
     * Clue text size, derived from the unzoomed cell size so it does not change with zoom.
     */
    public static float clueTextSize;
    private static float letterTextSize;
    /**
     * Static flag that the first onDraw call clears.
     */
    public static boolean firstDrawPending = true;
    /**
     * Static copy of the view's Resources, assigned in the constructor and used for every colour
     * lookup while drawing.
     */
    public static Resources resources;

    /**
     * Background drawable for the magnified letter bubble shown while a finger is down.
     */
    Drawable cellDrawable;
    protected int viewWidth;
    protected int viewHeight;

    CodewordActivity activity;

    /** Geometry */
    int screenY,screenX;
    int statusBarOffset;


    // current zoom settings
    float pinchFocusX,pinchFocusY,touchGridX,touchGridY,lastTouchGridX,lastTouchGridY;
    float minZoom = 1.0f, maxZoom = 3.0f;
    /**
     * Holds the zoom scale, pinch state, touch anchor and drag offsets; scale stays between
     * minZoom and maxZoom.
     */
    ZoomState zoomState = new ZoomState(null,0,0,0.0f,0.0f,0.0f,0.0f,false,1.0f);
    private float scrollStartX, scrollStartY;
    /**
     * Grid origin relative to the view; centred at minimum zoom in portrait, zero otherwise.
     */
    private int gridOffsetX;
    private int gridOffsetY;

    /**
     * Unzoomed cell size in pixels, set as a side effect of computeCellSize.
     */
    public int cellPixelSize;

    Puzzle puzzle;
    /**
     * cellSize is the zoomed cell size in pixels and gridPixelSize is cellSize times puzzle.rows.
     */
    int cellSize, gridPixelSize;

    /**
     * Created only on devices without multitouch, where on-screen zoom buttons replace pinching.
     */
    ZoomButtonsController zoomController;
    /**
     * Pan offsets of the grid; clampScroll keeps them between minScroll (view size minus grid
     * size) and zero.
     */
    int scrollX = 0, scrollY = 0, minScrollX, minScrollY;
    PointF pinchCenter = new PointF();
    
	/**
	 * Cursor position recorded on each finger lift; -99 means no touch has ended yet.
	 */
	int lastSelectedX = -99; int lastSelectedY = -99;
	
    long lastTapTime = 0;
	boolean pinching = false;
	boolean scrolling = false;
	AlertDialog dialog = null;
    private Marker gridListener = null;

	/**
	 * True only while a finger is down on the grid, which is when the letter bubble is drawn.
	 */
	boolean showingSelection = false;
    String selectedLetter = "";
	int selectionIndex = 0;

    private int puzzleId = 0;
    private float numberTextSize;
    /**
     * Letter awaiting confirmation in the overwrite dialog, kept in a field so the dialog's
     * listener can read it later.
     */
    private char pendingChar;
    /**
     * Set by enterHintMode and cleared by the next touch or typed letter; while set, wrong letters
     * are marked as if hints were on.
     */
    private boolean hintMode = false;

    
    /**
     * The context is cast to CodewordActivity, so this view can only be inflated inside that
     * activity.
     */
    public CodewordView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        activity = (CodewordActivity) context;
        this.setFocusable(true);
        resources = getResources();
        cellDrawable = resources.getDrawable(DrawableIds.letterBubble);

        // Zoom buttons are attached only when the device reports no multitouch support.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
            zoomController = new ZoomButtonsController(this);
            zoomController.setOnZoomListener(this);
        }
    }
    
    /**
     * Empty override; visibility changes trigger nothing here.
     */
    @Override
    public void onVisibilityChanged(boolean visible)
    {
    }

    /**
     * Button zoom steps by 1.5 in and by two thirds out, so one step in followed by one step out
     * returns to the same scale unless clamping intervened.
     */
    @Override
    public void onZoom(boolean zoomIn) {
        float factor = zoomIn ? 1.5f : 0.6666667f;
        applyZoom(null, factor);
        postInvalidate();
    }

    
    /**
     * Draws a magnified copy of the touched cell's letter in a bubble two cells wide and two cells
     * tall, placed above the touch point. Example: cellSize 50 gives bubbleSize 100, so the bubble
     * spans from 200 to 100 pixels above the touch.
     */
    private void drawLetterBubble(Canvas canvas, Paint paint, int textHeight)
    {
        int bubbleSize = cellSize * 2;
        int px = (int) (zoomState.anchorX - screenX - bubbleSize / 2);
        int py = (int) (zoomState.anchorY - screenY - bubbleSize * 2);
        int pxx = (int) (zoomState.anchorX - screenX + bubbleSize / 2);
        int pyy = (int) (zoomState.anchorY - screenY - bubbleSize);
        // If the bubble would start above the top edge, it is moved below the touch instead.
        // Example: touch at y 150 with bubbleSize 100 gives py -50, so the bubble is redrawn from
        // y 350 to 450.
        if (py < 0)
        {
            py = (int) (zoomState.anchorY - screenY + bubbleSize * 2);
            pyy = (int) (zoomState.anchorY - screenY + bubbleSize * 3);
        }
        cellDrawable.setBounds(px, py, pxx, pyy);
        cellDrawable.draw(canvas);
        // Letter text is drawn at twice the grid letter size to match the doubled bubble.
        paint.setTextSize(letterTextSize * 2);
        int w = textWidth(paint, selectedLetter);
        paint.setColor(resources.getColor(ColorIds.bubbleColor));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(resources.getColor(ColorIds.bubbleTextColor));
        canvas.drawText(selectedLetter, px + (bubbleSize - w) / 2,
                py + (bubbleSize - textHeight * 2) / 2, paint);
    }

    /**
     * Sums the advance widths of the first two characters, which covers one- and two-digit cell
     * numbers; a one-character string leaves the second slot at its initial zero.
     */
    private int textWidth(Paint paint, String selectedLetter)
    {
        float[] widths=new float[2];
        paint.getTextWidths(selectedLetter, widths);
        return (int) widths[0] + (int) widths[1];
    }

    /**
     * When a touch lands on a blank cell, moves the column index to the neighbour whose side the
     * touch is nearer. Example: cellSize 60 and gridX 130 give x 2 with remainder 10, which is
     * under 20, so x becomes 1. The upper bound comes from the length of puzzle.cipherGrid.
     */
    private int snapCellX(int x, float gridX)
    {
        float snapX = gridX % cellSize;
        if (snapX < cellSize / 3 && x > 0)
        {
            x--;
        }
        else if (snapX > cellSize * 2 / 3 && x < puzzle.cipherGrid.length - 1)
        {
            x++;
        }
        return x;
    }

    /**
     * Row counterpart of snapCellX: the first third of a cell moves up one row, the last third
     * moves down one, with the same bounds.
     */
    private int snapCellY(int y, float gridY)
    {
        float snapY = gridY % cellSize;
        if (snapY < cellSize / 3 && y > 0)
        {
            y--;
        }
        else if (snapY > cellSize * 2 / 3 && y < puzzle.cipherGrid.length - 1)
        {
            y++;
        }
        return y;
    }

    /**
     * Fills the selected cell inset by one pixel and then strokes two nested rectangles to give it
     * a thicker border; the paint style is restored afterwards so later fills are unaffected.
     */
    private void drawSelectionBox(Canvas canvas, Paint paint)
    {
        paint.setColor(resources.getColor(ColorIds.selectionColor));
        int left = gridOffsetX + scrollX + puzzle.selectedCol * cellSize + 1;
        int top = gridOffsetY + scrollY + puzzle.selectedRow * cellSize + 1;
        int right = left + cellSize - 1;
        int bottom = top + cellSize - 1;
        canvas.drawRect(left + 1, top + 1, right - 1, bottom - 1, paint);
        paint.setColor(resources.getColor(ColorIds.selectionBorderColor));
        Paint.Style saveStyle = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(left - 1, top - 1, right - 0, bottom - 0, paint);
        canvas.drawRect(left, top, right - 1, bottom - 1, paint);
        paint.setStyle(saveStyle);
    }

    /**
     * Adjusts the scroll only along the axis where the selected cell has left the view, putting it
     * half a cell inside the nearer edge. Example: cellSize 60, selectedCol 10 and scrollX -700
     * give -100 on screen, so scrollX becomes -570 and the cell's left edge lands at 30.
     */
    private void keepCursorInView() {
    	/** Make sure cursor is in view */
        if (scrollX + puzzle.selectedCol * cellSize < 0) {
            scrollX = - (puzzle.selectedCol * cellSize) + cellSize / 2;
        }
        if ( scrollX + puzzle.selectedCol * cellSize > viewWidth - cellSize) {
            scrollX = - (puzzle.selectedCol * cellSize) + (viewWidth - cellSize) - cellSize / 2;
        }
        if ( scrollY + puzzle.selectedRow * cellSize < 0) {
            scrollY = - (puzzle.selectedRow * cellSize) + cellSize / 2;
        }
        if ( scrollY + puzzle.selectedRow * cellSize > viewHeight - cellSize) {
            scrollY = - (puzzle.selectedRow * cellSize) + (viewHeight - cellSize) - cellSize / 2;
        }
        clampScroll();

    }

    /**
     * The minimum is applied before the zero maximum, so when the grid is smaller than the view
     * and minScroll is positive, the result is 0 and the grid stays at its offset.
     */
    private void clampScroll() {
        // clamp scroll position.
        if (scrollX < minScrollX) {
            scrollX = minScrollX;
        }
        if (scrollX > 0) {
            scrollX = 0;
        }
        if (scrollY < minScrollY) {
            scrollY = minScrollY;
        }
        if (scrollY > 0) {
            scrollY = 0;
        }
    }

    /**
     * Stores the average of the first two pointer positions; with fewer than two pointers the
     * point is left unchanged.
     */
    private void midpoint(PointF point, MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }
    }

    /**
     * Asks before replacing a letter already entered elsewhere. On Yes the letter is cleared
     * through puzzle.clearLetter, typed at the cursor and checked for a solve; No does nothing.
     */
    private void confirmOverwrite(String msg, char c)
    {
        // Only the most recent letter is kept, so a second call before the first dialog is
        // answered replaces what Yes will type.
        pendingChar = c;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)  {
                puzzle.clearLetter(pendingChar);
                puzzle.tracker.typeLetter(pendingChar);
                if (puzzle.checkSolved())
                {
                    showPuzzleComplete(getContext().getString(StringIds.puzzleSolved));
                }
                postInvalidate();
                CodewordActivity.smallKeyboard.postInvalidate();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)  {
            }
        });
        dialog = builder.create();
        dialog.setMessage(msg);
        dialog.show();
    }

	/**
	 * Unzoomed cell size is the smaller of view width over puzzle.rows and view height over
	 * puzzle.columns; the integer divisions happen before the float conversion. Example: 720 by
	 * 1000 with 13 by 13 cells gives 55 and 76, so cellPixelSize is 55 and a scale of 1.5 returns
	 * 82.
	 */
	protected int computeCellSize()
    {
        // Compute the cell size for this level of zoom:
        float maxCellWidth = viewWidth / puzzle.rows;
        float maxCellHeight = viewHeight / puzzle.columns;
        float minNatural = maxCellWidth < maxCellHeight ? maxCellWidth : maxCellHeight;
        cellPixelSize = (int) minNatural;
        return (int) (minNatural * zoomState.scale);
    }

    /**
     * Maps a touch to a cell and moves the cursor there. The grid origin is recomputed here in
     * screen coordinates, because the touch is also converted to screen coordinates through
     * screenX and screenY.
     */
    private void selectCellAt(MotionEvent event)
    {
        gridPixelSize = puzzle.rows * cellSize;

        int left = getLeft();
        int top = getTop();

        // The same centring rule as onDraw, so hit testing matches where the grid is drawn.
        if (zoomState.scale == minZoom && Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            gridOffsetX = (viewWidth - gridPixelSize) / 2 + screenX;
            gridOffsetY = (viewHeight - gridPixelSize) / 2 + screenY;
        }
        else
        {
            gridOffsetX = 0 + screenX;
            gridOffsetY = 0 + screenY;
        }

        // The touch anchor is kept for the bubble position and as the reference for later drag
        // panning.
        zoomState.anchorX = event.getX() + screenX;
        zoomState.anchorY = event.getY() + screenY;

        // The scroll at touch-down is the base that ACTION_MOVE adds the drag offset to while
        // zoomed.
        scrollStartX = scrollX;
        scrollStartY = scrollY;

        int orientation = getResources().getConfiguration().orientation;

        // Touch position in grid pixels, measured from the grid's top-left corner after undoing
        // scroll and offset.
        touchGridX = (zoomState.anchorX - scrollX) - gridOffsetX;
        touchGridY = (zoomState.anchorY - scrollY) - gridOffsetY;

        float screenX = event.getX() + this.screenX;
        float screenY = event.getY() + this.screenY;

        // A touch outside the drawn grid hides the bubble and leaves the selection where it was.
        if (screenX < scrollX + gridOffsetX + left ||
            screenX > scrollX + gridOffsetX + left + gridPixelSize ||
            screenY < scrollY + gridOffsetY + top ||
            screenY > scrollY + gridOffsetY + top + gridPixelSize) {
            // Out of bounds.
            showingSelection = false;
            this.postInvalidate();
            return;
        } else {
            showingSelection = true;
        }

        // Indices are clamped on both ends, so a touch on the grid's far border still picks the
        // last cell.
        int x = (int) (touchGridX / cellSize);
        if (x >= puzzle.rows) {
            x = puzzle.rows - 1;
        }

        int y = (int) (touchGridY / cellSize);
        if (y >= puzzle.columns) {
            y = puzzle.columns - 1;
        }

        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }


        // A blank cell may snap to a neighbour, and the cursor moves only if the resulting cell is
        // not blank, so it never rests on a blank cell.
        if (puzzle.isBlankCell(x,y))
        {
            x = snapCellX(x, touchGridX);
            y = snapCellY(y, touchGridY);
        }

        // Cursor, selection and tracker are updated together so drawing, key moves and letter
        // entry agree on the current cell.
        if (!puzzle.isBlankCell(x,y))
        {
            puzzle.cursorCol = x;
            puzzle.cursorRow = y;
            puzzle.selectedCol = x;
            puzzle.selectedRow = y;
            puzzle.tracker.setPosition(puzzle.selectedCol, puzzle.selectedRow);
        }
    }

    /**
     * Records the letter shown in the bubble; onDraw skips the bubble when it is "0".
     */
    private void saveSelection() {
        selectedLetter = puzzle.cellText(puzzle.cursorCol, puzzle.cursorRow);
        lastTouchGridX = touchGridX;
        lastTouchGridY = touchGridY;
    }

    public GridCursor getGrid()
    {
    	return puzzle.tracker;
    }
    
    /**
     * Takes the puzzle the activity holds statically, so later changes made through the activity
     * are visible here.
     */
    private void loadPuzzle() {
        puzzle = CodewordActivity.puzzle;
        puzzle.ensureTracker();
        setLongClickable(true);
        setOnLongClickListener(this);
        // A cursor of -1 marks a puzzle with no saved position; cursor, tracker and selection are
        // then seeded from the puzzle's start fields.
        if (puzzle.cursorCol == -1 || puzzle.cursorRow == -1) {
            puzzle.cursorCol = puzzle.startRow;
            puzzle.cursorRow = puzzle.startCol;
            puzzle.tracker.setPosition(puzzle.cursorCol, puzzle.cursorRow);
            puzzle.selectedCol = puzzle.cursorCol;
            puzzle.selectedRow = puzzle.cursorRow;
        }
    }

    /**
     * Counts solved puzzles in the "apprater" preferences while the user has not opted out.
     * Example: the fourth solve stores 4, which exceeds 3, so the rate dialog replaces the
     * completion dialog.
     */
    private void maybePromptRating() {
        SharedPreferences prefs = getContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        int count = prefs.getInt("puzzleSolvedCount", 0);
        boolean dontShow = prefs.getBoolean("dontshowagain", false);
        // After opting out the counter is no longer updated and every solve shows the completion
        // dialog.
        if (!dontShow) {
            Editor editor = prefs.edit();
            count++;
            editor.putInt("puzzleSolvedCount", count);
            editor.apply();
            if (count > 3)
            {
            	RateDialog.showRateDialog(getContext(), editor);
            }
            else
            {
            	showPuzzleComplete(getContext().getString(StringIds.puzzleSolved));
            }
        }
        else
        {
        	showPuzzleComplete(getContext().getString(StringIds.puzzleSolved));
        }
    }

    /**
     * Shows a cancelable dialog with a single OK button.
     */
    private void showMessage(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message)
        .setCancelable(true)
            .setNegativeButton("OK",
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            // The dialog is kept in a field so dismissDialog can close it; each new dialog
            // replaces the previous reference.
            dialog =  builder.create();
        dialog.show();
    }

    /**
     * Offers the next puzzle, or a purchase when findNextIncompletePuzzle returns -2, the value
     * this method treats as having no next puzzle. Premium status is the "passed" flag in
     * "myCustomSharedPrefs".
     */
    private void showPuzzleComplete(String message) {
    	int newPuzzleId = activity.findNextIncompletePuzzle();

        final SharedPreferences preferences = this.getContext().getSharedPreferences("myCustomSharedPrefs", Activity.MODE_PRIVATE);
        boolean isPremium;
        isPremium = preferences.getBoolean("passed", false);
        // With no next puzzle, non-premium lite builds get a purchase message and all others get
        // the all-solved text.
        if (newPuzzleId == -2)
        {
            if (AppConfig.isLite() && !isPremium )
            {
                message = "Congratulations!\nTap to buy the full game, or press Back to play a new pack.";
            }else message = getContext().getString(StringIds.allPuzzlesSolved);
        }
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message).setCancelable(true).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // With no next puzzle, premium users get only the OK button; otherwise the positive button
        // opens the puzzle list at the returned id.
        if (newPuzzleId == -2)
        {
            if (!isPremium )builder.setPositiveButton("Buy all packs", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)  {
                    dialog.cancel();
                    activity.returnShowInApp();
                }
            });
        }
        else
        {
	        builder.setPositiveButton("Next puzzle", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id)  {
	                dialog.cancel();
	                activity.openPuzzleList(newPuzzleId);
	            }
	        });
        }
        dialog =  builder.create();
        dialog.show();
    }


    /**
     * Records the view's position on screen, because touch handling adds it to event coordinates
     * before comparing against the grid.
     */
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	int location[] = new int[2];
    	this.getLocationOnScreen(location);
    	
    	screenY = location[1];
    	screenX = location[0];
    	
    	// The status bar height is measured from the top of the window's visible frame, and is
    	// zero when the status bar is hidden.
    	if (CodewordBaseActivity.showStatusBar)
    	{
    	    Rect rectangle= new Rect();
    	    Window window= ((Activity) getContext()).getWindow();
    	    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
    	    statusBarOffset = rectangle.top;
    	}
    	else
    	{
    	    statusBarOffset = 0;
    	}

    	
        // Amazon devices other than these models need the status bar offset added to the y coordinate
        if (Build.MANUFACTURER.equalsIgnoreCase("Amazon") && !Build.MODEL.equalsIgnoreCase("KFTT") &&
                !Build.MODEL.equalsIgnoreCase("KFOT") &&
                !Build.MODEL.equalsIgnoreCase("KFJWA") &&
                !Build.MODEL.equalsIgnoreCase("KFJWI"))
    	{
    		// For the matching devices the status bar height is added to the screen y so that
    		// touches line up with cells.
    		screenY += statusBarOffset;
    	}

        viewWidth = w;
        viewHeight = h;
        viewBounds = new Rect(0, 0, w, h);
        zoomState.bounds = new Rect(zoomState.originX, zoomState.originY, viewWidth,viewHeight);

        // Cell size and fonts are recomputed at the current zoom scale, so a rotation keeps the
        // zoom level but refits the grid.
        cellSize = computeCellSize();
        setFontSizes(cellSize);

        // In landscape the keyboard is resized to the view height.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // In landscape the keyboard rows are laid out to the view height; the listener then
        // requests one more keyboard layout after the current pass and removes itself, so it runs
        // only once.
        if (isLandscape)
        {
	        CodewordActivity.smallKeyboard.keyboard.layoutRows(viewHeight);
	        // re-layout the keyboard once the current layout pass has finished
	        ViewTreeObserver viewTreeObserver = CodewordActivity.smallKeyboard.getViewTreeObserver();
	        if (viewTreeObserver.isAlive()) {
	            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	                @Override
	                public void onGlobalLayout() {
	                    CodewordActivity.smallKeyboard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	                    CodewordActivity.smallKeyboard.requestLayout();
	                }
	            });
	        }
        }

        super.onSizeChanged(w,h,oldw,oldh);
	}

    /**
     * Number text is half a cell and letter text 80 percent of a cell. Example: cellSize 60 gives
     * 30 and 48. Clue text uses the unzoomed cellPixelSize and is larger when answers are shown as
     * a grid.
     */
    protected void setFontSizes(int cellSize)
    {
        numberTextSize = cellSize * 0.50f;
        letterTextSize = cellSize * 0.80f;
        if (CodewordBaseActivity.answersAsGrid)
        {
            clueTextSize = cellPixelSize * 0.80f;
        }
        else
        {
            clueTextSize = cellPixelSize * 0.55f;
        }
    }

	/**
	 * Draws in layers, each later pass painting over the earlier ones: background, cell
	 * highlights, hint marks, selection box, grid lines, letters or numbers, outer border and the
	 * bubble. It also shows the welcome message once.
	 */
	@Override
    protected void onDraw(Canvas canvas)
    {
		if (firstDrawPending)
		{
			firstDrawPending = false;
		}
		
		// Grid size uses puzzle.rows for both dimensions.
		gridPixelSize = cellSize * puzzle.rows;

		boolean isLandscape = Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // At minimum zoom in portrait the grid is centred in the view; when zoomed or in landscape
        // it starts at the top-left and relies on scrolling.
        if (zoomState.scale == minZoom && !isLandscape) {
            gridOffsetX = (viewWidth - gridPixelSize) / 2;
            gridOffsetY = (viewHeight - gridPixelSize) / 2;
        } else {
            gridOffsetX = 0;
            gridOffsetY = 0;
        } 

        Paint paint = new Paint();
        paint.setAntiAlias(false);

        paint.setColor(resources.getColor(ColorIds.backgroundColor));
        canvas.drawRect(gridOffsetX, gridOffsetY, gridOffsetX + gridPixelSize, gridOffsetY + gridPixelSize, paint);

        paint.setStyle(Paint.Style.FILL);

        // highlight the number matching the currently selected (filled or blank) square, if possible
        String selectedNumber = puzzle.numberGrid[puzzle.selectedCol][puzzle.selectedRow];
        // The outer loop walks screen rows and the inner loop screen columns; gridText is indexed
        // by row times puzzle.columns plus column, while numberGrid and answerGrid are indexed
        // column first.
        for (int i = 0; i < puzzle.columns; i++)
        {
	        for (int j = 0; j < puzzle.rows; j++)
	        {
	            char ch = puzzle.gridText.charAt(i*puzzle.columns + j);
		        int x = gridOffsetX + scrollX + j * cellSize;
		        int y = gridOffsetY + scrollY + i * cellSize;
		        // A '.' in gridText marks a blank square, which is filled with the empty-cell
		        // colour.
		        if (ch  == '.')
		        {
	                paint.setColor(resources.getColor(ColorIds.emptyCellColor));
	                canvas.drawRect(x, y, x + cellSize, y + cellSize, paint);
		        } else if (selectedNumber.equals(puzzle.numberGrid[j][i])) {
                    paint.setColor(resources.getColor(ColorIds.matchedCellColor));
                    canvas.drawRect(gridOffsetX + scrollX + j * cellSize,
                            gridOffsetY + scrollY + i * cellSize,
                            gridOffsetX + scrollX + j * cellSize + cellSize,
                            gridOffsetY + scrollY + i * cellSize + cellSize, paint);
                }
	        }
        }

        paint.setAntiAlias(true);
        paint.setColor(resources.getColor(ColorIds.textColor));
        paint.setTextSize(numberTextSize);
        FontMetrics fontMetrics = paint.getFontMetrics();
        // Font top is negative and bottom positive, so this sum is usually negative and the
        // baseline formulas below add it back. Example: top -40 and bottom 10 give -30, and a
        // 60-pixel cell puts the baseline 45 pixels down.
        int textHeight = (int) (fontMetrics.top + fontMetrics.bottom);
        
        // Draw cell backgrounds 
        boolean selectionDrawn = false;
        for (int y = 0; y < puzzle.columns; y++)
        {
	        for (int x = 0; x < puzzle.rows; x++)
	        {
	            char supposedChar = puzzle.gridText.charAt(y*puzzle.columns + x);
	            char inputChar = puzzle.answerGrid[x][y];
			    // A cell is marked wrong only when hints are on, either globally or through
			    // hintMode, the cell is not blank, a letter has been entered and it differs from
			    // the solution letter in gridText.
			    if (!(CodewordBaseActivity.hintsEnabled || hintMode) || supposedChar == '.' || inputChar == '.' || inputChar == ' ' || supposedChar == inputChar)
			    {
	                paint.setColor(resources.getColor(ColorIds.textColor));
			    }
			    else
			    {
	                int cx = gridOffsetX + scrollX + x*cellSize;
	                int cy = gridOffsetY + scrollY + y*cellSize;
	                int cxx = cx + cellSize;
	                int cyy = cy + cellSize;
	                // A wrong cell under the cursor gets a selection-coloured frame one eighth of
	                // a cell wide. Example: cellSize 64 gives an 8-pixel frame. It counts as the
	                // selection, so the normal box is skipped.
	                if (x == puzzle.cursorCol && y == puzzle.cursorRow){
                        final int inset = cellSize / 8;
	                    // Selected, wrong
	                    paint.setColor(resources.getColor(ColorIds.selectionColor));
	                    canvas.drawRect(cx, cy, cxx, cyy, paint);

		                cx = cx + inset;
		                cy = cy + inset;
		                cxx = cxx - inset;
		                cyy = cyy - inset;
		                
		                paint.setColor(resources.getColor(ColorIds.cellColor));
		                canvas.drawRect(cx, cy, cxx, cyy, paint);
		                selectionDrawn = true;
	                }
			    	else
			    	{
		                // Cell is wrong
		                paint.setColor(resources.getColor(ColorIds.cellColor));
		                canvas.drawRect(cx, cy, cxx, cyy, paint);
			    	}
			    	
			    }
	        }
        }
        
        // The regular selection box is drawn only if the hint pass did not already draw one, and
        // never on a blank cell.
        if (!selectionDrawn)
        {
	        if (!puzzle.isBlankCell(puzzle.cursorCol, puzzle.cursorRow))
	        {
                drawSelectionBox(canvas, paint);
	        }
        }
        
        // Vertical lines
        paint.setColor(resources.getColor(ColorIds.gridLineColor));
        // puzzle.rows + 1 vertical lines so the right-hand edge gets a line too; the horizontal
        // lines follow the same rule.
        for (int x = 0; x < puzzle.rows+1; x++)
        {
	        canvas.drawLine(gridOffsetX + scrollX + x*cellSize,
	                gridOffsetY + scrollY + 0,
	                gridOffsetX + scrollX + x*cellSize,
	                gridOffsetY + scrollY + puzzle.columns*cellSize,
	            paint);
        }

        // Horizontal lines
        for (int y = 0; y < puzzle.columns+1; y++)
        {
	        canvas.drawLine(gridOffsetX + scrollX + 0,
	                gridOffsetY + scrollY + y*cellSize,
	                gridOffsetX + scrollX + puzzle.rows*cellSize,
	                gridOffsetY + scrollY + y*cellSize,
	            paint);
        }

        // Draw letters
        paint.setColor(resources.getColor(ColorIds.clueTextColor));
        for (int y = 0; y < puzzle.columns; y++)
        {
	        for (int x = 0; x < puzzle.rows; x++)
	        {
                char supposedChar = puzzle.gridText.charAt(y*puzzle.columns + x);
                char inputChar = puzzle.answerGrid[x][y];
	        	// A cell holding an entered letter shows the letter; any other cell shows its code
	        	// number instead.
	        	if (inputChar != '.' && inputChar != ' ') {
	                paint.setTextSize(letterTextSize);
	                fontMetrics = paint.getFontMetrics();
	                textHeight = (int)(fontMetrics.top + fontMetrics.bottom);
	    			float[] widths=new float[1];
	    			String asString = "" + inputChar;
	    			paint.getTextWidths(asString, widths);
	    			int textWidth = (int)widths[0];
	    			
	    			// Starter cells use the revealed-letter colour.
	    			if (puzzle.isCellInPuzzle(x, y))
	    			{
	        			paint.setFakeBoldText(true);
	                    paint.setColor(resources.getColor(ColorIds.revealedLetterColor));
	    			}
	    			else
	    			{
	        			paint.setFakeBoldText(true);
                        // Player letters use the wrong-letter colour only under the same hint
                        // conditions as the background pass.
                        paint.setColor(!(CodewordBaseActivity.hintsEnabled || hintMode) || supposedChar == '.' || supposedChar == inputChar ? resources.getColor(ColorIds.letterColor) : resources.getColor(ColorIds.wrongLetterColor));
	    			}
	                // The letter is centred horizontally from its measured width and vertically
	                // from the font's top and bottom.
	                canvas.drawText(asString,
			                gridOffsetX + scrollX + x*cellSize + (cellSize - textWidth)/2,
			                gridOffsetY + scrollY + y*cellSize + (cellSize - textHeight)/2, paint);
	        	}
	        	else
	        	{
	        		paint.setFakeBoldText(false);
	                paint.setColor(resources.getColor(ColorIds.clueTextColor));
	                paint.setTextSize(numberTextSize);
	                fontMetrics = paint.getFontMetrics();
	                textHeight = (int)(fontMetrics.top + fontMetrics.bottom);
	                String text = puzzle.numberGrid[x][y];
	                // A number of "0" is not drawn; other numbers are shifted up and left by a
	                // fifth of a cell.
	                if (!text.equals("0"))
	                {
	        			int textWidth = textWidth(paint, text);
		                canvas.drawText(text,
		                    gridOffsetX + scrollX + x*cellSize + (cellSize - textWidth)/2 - cellSize / 5,
		                    gridOffsetY + scrollY + y*cellSize + (cellSize - textHeight)/2 - cellSize / 5, paint);	                }
	        	}
	        }
        }


        // Draw outer border of grid
        paint.setColor(resources.getColor(ColorIds.borderColor));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(scrollX + gridOffsetX,
                scrollY + gridOffsetY,
                scrollX+gridOffsetX+gridPixelSize,
                scrollY+gridOffsetY+gridPixelSize,
            paint);
        paint.setStyle(Paint.Style.FILL);

        // The bubble appears only while a finger is down on a non-"0" letter and only at minimum
        // zoom with no pinch in progress.
        if (showingSelection && !selectedLetter.equals("0"))
        {
            if (zoomState.scale == minZoom && !zoomState.pinchActive)
            {
                drawLetterBubble(canvas, paint, textHeight);
            }
        }
        
        // The static flag ensures the welcome message is shown once, on the first draw that finds
        // it unset.
        if (!CodewordBaseActivity.welcomePopupShown)
        {
        	showMessage(getContext().getString(StringIds.welcomeMessage));
        	CodewordBaseActivity.welcomePopupShown=true;
        }
    }

    /**
     * Closes the most recent dialog this view created, if any.
     */
    public void dismissDialog() {
    	if (dialog !=  null) dialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = false;

		// Only the first press of Back is forwarded to the activity; auto-repeat events are not
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
            ((CodewordActivity) getContext()).onBackPressed();
			retval = true;
		}
		return retval;
	}

	/**
	 * D-pad keys move the tracker and then copy its position into both selection and cursor,
	 * keeping the grid scrolled so the cell stays visible.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean moving = false;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
            puzzle.tracker.moveLeft();
			moving = true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			puzzle.tracker.moveRight();
			moving = true;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			puzzle.tracker.moveUp();
			moving = true;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			puzzle.tracker.moveDown();
			moving = true;
			break;
		}
		
		if (moving)
		{
			puzzle.selectedCol = puzzle.tracker.getColumn();
			puzzle.selectedRow = puzzle.tracker.getRow();
			puzzle.cursorCol = puzzle.tracker.getColumn();
			puzzle.cursorRow = puzzle.tracker.getRow();
			keepCursorInView();
			this.postInvalidate();
			return true;
		}
		else
		{
			if (event.getAction() ==  KeyEvent.ACTION_UP )
			{
			    // Other keys are translated through the virtual keyboard map's display label;
			    // letters, delete and space go to onLetter.
			    KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
			    char ch = map.getDisplayLabel(event.getKeyCode());
			    if (Character.isLetter(ch) || event.getKeyCode() == KeyEvent.KEYCODE_DEL || event.getKeyCode() == KeyEvent.KEYCODE_SPACE)
			    {
					onLetter(ch, event.getKeyCode());
				    return true;
			    }
			}
			
			// All remaining keys are consumed except Back and Menu, which are left to the system;
			// the D-pad codes in this test cannot occur here because those keys returned earlier.
			return event.getKeyCode() != KeyEvent.KEYCODE_DPAD_UP &&
				   	event.getKeyCode() != KeyEvent.KEYCODE_DPAD_DOWN &&
				   	event.getKeyCode() != KeyEvent.KEYCODE_DPAD_LEFT &&
				   	event.getKeyCode() != KeyEvent.KEYCODE_DPAD_RIGHT &&
				   	event.getKeyCode() != KeyEvent.KEYCODE_BACK &&
			   		event.getKeyCode() !=  KeyEvent.KEYCODE_MENU;

		}
	}

    /**
     * Writes a letter at the tracker position after filtering out blank cells and starter cells.
     */
    @Override
    public void onLetter(char ch, int raw)
    {
    	// The on-screen keyboard is redrawn first so its state follows every key press, including
    	// rejected ones.
    	CodewordActivity.smallKeyboard.postInvalidate();
    	
    	if (puzzle.isBlankCell(puzzle.tracker.getColumn(), puzzle.tracker.getRow()))
		{
	    	// can't fill this cell in.  it's blank because there's nothing there.
    		return;
		}

    	if (puzzle.isCellInPuzzle(puzzle.tracker.getColumn(), puzzle.tracker.getRow()))
		{
	    	// can't fill this cell in because it's one of the starter cells
			showMessage("We filled that cell in for you.");
    		return;
		}

    	// backspace
    	if (raw ==  KeyEvent.KEYCODE_DEL || raw ==  KeyEvent.KEYCODE_SPACE)
    	{
            // Delete and space both write a blank into the cell, and selection is then resynced
            // from the tracker so it follows wherever the tracker ends up.
            puzzle.tracker.typeLetter(' ');
            puzzle.selectedCol = puzzle.tracker.getColumn();
            puzzle.selectedRow = puzzle.tracker.getRow();
            keepCursorInView();
            this.postInvalidate();
            return;
    	}
    	
	    // Input is uppercased so lowercase hardware keys match the puzzle's letters.
	    if (Character.isLetter(ch))	ch = Character.toUpperCase(ch);

	    // Typing a letter ends hint mode, so wrong-letter marks disappear on the next entry.
	    clearHint();
	    // A letter given at the start cannot be typed again; the player is told instead.
	    if (puzzle.isPuzzleLetter(ch))
		{
	    	// the letter was given at the start of the puzzle
			showMessage("We've given you " + ch + " already!");
		}
	    else if (!puzzle.isLetterRevealed(ch))
	    {
            // A new letter is typed through the tracker and each entry is checked for a solve.
            puzzle.tracker.typeLetter(ch);
            if (puzzle.checkSolved())
            {
                maybePromptRating();
            }
            this.postInvalidate();

    	}
	    else
	    {
            // When isLetterRevealed is true, the letter is treated as already entered elsewhere;
            // if the current cell already holds it nothing happens, otherwise the player is asked
            // to confirm.
            char before = puzzle.answerGrid[puzzle.tracker.getColumn()][puzzle.tracker.getRow()];
	        if (before != ch) {
	            // overwrite
	            confirmOverwrite("You've already entered "+ch+".\nReplace?", ch);
	        }
	    }

    }
    
    /**
     * Euclidean distance between the first two pointers, or zero with fewer than two. Example:
     * points (0,0) and (30,40) are 50 apart.
     */
    private float pointerSpacing(MotionEvent event) {
		if (event.getPointerCount() < 2) return 0.0f;
    	float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * Returns false so long presses are not consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        return false;
    }

	/**
	 * Shows the activity's keyboard view.
	 */
	protected void handleSingleTap(MotionEvent event) {
        CodewordActivity.showKeyboardView();
    }

    /**
     * Empty override; taps are handled in onTouchEvent.
     */
    @Override
    public void onClick(View view)
    {	
    }

    /**
     * Any touch ends hint mode first. Down selects a cell, move pans, reselects or pinch-zooms,
     * and up ends the gesture; only down, up and move reach the redraw at the end.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	clearHint();
        long now = System.currentTimeMillis();
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
            {
                // The down time starts a 100 ms window during which move events are ignored.
                lastTapTime = System.currentTimeMillis();
                scrolling = false;
            	selectCellAt(event);
            	saveSelection();
                break;
            }
            case MotionEvent.ACTION_UP:
            {
            	// On devices without multitouch the zoom buttons are shown after each lift.
            	if (zoomController != null) zoomController.setVisible(true);
            	showingSelection = false;
                // Clearing pinchEnded here lets the next gesture's moves through again.
                zoomState.pinchEnded = false;
	            // In landscape, a lift while the keyboard is hidden brings the keyboard back.
	            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                        CodewordActivity.smallKeyboard.getVisibility() == View.GONE) {
	                handleSingleTap(event);
	            }
	            lastSelectedX = puzzle.cursorCol;
	            lastSelectedY = puzzle.cursorRow;
	            scrolling = false;
                break;
            }
            
            // A second finger starts a pinch; the starting spacing is the baseline for the first
            // zoom ratio.
            case MotionEvent.ACTION_POINTER_DOWN: {
            	if (event.getPointerCount() >= 2) {
                    zoomState.pinchActive = true;
                    zoomState.pinchSpacing = pointerSpacing(event);
                    midpoint(pinchCenter, event);
                    pinchFocusX = pinchCenter.x - scrollX;
                    pinchFocusY = pinchCenter.y - scrollY;
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
            	// After one finger of a pinch lifts, the remaining finger's moves are dropped
            	// until the next full lift, so the grid does not jump into a pan.
            	if (zoomState.pinchEnded) return true; // ignore old drag events after the finger has left the screen (after pinch-zoom)

            	// Moves within 100 ms of touch-down are ignored.
            	if (System.currentTimeMillis() - lastTapTime <= 100) return true;
                if (zoomState.pinchActive) {
                    // Pinching
                    midpoint(pinchCenter, event);
                    pinchFocusX = pinchCenter.x - scrollX - gridOffsetX;
                    pinchFocusY = pinchCenter.y - scrollY - gridOffsetY;


                    float newSpacing = pointerSpacing(event);
                    // Spacing is updated after every move, so each ratio is relative to the
                    // previous event. Example: spacing 200 then 220 gives 1.1.
                    float zoom = newSpacing / zoomState.pinchSpacing;
                    // Changes under 1 percent are skipped, and so are steps that would reach
                    // maxZoom; a skipped step still updates the spacing.
                    if ((zoom > 1.01f || zoom < 0.99f) && zoomState.scale * zoom < maxZoom) { // avoid stutters
                        applyZoom(null,zoom);
                        this.postInvalidate();
                    }
                    zoomState.pinchSpacing = newSpacing;
                    return true;
                } else {
                    // Not pinching
                	if (zoomState.scale == minZoom)
                	{
                        // At minimum zoom dragging does not pan; it moves the selection so the
                        // bubble follows the finger.
                        selectCellAt(event);
                        saveSelection();
                    }
                	else
                	{
                		// When zoomed, the grid pans by the finger's offset from the touch-down
                		// anchor, added to the scroll recorded at touch-down.
                		float thisPanX = event.getX() + screenX;
                		float thisPanY = event.getY() + screenY;
                		scrolling = true;
                		zoomState.dragX = thisPanX - zoomState.anchorX;
                		zoomState.dragY = thisPanY - zoomState.anchorY;
                		scrollX = (int) (scrollStartX + zoomState.dragX);
                		scrollY = (int) (scrollStartY + zoomState.dragY);
                		clampScroll();
                	}
                }
            }
        	break;
            // Lifting any pointer ends the pinch and marks it ended, which blocks later moves
            // until the final lift.
            case MotionEvent.ACTION_POINTER_UP: {
                zoomState.pinchEnded = true;
            	zoomState.pinchActive = false;
                return true;
            }
            // Other actions are consumed without a redraw.
            default:
                return true;
        }
        this.postInvalidate();
        return true;
    }

    /**
     * Multiplies the scale by the factor and clamps it to the zoom range. Cell size and fonts are
     * then recomputed and the scroll is recalculated, but the scroll uses the raw factor even when
     * clamping limited the scale.
     */
    protected void applyZoom(MotionEvent event, float zoom) {
        // A factor of 0 drops the scale to 0, which the minZoom clamp turns back into 1;
        // enterHintMode relies on this to reset the zoom.
        zoomState.scale *= zoom;

        if (zoomState.scale > maxZoom)
		{
			zoomState.scale = maxZoom;
		}

        if (zoomState.scale < minZoom)
		{
			zoomState.scale = minZoom;
		}

		cellSize = computeCellSize(); //new cell size after the zoom
		setFontSizes(cellSize);
        
        // While pinching, the scroll is set so the grid point under the pinch centre stays there.
        // Example: centre x 300, focus 200 and factor 1.1 give scrollX 80, which clampScroll then
        // limits to 0.
        if (zoomState.pinchActive)
        {
            scrollX = (int) (pinchCenter.x - pinchFocusX * zoom);
            scrollY = (int) (pinchCenter.y - pinchFocusY * zoom);
        }
        else
        {
        	scrollX = (int) (touchGridX - pinchFocusX * zoom);
        	scrollY = (int) (touchGridY - pinchFocusY * zoom);
        }
        int gridViewWidth = viewWidth;
        int gridViewHeight = viewHeight;
        
        // The grid may scroll until its far edge meets the view edge. Example: a 720-pixel view
        // with 13 cells of 82 pixels gives minScrollX -346.
        minScrollX = gridViewWidth - puzzle.rows * cellSize;
        minScrollY = gridViewHeight - puzzle.columns * cellSize;
        clampScroll();
    }

	/**
	 * Only redraws when hint mode was actually on.
	 */
	public void clearHint() {
		if (hintMode)
		{
			hintMode = false;
			postInvalidate();
		}
	}

	/**
	 * Stores the listener without registering it anywhere.
	 */
	public void setGridListener(Marker gridListener) {
		this.gridListener = gridListener;
	}

	/**
	 * Loads the activity's current puzzle; this must happen before the first draw or touch.
	 */
	public void setPuzzleId(int puzzleId) {
		this.puzzleId = puzzleId;
		loadPuzzle();
	}

	/**
	 * Resets to minimum zoom through a zero factor and redraws with wrong letters marked until the
	 * next touch or letter.
	 */
	public void enterHintMode() {
		applyZoom(null, 0.0f);	
		hintMode = true;
		this.postInvalidate();
	}

	/**
	 * Copies the cursor into the selection on the activity's shared puzzle, so the highlight
	 * follows the cursor again.
	 */
	public void resetSelection() {
		CodewordActivity.puzzle.selectedCol = CodewordActivity.puzzle.cursorCol;
		CodewordActivity.puzzle.selectedRow = CodewordActivity.puzzle.cursorRow;
		
	}
}
