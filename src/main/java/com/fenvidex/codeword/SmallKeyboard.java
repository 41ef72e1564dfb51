/*
 * Keyboard view whose layout is chosen once in the constructor from the screen orientation and
 * stays until the view is rebuilt. onKey maps keyboard codes to a character plus key code for the
 * listener, and onDraw reads the static CodewordActivity.puzzle, which must be set before the view
 * draws. Only onKey acts on input; the other callbacks are empty.
 */
package com.fenvidex.codeword;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.KeyEvent;

import java.util.List;

/**
 * Soft letter keyboard that forwards key presses to a LetterListener. It crosses out letters
 * that are puzzle letters or already revealed.
 */
public class SmallKeyboard extends KeyboardView implements KeyboardView.OnKeyboardActionListener  {
	/**
	 * The XML constructor passes a null listener, so onKey ignores every press unless keyListener
	 * is assigned later.
	 */
	public SmallKeyboard(Context context, AttributeSet attrs) { this(context, null, attrs); }
	Context context;
	LetterListener keyListener;
	Paint paint;
	GridKeyboard keyboard;
	CharSequence letters = "QWERTYUIOPASDFGHJKLZXCVBNM\b";
	
	public SmallKeyboard(Context context, LetterListener keyListener, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.keyListener = keyListener;
		setBackgroundColor(Color.BLACK);
		this.setOnKeyboardActionListener(this);
		final int orientation = context.getResources().getConfiguration().orientation;
		keyboard = (orientation == Configuration.ORIENTATION_LANDSCAPE) ?
				new GridKeyboard(this.getContext(), XmlIds.keyboardLandscape) :
					new GridKeyboard(this.getContext(), XmlIds.keyboardPortrait);
		setKeyboard(keyboard);
		paint = new Paint();
		paint.setColor(Color.RED);
		// 8 dp converted to pixels, for example 16 px at density 2.0; alpha 80 out of 255 makes
		// the cross translucent.
		int strokeWidth = (int)(8 * getResources().getDisplayMetrics().density);
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAlpha(80);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final List<Keyboard.Key> keys = this.getKeyboard().getKeys();
		for (Keyboard.Key key : keys) {
			// Keys without a label are skipped, and labelled keys are judged by their first
			// character only.
			if (key.label == null) continue;
			char k = key.label.charAt(0);
			if (!CodewordActivity.puzzle.isPuzzleLetter(k) && !CodewordActivity.puzzle.isLetterRevealed(k)) continue;
			// Cross out keys whose letters are already used
			if (findViewById(ViewIds.markerView) != null) {
				canvas.drawLine(key.x + key.width/5, key.y + key.height/5,
						key.x + key.width*8/10, key.y + key.height*9/10, paint);
				canvas.drawLine(key.x + key.width*8/10, key.y + key.height/5,
						key.x + key.width/5, key.y + key.height*9/10, paint);
			} else {
				canvas.drawLine(key.x + key.width/5, key.y + key.height/5,
						key.x + key.width*8/10, key.y + key.height*8/10, paint);
				canvas.drawLine(key.x + key.width*8/10, key.y + key.height/5,
						key.x + key.width/5, key.y + key.height*8/10, paint);
			}
		}
	}

	/**
	 * Empty callbacks required by OnKeyboardActionListener; presses are handled only in onKey.
	 */
	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		if (this.keyListener == null) return;

		// Delete and space pass their KeyEvent code as keyCode. All other keys pass
		// Integer.MIN_VALUE so the listener can tell letters apart.
		int keyCode = primaryCode;
		// Example: a letter key with code 'A' reaches the listener as 'A' with keyCode
		// Integer.MIN_VALUE, while space arrives as KEYCODE_SPACE for both values.
		if (primaryCode == Keyboard.KEYCODE_DELETE) {
			primaryCode = KeyEvent.KEYCODE_DEL;
			keyCode = KeyEvent.KEYCODE_DEL;
		} else if (primaryCode == ' ') {
			primaryCode = KeyEvent.KEYCODE_SPACE;
			keyCode = KeyEvent.KEYCODE_SPACE;
		} else
			keyCode = Integer.MIN_VALUE;
		// The listener must check keyCode, because KEYCODE_DEL cast to char is 'C'.
		this.keyListener.onLetter((char)primaryCode, keyCode);
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeUp() {
	}
}
