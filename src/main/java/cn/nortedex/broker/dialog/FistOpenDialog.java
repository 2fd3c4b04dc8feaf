/*
 * Shows the one-time guide for posting tickets in the shared custom dialog layout, and tells the
 * host through CustomListener when the user taps the confirm button.
 */
package cn.nortedex.broker.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.nortedex.broker.R;

/**
 * 第一次进入挂单页时的使用说明
 */
public class FistOpenDialog extends Dialog implements View.OnClickListener {

    private CustomListener listener;

    public FistOpenDialog(Activity activity) {
        super(activity, R.style.myDialogTheme);
        // Only outside touches are blocked; the back key can still cancel the dialog, and then
        // sure() is not called.
        this.setCanceledOnTouchOutside(false);
    }

    public void setOnCustomListener(CustomListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        ((TextView) findViewById(R.id.tv_top_str)).setText("挂单说明");
        ((TextView) findViewById(R.id.tv_bottom_str)).setText("搜索或选择演出，填写票价和张数即可挂单，审核通过后买家就能看到您的票");
        Button btnSure = (Button) findViewById(R.id.btn_sure);
        btnSure.setText("知道了");
        btnSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sure:
                // The callback runs before dismiss, and is skipped when no listener was set.
                if (listener != null) {
                    listener.sure();
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    public interface CustomListener {
        void sure();
    }
}
