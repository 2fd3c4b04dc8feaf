/*
 * Shows a one-button message dialog: two text lines and the button label come from the constructor
 * and are written into the inflated layout in onCreate. Tapping the button calls the registered
 * OnCustomListener and then dismisses the dialog, so setCustomListener has to be called before the
 * button can be used. Touches outside the window do not close it.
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

public class CustomDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Button btnSure;
    private OnCustomListener listener;
    private TextView tvTop;
    private TextView tvBottom;

    private final String TopContent;
    private final String BottomContent;
    private final String btnContent;


    public CustomDialog(Context context, String TopContent, String BottomContent, String btnContent) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        this.setCanceledOnTouchOutside(false);
        this.TopContent = TopContent;
        this.BottomContent = BottomContent;
        this.btnContent = btnContent;
    }

    public void setCustomListener(OnCustomListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_custom, null);
        setContentView(view);
        // Registration needs the content view to be set first; only the confirm button gets a
        // listener, so onClick has a single real case.
        setListener();
        initView(view);

    }

    private void initView(View view) {
        tvTop = (TextView) view.findViewById(R.id.tv_top_str);
        tvBottom = (TextView) view.findViewById(R.id.tv_bottom_str);
        btnSure = (Button) view.findViewById(R.id.btn_sure);

        // The constructor values are written as given, with no check for null or empty strings.
        tvTop.setText(TopContent);
        tvBottom.setText(BottomContent);
        btnSure.setText(btnContent);
    }


    private void setListener() {
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view id fall through to the default case and do nothing.
        switch (view.getId()) {
            case R.id.btn_sure:
                listener.onSureClick(view);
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
