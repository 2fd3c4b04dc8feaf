/*
 * Shows a two-button dialog with a title line, a body text and a confirm label taken from the
 * constructor, plus a cancel button with a fixed label. Button taps are forwarded to the
 * OnCustomListener as rightUpdate or cancel, and the dialog does not dismiss itself, so the
 * listener decides when it closes. A listener must be set before either button is tapped.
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

public class UpdateApkDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Button btnSure;
    private OnCustomListener listener;
    private TextView tvTop;
    private TextView tvBottom;
    private Button btnCancel;
    private View lineview;


    private final String topContent;
    private final String bottomContent;
    private final String sureContent;
    /**
     * Static, so it is shared by every instance: the visibility given to the most recently
     * constructed dialog is the one any dialog applies when its onCreate runs.
     */
    private static int ISVISIBLE = View.VISIBLE;


    /**
     * Defaults to showing the cancel button and its divider line.
     */
    public UpdateApkDialog(Context context, String topContent, String bottomContent, String sureContent) {
        this(context, topContent, bottomContent, sureContent, View.VISIBLE);
    }

    /**
     * isVisible is expected to be a View visibility constant such as VISIBLE or GONE, since it is
     * passed straight to setVisibility.
     */
    public UpdateApkDialog(Context context, String topContent, String bottomContent, String sureContent, int isVisible) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        this.setCanceledOnTouchOutside(false);
        this.topContent = topContent;
        this.bottomContent = bottomContent;
        this.sureContent = sureContent;
        UpdateApkDialog.ISVISIBLE = isVisible;
    }

    public void setCustomListener(OnCustomListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_update_view, null);
        setContentView(view);
        setListener();
        initView(view);

    }

    private void initView(View view) {
        tvTop = (TextView) view.findViewById(R.id.tv_top_str);
        tvBottom = (TextView) view.findViewById(R.id.tv_bottom_str);
        btnSure = (Button) view.findViewById(R.id.btn_sure);
        // Looked up on the dialog rather than the inflated view; after setContentView both search
        // the same tree.
        lineview = findViewById(R.id.lineview);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        // An empty title hides its view; any other value, null included, is set as the text.
        if ("".equals(topContent)) {
            tvTop.setVisibility(View.GONE);
        } else {
            tvTop.setText(topContent);
        }
        tvBottom.setText(bottomContent);
        btnSure.setText(sureContent);
        btnCancel.setText("返回");
        // The cancel button and the divider share one visibility, so passing GONE leaves only the
        // confirm button.
        btnCancel.setVisibility(ISVISIBLE);
        lineview.setVisibility(ISVISIBLE);

    }


    private void setListener() {
        findViewById(R.id.btn_sure).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sure:
                listener.rightUpdate();
                break;
            case R.id.btn_cancel:
                listener.cancel();
                break;
            default:
                break;
        }

    }

    public interface OnCustomListener {
        void rightUpdate();
        void cancel();
    }

}
