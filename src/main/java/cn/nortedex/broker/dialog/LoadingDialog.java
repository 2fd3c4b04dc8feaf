/*
 * Shows a loading message in a themed alert dialog; the message is kept in a field and written
 * into the layout's text view in onCreate.
 */
package cn.nortedex.broker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cn.nortedex.broker.R;

public class LoadingDialog extends AlertDialog {

    private TextView tipsLoadingMsg;
    private String message = null;

    /**
     * Unlike the other constructors, this one leaves the dialog cancelable and uses a fixed
     * default message.
     */
    public LoadingDialog(Context context) {
        super(context, R.style.myDialogTheme);
        this.message = "正在加载";
    }

    /**
     * This constructor and the one that delegates to it make the dialog non-cancelable.
     */
    public LoadingDialog(Context context, int theme,String message) {
        super(context, theme);
        this.message = message;
        setCancelable(false);
    }
    public LoadingDialog(Context context,String message) {
        this(context, R.style.myDialogTheme,message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_tips_loading);
        tipsLoadingMsg = (TextView) findViewById(R.id.tips_loading_msg);
        tipsLoadingMsg.setText(message);

    }

    public void setText(String message) {
        // Before onCreate has run, or for a null message, the call is dropped and the stored
        // message is not changed either, so onCreate still shows the constructor's text.
        if (message != null && tipsLoadingMsg != null) {
            this.message = message;
            tipsLoadingMsg.setText(message);
        }
    }

    public void setText(int resId) {
        setText(getContext().getResources().getString(resId));
    }

}
