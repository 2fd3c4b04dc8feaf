/*
 * CleanAbleEditText variant that applies the app's edit style and cursor colour and exposes its
 * inner EditText.
 */
package cn.nortedex.broker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.nortedex.broker.R;
import cn.nortedex.common.ui.CleanAbleEditText;

public class BrokerEditText extends CleanAbleEditText{

    public BrokerEditText(Context context) {
        super(context);
    }

    public BrokerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initParams() {
        // Both fields are assigned before super.initParams runs, so the parent's setup sees these
        // values.
        baseStyle = R.style.BaseEditStyle;
        cursorColor =  getContext().getResources().getColor(R.color.rangle_nomal);
        super.initParams();
    }

    public EditText getEditText(){
        return editText;
    }
    /**
     * Only the inner EditText changes state, because super.setEnabled is never called.
     */
    @Override
    public void setEnabled(boolean boo) {
        getEditText().setEnabled(boo);
    }
}
