/*
 * Shows a clear icon as the end compound drawable whenever the field holds text, and empties the
 * field when a touch is lifted over that icon's strip at the right edge. The constructor loads the
 * icon and sizes it to one line height. onTextChanged keeps the icon in step with every edit,
 * including the one setText("") makes. onTouchEvent consumes only the lifted touch that lands on
 * the icon and hands every other event to the normal EditText handling.
 */
package com.telrivik.android.utils.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An EditText with a clear button at its end while it holds text; tapping it empties the field.
 */
public class ClearableEditText extends AppCompatEditText {

    private Drawable mClear;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClear = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws a drawable with the bounds it already has, so without this
        // the icon would have empty bounds and not show; the line height keeps it as tall as one
        // line of text.
        mClear.setBounds(0, 0, getLineHeight(), getLineHeight());
        showClear(length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called while the super constructor sets the text, before mClear exists.
        if (mClear != null) {
            showClear(text.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hit test from the right edge: with width 400, right padding 16 and a 48-pixel icon, a
        // lift at x >= 336 clears the field. Down and move events still reach super.
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
                && event.getX() >= getWidth() - getPaddingRight() - mClear.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void showClear(boolean show) {
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right drawable; the other three are passed back unchanged so drawables
        // set elsewhere survive.
        setCompoundDrawables(drawables[0], drawables[1], show ? mClear : null, drawables[3]);
    }
}
