/*
 * Horizontal LinearLayout that wraps an EditText and lays a small clear button over a margin kept
 * free at its right edge. The two-argument constructor first reads android: attributes into
 * fields, and only then does initParams build the EditText from those fields and add the button,
 * so the order matters. The inner EditText's listeners forward to the one watcher, focus listener
 * and editor-action listener stored by this view's setters. They also keep the clear button
 * visible only while the field has focus and text. When the IME action is "next", a maximum length
 * is set and a next field is linked, typing up to that length moves focus to the next field.
 */
package cn.nortedex.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.common.util.DisplayUtil;

import java.lang.reflect.Field;

public class CleanAbleEditText extends LinearLayout {

    private static final String NAME_SPACE = "http://schemas.android.com/apk/res/android";

    protected TextWatcher textWatcher;
    protected TextView.OnEditorActionListener onEditorActionListener;
    protected View.OnFocusChangeListener onFocusChangeListener;
    protected Context context;

    protected EditText editText;
    protected Button clearButton;

    /**
     * -1 means unset, and initEditText then skips the text appearance and cursor tint.
     */
    protected int baseStyle = -1;
    protected int cursorColor = -1;
    protected int textRes;
    protected String text;
    protected int hintTextRes;
    protected String hintText;
    /**
     * Read from XML only; setImeOptions changes the EditText but not this field, and the
     * auto-advance check uses this field.
     */
    protected int imeOptions;
    protected int gravity;
    protected int inputType;
    protected float textSize;
    protected Integer textColor;
    /**
     * 0 means no length filter and no auto-advance.
     */
    protected int maxLength;
    protected boolean isSingleLine = false;

    /**
     * Field that receives focus once this one is filled to maxLength under IME_ACTION_NEXT.
     */
    protected CleanAbleEditText nextEditText;
    protected int clearIconRes = R.mipmap.camera_deletepic;

    public CleanAbleEditText(Context context) {
        super(context);
        this.context = context;
        initParams();
    }

