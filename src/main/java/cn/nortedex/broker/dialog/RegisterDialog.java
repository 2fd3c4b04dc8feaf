/*
 * Tells the user their registration was submitted, using the shared custom dialog layout, and
 * hands the confirm tap back to the context that created it.
 */
package cn.nortedex.broker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.nortedex.broker.R;

/**
 * 注册资料提交成功后的提示。确定按钮回调宿主（须实现 RegisterListener）
 */
public class RegisterDialog extends Dialog implements View.OnClickListener {

    private Context context;

    public RegisterDialog(Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        // Back key and outside touches are both disabled, so the confirm button is the only way
        // out.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        ((TextView) findViewById(R.id.tv_top_str)).setText("提交成功");
        ((TextView) findViewById(R.id.tv_bottom_str)).setText("您的注册资料已提交，审核通过后即可登录");
        Button btnSure = (Button) findViewById(R.id.btn_sure);
        btnSure.setText("确定");
        btnSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sure:
                // Dismisses first, then calls the host; the constructor's context must implement
                // RegisterListener or the cast below throws ClassCastException.
                dismiss();
                ((RegisterListener) context).onSureClick();
                break;

            default:
                break;
        }
    }

    public interface RegisterListener {
        void onSureClick();
    }
}
