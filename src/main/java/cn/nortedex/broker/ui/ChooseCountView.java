/*
 * Counter widget with a title, a minus button, an editable count field and a plus button, inflated
 * from a layout. Every text change runs setStatus, which in COUNT mode pulls out-of-range input
 * back to the nearest bound and enables or disables the buttons. The buttons step the count and
 * report back through addTextListener. isChooseStatus moves the threshold that checkCountParam
 * uses before it notifies the listener. setMinAndMaxValue should run first, because both bounds
 * start at 0.
 */
package cn.nortedex.broker.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;

/**
 * 选择乘车人数view
 */

public class ChooseCountView extends LinearLayout implements View.OnClickListener {

    private ImageView tvMinus;
    private ImageView tvPlus;
    private TextView tvTitle;
    private EditText etCount;



    /**
     * Until setMinAndMaxValue runs, both bounds are 0, so setStatus rewrites any typed count back
     * to 0.
     */
    private int maxValue = 0;
    private int minValue = 0;
    // isChooseStatus 是否是控制选择的 true  乘车人数选择  false  特殊情况下的数量选择，如：车厢
    private boolean isChooseStatus;

    private addTextListener listener;

    public CurrentType mcurrentType = CurrentType.COUNT;

    public ChooseCountView(Context context) {
        super(context);
        init(context);
    }

    public ChooseCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChooseCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The layout is inflated with a null parent, so its root layout params are not applied; it
        // then becomes this LinearLayout's child.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_choose_count_view, null);
        tvMinus = (ImageView) rootView.findViewById(R.id.btn_minus);
        tvMinus.setOnClickListener(this);
        tvMinus.setEnabled(false);

