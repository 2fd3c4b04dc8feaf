/*
 * Keeps a target view enabled only while every registered EditText holds non-blank text. Each
 * added field gets a TextWatcher that runs check after any edit. check reads the current text of
 * all the fields, so the state reflects every field at once. Nothing is checked at registration,
 * so the caller sets the starting state.
 */
package cn.nortedex.common.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：所有加入的输入框都不为空时目标控件才可用；只在输入变化时判断，初始状态由调用方决定
 */
public class EnableUtil {
    private View target;
    private List<EditText> editTexts = new ArrayList<EditText>();

    public EnableUtil(View target) {
        this.target = target;
    }

    public void addEditText(EditText editText) {
        editTexts.add(editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                check();
            }
        });
    }

    private void check() {
        boolean enable = true;
        for (EditText editText : editTexts) {
            // Whitespace-only text counts as empty. The first empty field decides the result, so
            // the loop stops there.
            if (editText.getText().toString().trim().isEmpty()) {
                enable = false;
                break;
            }
        }
        target.setEnabled(enable);
    }
}
