/*
 * EditText with a clear icon in the end drawable slot, a search callback on Enter, and
 * hint-centered drawing. The clear icon shows only while the field has focus and holds text, and
 * tapping it empties the field. While iconCentered is false, onDraw shifts the canvas so the icon
 * and the hint sit centered. onFocusChange sets that flag to the focus state when the text is
 * empty and the last key was not Enter, so an empty unfocused field is drawn centered. The view is
 * its own focus, key and text listener, and outside focus listeners are chained after it rather
 * than replacing it.
 */
package com.ixrirel.judicialcontacts.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixrirel.judicialcontacts.R;

import app.resources.AttrSets;

public class IconCenterEditText extends EditText
        implements View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {

    private static final String LOG_TAG = IconCenterEditText.class.getSimpleName();

    /**
     * When false, onDraw recenters the drawables. It starts from the first styled attribute and is
     * later set by onFocusChange.
     */
    private boolean iconCentered = false;
    /**
     * Kept here because setClearIconVisible removes the icon from the end slot; this reference is
     * what puts it back.
     */
    private Drawable clearIcon;
    /**
     * Set through the public setOnFocusChangeListener and called after this view's own focus
     * handling.
     */
    private OnFocusChangeListener focusChangeListener;
    /**
     * Lets onTextChanged toggle the icon only while the field has focus.
     */
    private boolean focused;

    public IconCenterEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public IconCenterEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, R.style.StyleEditText);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int res) {
        // Reads index 0 of the attribute set as the flag, defaulting to false. The TypedArray is
        // recycled right after reading because it is pooled.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrSets.iconCenterEditText, defStyle, res);
        iconCentered = a.getBoolean(0, false);
        a.recycle();

        // setCompoundDrawables uses each drawable's existing bounds, so the icon is given its
        // intrinsic size here to keep that size when setClearIconVisible puts it back.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon != null) {
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        }
        setClearIconVisible(false);
        // super is used because this class's own setOnFocusChangeListener only stores an outside
        // listener.
        super.setOnFocusChangeListener(this);
        setOnKeyListener(this);
        addTextChangedListener(this);
    }

    /**
     * Set by onKey on every key event. While it is true, focus changes leave iconCentered alone,
     * so a field submitted with Enter is not recentered.
     */
    private boolean enterPressed = false;

    public void onFocusChange(View view, boolean hasFocus) {
        Log.d(LOG_TAG, "onFocusChange execute");
        if (!enterPressed && TextUtils.isEmpty(getText().toString())) {
            this.iconCentered = hasFocus;
        }
        focused = hasFocus;
        // The icon appears only when focus arrives with text present, and it is hidden whenever
        // focus is lost.
        setClearIconVisible(hasFocus && getText().length() > 0);
        if (focusChangeListener != null) focusChangeListener.onFocusChange(view, hasFocus);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter arrives as a down and an up event. The keyboard is hidden on both, but
        // onSearchClick runs only on ACTION_UP, so it fires once per press. Returning false lets
        // the EditText still handle the key.
        enterPressed = keyCode == KeyEvent.KEYCODE_ENTER;
        if (enterPressed && searchClickListener != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                searchClickListener.onSearchClick(v);
            }

        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Edits made while unfocused, such as setText from code, do not show the icon.
        if (focused) setClearIconVisible(charSequence.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both checks test the end slot, which is non-null only while the clear icon is showing.
        // The hit area covers the icon plus its drawable padding: with width 400, paddingRight 10
        // and totalPaddingRight 58, x must lie between 342 and 390. The down event is consumed so
        // the rest of the gesture is delivered to this method.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCompoundDrawables()[2] != null) {

                boolean tappedX = event.getX() > (getWidth() - getTotalPaddingRight()) &&
                        event.getX() < (getWidth() - getPaddingRight());
                if (tappedX) {
                    return true;
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                boolean tappedX = event.getX() > (getWidth() - getTotalPaddingRight()) &&
                        event.getX() < (getWidth() - getPaddingRight());
                if (tappedX) {
                    this.setText("");
                    setClearIconVisible(false);
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Swaps only the end slot, leaving the start, top and bottom drawables as they are.
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable x = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                x, getCompoundDrawables()[3]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The translation applied by centerDrawable stays in effect for super.onDraw, so text,
        // hint and drawables all move together.
        if (!iconCentered) {
            Drawable[] drawables = this.getCompoundDrawables();
            Drawable startDrawable = drawables[0];
            Drawable endDrawable = drawables[2];
            centerDrawable(startDrawable, canvas);
            centerDrawable(endDrawable, canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * Centers the drawable and the hint as one block, measured as the hint's text width plus the
     * drawable's intrinsic width plus the compound padding.
     */
    public void centerDrawable(Drawable drawable, Canvas canvas) {
        if (drawable == null) {
            return;
        }
        // compute the total width
        String text = getHint().toString();// 获取hint 的内容
        float textWidth = getPaint().measureText(text);
        float translation;
        int padding = getCompoundDrawablePadding();// 图标到文本的padding
        float totalWidth = textWidth + drawable.getIntrinsicWidth() + padding;
        if (drawable == getCompoundDrawables()[0]) {// 开始
            // Start drawable: the shift is half the space left after the block and both paddings.
            // Width 300, block 100 and paddings of 10 and 10 give (300-100-10-10)/2 = 90.
            translation = ((getWidth() - totalWidth - getPaddingLeft()) - getPaddingRight()) / 2.0f;
        } else {// 结束
            // End drawable: the right padding is widened first so the text ends where the block
            // would, then the shift is half the space left after the block and the left padding.
            setPadding(getPaddingLeft(), getPaddingTop(), (int) (getWidth() - totalWidth - getPaddingLeft()), getPaddingBottom());
            translation = ((getWidth() - totalWidth) - getPaddingLeft()) / 2.0f;
        }
        canvas.translate(translation, 0);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        focusChangeListener = l;
    }

    private OnSearchClickListener searchClickListener;

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.searchClickListener = listener;
    }

    public interface OnSearchClickListener {
        void onSearchClick(View v);
    }

}
