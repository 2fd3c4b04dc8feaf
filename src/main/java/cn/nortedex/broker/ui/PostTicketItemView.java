/*
 * A vertical title/value row whose value can switch from a TextView to an EditText for price
 * input. The EditText's TextWatcher tells the registered customListener about the first text
 * change only, using dataIsChange as a one-shot flag. getValue and getPostTicketPrice return the
 * trimmed input. The remaining methods set labels, colour, alignment, background and enabled
 * state.
 */
package cn.nortedex.broker.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;

public class PostTicketItemView extends LinearLayout {
    private View rootView;
    private TextView tvTitle, tvValue;

    private EditText etValue;//输入价格
    private int minValue;
    private int maxValue;

    private customListener listener;

    /**
     * Never reset, so the listener hears of at most one change over the life of the view.
     */
    private boolean dataIsChange = false;

    public PostTicketItemView(Context context) {
        super(context);
        init(context);
    }

    public PostTicketItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PostTicketItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_post_ticket_item_custom_view, null);
        addView(rootView);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvValue = (TextView) rootView.findViewById(R.id.tv_value);
        etValue = (EditText) rootView.findViewById(R.id.et_value);
        etValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequences, int i, int i1, int i2) {
                // The flag is set only when a listener is present, so edits made before
                // setCustomListener do not use up the single notification. Text set through
                // setEtValue counts the same as typed input.
                if (null != listener && !dataIsChange){
                    dataIsChange = true;
                    listener.notifyDataChange();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The bordered background is on by default; setEtBackgroud(false) replaces it with a
        // transparent one.
        setEtBackgroud(true);

    }

    public void init(String title, String value) {
        tvTitle.setText(title);
        tvValue.setText(value);
    }

    public void setEtValue(String value) {
        etValue.setText(value);
        // Aligns the value to the right and centres it vertically.
        etValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

    }

    public void setValueColorYellow() {
        tvValue.setTextColor(Color.parseColor("#fe8b00"));
        // tvValue and etValue get the same fixed colour, so it holds whichever of the two is
        // visible.
        etValue.setTextColor(Color.parseColor("#fe8b00"));
    }

    public void setEditable(boolean isEditable) {
        // Acts only on true, hiding the TextView and showing the EditText; false leaves the
        // current visibility as it is.
        if (isEditable) {
            tvValue.setVisibility(GONE);
            etValue.setVisibility(VISIBLE);
        }
    }

    /**
     * 获取EditText 的文本值
     *
     * @return
     */
    public String getValue() {
        // Trims whitespace, so " 120 " returns "120" and blank input returns "".
        return etValue.getText().toString().trim();
    }

    /**
     * 设置最大值和最小值
     *
     * @param max
     * @param min
     */
    public void setMaxValueAndMinValue(int max, int min) {
        maxValue = max;
        minValue = min;
    }

    /**
     * 设置EtValue 的背景边框
     *
     * @param isSelect
     */
    public void setEtBackgroud(boolean isSelect) {
        if (isSelect) {
            etValue.setBackgroundResource(R.drawable.shape_center_empty_color_black);
        } else {
            etValue.setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * 设置EditText的是否可操作
     *
     * @param isEnable
     */
    public void setEditTextEnable(boolean isEnable) {
        etValue.setEnabled(isEnable);
    }


    public void setCustomListener(customListener listener) {
        this.listener = listener;
    }

    public interface customListener {
        void notifyDataChange();
    }

    public String getPostTicketPrice(){
        // Returns the same trimmed EditText text as getValue.
        return etValue.getText().toString().trim();
    }

}