    public CleanAbleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttrs(attrs);
        initParams();
    }

    protected void initAttrs(AttributeSet attrs) {
        // Reads android: attributes straight from the attribute set.
        imeOptions = attrs.getAttributeIntValue(NAME_SPACE, "imeOptions", EditorInfo.IME_ACTION_NONE);
        isSingleLine = attrs.getAttributeBooleanValue(NAME_SPACE, "singleLine", false);
        // The same attribute is read both as a resource id and as raw text; initEditText uses the
        // resource when it is non-zero and otherwise the raw text.
        textRes = attrs.getAttributeResourceValue(NAME_SPACE, "text", 0);
        text = attrs.getAttributeValue(NAME_SPACE, "text");
        hintTextRes = attrs.getAttributeResourceValue(NAME_SPACE, "hint", 0);
        hintText = attrs.getAttributeValue(NAME_SPACE, "hint");
        // Without a gravity attribute the text is centered vertically.
        gravity = attrs.getAttributeIntValue(NAME_SPACE, "gravity", Gravity.CENTER_VERTICAL);
        inputType = attrs.getAttributeIntValue(NAME_SPACE, "inputType", InputType.TYPE_CLASS_TEXT);
        maxLength = attrs.getAttributeIntValue(NAME_SPACE, "maxLength", 0);
        // The raw value is "@<id>" for a resource reference or a literal such as "16.0sp": the
        // first is parsed as an id, its pixel dimension converted with DisplayUtil.px2sp, and the
        // second strips "sp" to give 16.0. Other units leave textSize at 0, which keeps the
        // EditText's default size.
        String ts = attrs.getAttributeValue(NAME_SPACE, "textSize");
        if (ts != null) {
            if (ts.contains("@")) {
                int resId = Integer.parseInt(ts.replaceAll("@", ""));
                textSize = DisplayUtil.px2sp(context, getResources().getDimension(resId));
            } else if (ts.contains("sp")) {
                textSize = Float.parseFloat(ts.replaceAll("sp", ""));
            }
        }
        String tc = attrs.getAttributeValue(NAME_SPACE, "textColor");
        if (tc != null) {
            // "@<id>" is looked up as a color resource and "#RRGGBB" is parsed directly. Other
            // forms leave textColor null (white is -1, so -1 cannot mean unset here).
            if (tc.contains("@")) {
                int resId = Integer.parseInt(tc.replaceAll("@", ""));
                textColor = getResources().getColor(resId);
            } else if (tc.contains("#")) {
                textColor = Color.parseColor(tc);
            }
        }
    }

    protected void initParams() {
        initEditText();
        initClearIcon();
    }

    protected void initEditText() {
        editText = new EditText(context);
        // A fully transparent background replaces the EditText's own background, so only the
        // wrapper's look shows.
        editText.setBackgroundColor(Color.parseColor("#00000000"));
        if (baseStyle != -1)
            editText.setTextAppearance(context, baseStyle);
        if (cursorColor != -1) {
            setCursorDrawableColor(editText, cursorColor);
        }
        if (textRes != 0) {
            editText.setText(textRes);
        } else if (text != null) {
            editText.setText(text);
        }
        if (hintTextRes != 0) {
            editText.setHint(hintTextRes);
        } else if (hintText != null) {
            editText.setHint(hintText);
        }
        // The default IME_ACTION_NONE is non-negative, so this applies unless a negative value was
        // read.
        if (imeOptions >= 0) {
            editText.setImeOptions(imeOptions);
        }
        if (textSize > 0) {
            editText.setTextSize(textSize);
        }
        if (textColor != null) {
            editText.setTextColor(textColor);
        }
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        editText.setSingleLine(isSingleLine);
        // A negative value falls back to plain text input.
        if (inputType >= 0) {
            editText.setInputType(inputType);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        editText.setGravity(gravity);
        // Zero padding lines the inner text up with the wrapper's edges.
        editText.setPadding(0, 0, 0, 0);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (textWatcher != null)
                    textWatcher.beforeTextChanged(charSequence, i, i1, i2);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (textWatcher != null)
                    textWatcher.onTextChanged(charSequence, i, i1, i2);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 设置输入框右侧清除按钮的显示和隐藏
                checkEditor();
                if (textWatcher != null)
                    textWatcher.afterTextChanged(editable);
                // With maxLength 6 and IME_ACTION_NEXT, the sixth character moves focus to
                // nextEditText with its cursor at the end; shorter text or any other action stays
                // put.
                if (nextEditText != null
                        && imeOptions == EditorInfo.IME_ACTION_NEXT
                        && maxLength != 0
                        && maxLength == editText.getText().toString().length()) {
                    nextEditText.requestEditorFocus();
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                checkEditor();
                if (onFocusChangeListener != null)
                    onFocusChangeListener.onFocusChange(CleanAbleEditText.this, hasFocus);
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // With no listener it returns false, which leaves the action to the EditText's
                // default handling.
                return onEditorActionListener != null && onEditorActionListener.onEditorAction(textView, i, keyEvent);
            }
        });

        // The 30dp right margin leaves a gap; the 15dp button with a -22.5dp left margin starts
        // 7.5dp into that gap and ends 7.5dp before its end, centering it there.
        LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ll.rightMargin = DisplayUtil.dip2px(context, 30f);
        addView(editText, ll);
    }

    protected void initClearIcon() {
        clearButton = new Button(context);
        clearButton.setBackgroundResource(clearIconRes);
        // Starts hidden; checkEditor shows it once the field has focus and text.
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editText != null) {
                    // Clearing the text fires afterTextChanged, whose checkEditor call hides the
                    // button again.
                    editText.setText("");
                    editText.requestFocus();
                }
            }
        });
        LayoutParams lp = new LayoutParams(DisplayUtil.dip2px(context, 15f), DisplayUtil.dip2px(context, 15f));
        lp.leftMargin = DisplayUtil.dip2px(context, -22.5f);
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(clearButton, lp);
    }

    /**
     * Both conditions are needed: text without focus, or focus without text, hides the button.
     */
    protected void checkEditor() {
        if (clearButton != null) {
            if (editText.hasFocus() && !editText.getText().toString().isEmpty()) {
                clearButton.setVisibility(VISIBLE);
            } else {
                clearButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Reads the private cursor resource id from TextView and replaces the Editor's private cursor
     * drawable field with a two-element array of copies tinted with SRC_IN. Any reflection error
     * is swallowed, which leaves the default cursor.
     */
    protected void setCursorDrawableColor(EditText editText, int color) {
        try {
            Field fCursorDrawableRes = TextView.class
                    .getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Field fCursorDrawable = editor.getClass().getDeclaredField(
                    "mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources()
                    .getDrawable(mCursorDrawableRes);
            drawables[1] = editText.getContext().getResources()
                    .getDrawable(mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignored) {
        }
    }

    public void setNextEditText(CleanAbleEditText editText) {
        nextEditText = editText;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.onFocusChangeListener = listener;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        this.onEditorActionListener = listener;
    }

    /**
     * Holds a single watcher, so a later call replaces the earlier one.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    public void setImeOptions(int actionId) {
        editText.setImeOptions(actionId);
    }

    public void setSingleLine(boolean isSingleLine) {
        editText.setSingleLine(isSingleLine);
    }

    public void setMaxLines(int maxLines) {
        editText.setMaxLines(maxLines);
    }

    public void setMinLines(int minLines) {
        editText.setMinLines(minLines);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setText(int text) {
        editText.setText(text);
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setTextSize(float size) {
        editText.setTextSize(size);
    }

    public void setTextColor(ColorStateList colorStateList) {
        editText.setTextColor(colorStateList);
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    @Override
    public void setGravity(int gravity) {
        this.gravity = gravity;
        if (editText != null) {
            editText.setGravity(gravity);
        }
    }

    public void setFocusAble(boolean focus) {
        // Sets both the wrapper and the inner EditText, so neither can take focus while the other
        // stays focusable.
        setFocusable(focus);
        editText.setFocusable(focus);
    }

    public void requestEditorFocus() {
        editText.requestFocus();
        // Moves the cursor to the end of the existing text after focusing.
        editText.setSelection(editText.getText().toString().length());
    }

    @Override
    public void clearFocus() {
        // The inner EditText holds the real focus, so it is cleared before the wrapper's own
        // clearFocus.
        editText.clearFocus();
        super.clearFocus();
    }

    public void setEnable(boolean enable) {
        editText.setEnabled(enable);
        // Disables the clear button too, so it cannot empty a disabled field.
        clearButton.setEnabled(enable);
    }

    public boolean isEnable() {
        return editText.isEnabled();
    }

    public void setMaxLength(int maxLength) {
        // Replaces any existing input filters with a single length filter and also changes the
        // limit used for auto-advance.
        this.maxLength = maxLength;
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setSelection(int index) {
        editText.setSelection(index);
    }

    public int getMaxLength() {
        return maxLength;
    }
}
