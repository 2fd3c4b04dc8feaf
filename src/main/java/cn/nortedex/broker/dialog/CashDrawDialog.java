/*
 * Shows a confirmation dialog that fills three text views with strings given at construction and
 * offers a confirm and a cancel button. The constructor only stores the strings, and onCreate
 * writes them into the inflated layout, so they are fixed once the dialog is built. Confirm calls
 * the registered OnCustomListener and then dismisses the dialog, while cancel only dismisses it.
 * setCustomListener has to be called before confirm can be tapped, because onClick calls the
 * listener without a check.
 */
package cn.nortedex.broker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.nortedex.broker.R;

public class CashDrawDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Button btnCancel;
    private Button btnSure;
    private OnCustomListener listener;
    private TextView userName;
    private TextView cashDraw;
    private TextView cashDrawAccount;

    private final String userNameStr;
    private final String cashDrawStr;
    private final String accountNmuberStr;


    public CashDrawDialog(Context context, String userName, String cashDraw, String accountNmuber) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        // Only a touch outside the window is kept from closing the dialog; the constructor leaves
        // cancelability itself unchanged.
        this.setCanceledOnTouchOutside(false);
        this.userNameStr = userName;
        this.cashDrawStr = cashDraw;
        this.accountNmuberStr = accountNmuber;
    }

    public void setCustomListener(OnCustomListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.cash_draw_dialog_view, null);
        // setContentView has to come before setListener and initView, because the dialog's
        // findViewById searches the content view and would find no buttons before it is set.
        setContentView(view);
        setListener();
        initView(view);

    }

    private void initView(View view) {
        userName = (TextView) view.findViewById(R.id.tv_user_name);
        userName.setText(userNameStr);

        cashDraw = (TextView) view.findViewById(R.id.tv_cash_draw);
        cashDraw.setText(cashDrawStr);

        cashDrawAccount = (TextView) view.findViewById(R.id.tv_cash_draw_account);
        cashDrawAccount.setText(accountNmuberStr);

        // The buttons get this as click listener a second time here; setting a listener replaces
        // the earlier one, so each click still reaches onClick once.
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        btnSure = (Button) findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(this);
        btnSure.setText("确定");
    }


    private void setListener() {
        findViewById(R.id.btn_sure).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The listener is notified before the dialog is dismissed, so it runs while the dialog
            // is still showing.
            case R.id.btn_sure:
                listener.onSureClick(view);
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }

    }

    public interface OnCustomListener {
        void onSureClick(View view);
    }

}
