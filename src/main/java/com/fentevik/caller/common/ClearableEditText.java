/*
 * Extends the platform text field so that a clear icon sits in the left or right compound-drawable
 * slot while the field has focus and holds text. Tapping that slot empties the field and notifies
 * an optional listener. The icon is whatever drawable already occupies the chosen slot, or a
 * built-in backspace icon when the slot is empty, and it is re-read whenever the compound
 * drawables are replaced. Visibility is not kept as a separate flag: it is simply whether the
 * chosen slot currently holds a drawable, and focus and text changes swap that slot's contents.
 */
package com.fentevik.caller.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fentevik.caller.R;

/**
 * A simple {@link android.widget.EditText} that displays a 'clear' button when the user inputs
 * something. The button is placed on the right hand side by default
 * <p/>
 * You can use this in Code or in xml like you would a normal EditText. When you have added it
 * you can use {@link #setOnClearedListener(Listener)} to handle when the user has clicked
 * the clear button of the field
 */
@SuppressLint("AppCompatCustomView")
public class ClearableEditText extends EditText {

	private Location loc;
	private Drawable clearIcon;
	private Listener listener;

	public enum Location {
		/**
		 * The numbers index the array from getCompoundDrawables, which is ordered left, top,
		 * right, bottom.
		 */
		LEFT (0), RIGHT (2);
		final int idx;
		Location(int idx) { this.idx = idx; }
	};

	public ClearableEditText(Context context) {
		super(context);
		loc = Location.RIGHT;
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		loc = Location.RIGHT;
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loc = Location.RIGHT;
		init();
	}

	public void setOnClearedListener(Listener listener) {
		this.listener = listener;
	}

	public void setIconLocation(Location loc) {
		this.loc = loc;
		initIcon();
	}

	/**
	 * On touch listener to know when the user has clicked on the Clear button of the field
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		if (getDisplayedDrawable() != null) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// The hit area runs from the view's edge across the padding to the icon's far side.
			// For example, with width 500, right padding 10 and icon width 48, RIGHT covers x from
			// 442 to 500.
			int left = (loc == Location.LEFT) ? 0 : getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth();
			int right = (loc == Location.LEFT) ? getPaddingLeft() + clearIcon.getIntrinsicWidth() : getWidth();

			// The vertical check only requires the touch to lie within the view's own height.
			boolean tappedX = x >= left && x <= right && y >= 0 && y <= (getBottom() - getTop());
			if (tappedX) {
				// Every event inside the icon area is consumed so the field does not react to it
				// as a normal touch, but the text is cleared only on release.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setText("");
					if (listener != null) {
						listener.didClearText();
					}
				}
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * Override the focus change listener to remove the clear button when the user is not editing
	 * The text field
	 */
	@Override
	public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Gaining focus shows the icon only when text is present, and losing focus always hides
		// it.
		if (focused) {
			setClearIconVisible(isNotEmpty(getText()));
		} else {
			setClearIconVisible(false);
		}
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	/**
	 * Override the text change listener to show or hide the clear button on the field when the user inputs text
	 * i.e. When there is no text, no button. When there is text, display the button
	 */
	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// Text changes made while unfocused, such as setText from code, leave the icon as it was.
		if (isFocused()) {
			setClearIconVisible(isNotEmpty(text));
		}

	}

	/**
	 * Override setCompoundDrawables to re-read the clear icon whenever the drawables change
	 */
	@Override
	public void setCompoundDrawables(Drawable left, Drawable top,
	                                 Drawable right, Drawable bottom) {
		// clearIcon is re-read after the slots change, so a drawable supplied from a layout or
		// code for the chosen slot becomes the clear icon.
		super.setCompoundDrawables(left, top, right, bottom);
		initIcon();
	}

	// initialization methods


	private void init() {
		// Constructors assign loc before calling this because both steps index the drawable array
		// by it. Hiding the icon afterwards empties the chosen slot only after its drawable has
		// been captured as clearIcon.
		initIcon();
		setClearIconVisible(false);
	}

	private void initIcon() {
		clearIcon = null;

		// The guard matters when this runs before a constructor has assigned loc; in that case the
		// default icon is used.
		if (loc != null)
			clearIcon = getCompoundDrawables()[loc.idx];

		if (clearIcon == null) {
			//if the programmer didn't add the clear icon, we will
			clearIcon = getResources().getDrawable(R.drawable.ic_backspace);
		}
		// Explicit bounds are needed because setCompoundDrawables draws each drawable using the
		// bounds it already has.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

		// Raises the minimum height so the icon and vertical padding always fit. For example,
		// padding of 8 top and bottom with a 24-pixel icon gives 40.
		int minHeight = getPaddingTop() + clearIcon.getIntrinsicHeight() + getPaddingBottom();
		if (getSuggestedMinimumHeight() < minHeight)
			setMinimumHeight(minHeight);
	}

	private Drawable getDisplayedDrawable() {
		// Null exactly when the chosen slot is empty, which is how the icon counts as hidden.
		return (loc != null) ? getCompoundDrawables()[loc.idx] : null;
	}

	protected void setClearIconVisible(boolean visible) {
		final Drawable[] compoundDrawables = getCompoundDrawables();

		// only need to set compound drawables if visibility changes
		final boolean isIconVisible = getDisplayedDrawable() != null;
		// Skipping when nothing changes avoids reassigning drawables on every keystroke.
		if (visible != isIconVisible) {
			final Drawable drawable = visible ?  clearIcon : null;
			// Only the chosen slot changes, and the other three keep their drawables. Calling
			// super skips the override, so clearIcon is not re-read from a slot that is being
			// emptied, which would replace a custom icon with the default.
			super.setCompoundDrawables(
					loc == Location.LEFT ? drawable : compoundDrawables[0],
					compoundDrawables[1],
					loc == Location.RIGHT ? drawable : compoundDrawables[2],
					compoundDrawables[3]);
		}
	}

	protected boolean isNotEmpty(CharSequence text) {
		return !isEmpty(text);
	}

	protected boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	/**
	 * Interface to notify the listener listening for clear events
	 */
	public interface Listener {
		public void didClearText();
	}
}