        tvPlus = (ImageView) rootView.findViewById(R.id.btn_plus);
        tvPlus.setOnClickListener(this);
        etCount = (EditText) rootView.findViewById(R.id.et_write_count);
        // Every edit fires this watcher, including the setText calls made inside this class.
        etCount.addTextChangedListener(new CustomTextChangedListener(etCount));

        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        setOrientation(HORIZONTAL);
        addView(rootView);
    }

    /**
     * 设置参数
     *
     * @param minValue
     * @param maxValue
     */
    public void setMinAndMaxValue(int minValue, int maxValue) {
        this.maxValue = maxValue;
        this.minValue = minValue;
        // Writing the minimum fires the watcher, so setStatus sets the button states for the new
        // range straight away.
        setEditValue("" + minValue);
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * 是否可编辑
     *
     * @param isEditable
     */
    public void isEditable(boolean isEditable) {
        etCount.setEnabled(isEditable);
    }

    @Override
    public void onClick(View v) {
        String result = etCount.getText().toString().trim();
        // An empty field counts as 0.
        result = "".equals(result) ? "0" : result;
        int mCount = Integer.parseInt(result);
        switch (v.getId()) {
            case R.id.btn_minus:
                // Minus steps down only while above minValue and only in COUNT mode. For example,
                // with min 1 a count of 3 becomes 2, and then checkCountParam(2) runs.
                if (mCount > minValue) {
                    if (mcurrentType == CurrentType.COUNT) {
                        etCount.setText(--mCount + "");
                        checkCountParam(mCount);
                    }else if(mcurrentType == CurrentType.CARRIAGE){

                    }
                }
                // The listener hears true after every press, whether or not the count changed.
                if (listener != null) {
                    listener.notifyResult(true);
                }
                break;
            case R.id.btn_plus:
                // Plus steps up only while below maxValue; the setText fires setStatus, which
                // disables plus once the count equals maxValue.
                if (mCount < maxValue) {
                    etCount.setText(++mCount + "");
                }
                if (listener != null) {
                    listener.notifyResult(true);
                }
                break;
        }



    }

    /**
     * 检查用户选择的乘车人数是否合理
     * @param mCount
     */
    protected void checkCountParam(int mCount) {
        // With isChooseStatus true and a listener set, the threshold is 2, so a count of 0 or 1
        // notifies the listener and disables minus. In every other case, including isChooseStatus
        // true with no listener, only a count below 1 triggers this, and minus is disabled even
        // when no listener is set.
        if (isChooseStatus && listener != null) {
            if (mCount < 2) {
                listener.notifyIsContinous(isChooseStatus);
                setLeftOperationStatus();
            }
        } else {
            if (mCount < 1) {
                if (listener != null) {
                    listener.notifyIsContinous(isChooseStatus);
                }
                setLeftOperationStatus();
            }
        }
    }

    /**
     * 获取当前选择的值
     *
     * @return
     */
    public int getCountValue() {
        // Uses the same empty-as-0 rule as onClick and reads the field itself, not a cached value.
        return Integer.parseInt("".equals(etCount.getText().toString().trim()) ? "0" : etCount.getText().toString().trim());

    }

    /**
     * 设置是否禁用
     *
     * @param isOperation
     */
    public void setisOperation(boolean isOperation) {
        // A later text change runs setStatus, which can re-enable the buttons this turned off.
        tvMinus.setEnabled(isOperation);
        tvPlus.setEnabled(isOperation);
        etCount.setEnabled(isOperation);
    }

    /**
     * 禁用减号按钮，启用输入框和加号按钮
     */
    public void setLeftOperationStatus() {
        tvMinus.setEnabled(false);
        etCount.setEnabled(true);
        tvPlus.setEnabled(true);
    }

    /**
     * 启用加号按钮和输入框，禁用减号按钮
     */
    public void setRightOperationStatus() {
        tvPlus.setEnabled(true);
        etCount.setEnabled(true);
        tvMinus.setEnabled(false);
    }

    /**
     * 设置当前选择的值
     *
     * @param param
     */
    public void setEditValue(String param) {
        etCount.setText(param);
    }

    /**
     * 根据标识符获取正确的状态
     */
    public void setStatus() {
        // Validation runs only in COUNT mode; in CARRIAGE mode the text and buttons are left as
        // they are.
        if (mcurrentType == CurrentType.COUNT) {
            String s = etCount.getText().toString().trim();
            // s was already trimmed above; an empty field parses as 0.
            int resultCount = Integer.parseInt("".equals(s + "".trim()) ? "0" : s + "".trim());
            // Example with min 1 and max 5: 3 enables both buttons, 1 disables minus, 5 disables
            // plus, 8 is rewritten to 5 and 0 is rewritten to 1.
            if (resultCount > minValue && resultCount < maxValue) {
                tvMinus.setEnabled(true);
                tvPlus.setEnabled(true);
            } else if (resultCount == minValue) {

                tvMinus.setEnabled(false);
                tvPlus.setEnabled(true);
            } else if (resultCount == maxValue) {

                tvMinus.setEnabled(true);
                tvPlus.setEnabled(false);
            } else if (resultCount > maxValue) {
                tvMinus.setEnabled(true);
                tvPlus.setEnabled(false);
                s = "" + maxValue;
                etCount.setText(s);

            } else if (resultCount < minValue) {
                tvMinus.setEnabled(false);
                tvPlus.setEnabled(true);
                s = "" + minValue;
                etCount.setText(s);
            }
            // After a rewrite, s holds the bound, so the cursor lands after the last digit of the
            // shown text.
            etCount.setSelection(s.length());
        }
    }

    /**
     * 是否全部是零选或者是多选
     *
     * @param isChooseStatus
     */
    public void isChooseStatus(boolean isChooseStatus) {
        // The mode is stored first, then checkCountParam runs again on the current count so the
        // new threshold applies at once.
        this.isChooseStatus = isChooseStatus;
        String result = etCount.getText().toString().trim();
        result = "".equals(result) ? "0" : result;
        int mCount = Integer.parseInt(result);
        checkCountParam(mCount);
    }

    private class CustomTextChangedListener implements TextWatcher {

        private final EditText etCount;

        public CustomTextChangedListener(EditText etCount) {
            this.etCount = etCount;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // When setStatus clamps the value, its setText re-enters this watcher once; that
            // second pass finds the value at a bound and changes nothing more.
            setStatus();
        }

        @Override
        public void afterTextChanged(Editable charSequence) {

        }
    }

    /**
     * notifyResult fires after each button press. notifyIsContinous fires when checkCountParam
     * finds the count below its threshold, and it carries the current isChooseStatus.
     */
    public interface addTextListener {
        /**
         * 通知调用是否有人数可以添加到订单里
         * @param isOk
         */
        public void notifyResult(boolean isOk);

        /**
         * 是否是多选或者是零选
         * @param isContinous
         */
        public void notifyIsContinous(boolean isContinous);
    }

    public void setAddTextListener(addTextListener listener) {
        this.listener = listener;
    }

    /**
     * COUNT turns on range checks in setStatus and stepping down with minus; CARRIAGE leaves only
     * plus stepping.
     */
    public  enum CurrentType{
        COUNT,   //选择乘车人数
        CARRIAGE //选择车厢
    }

    /**
     * setStatus is not run again here, so the new mode takes effect on the next edit or click.
     */
    public void setCurrentType(CurrentType mcurrentType){
        this.mcurrentType = mcurrentType;
    }
}
