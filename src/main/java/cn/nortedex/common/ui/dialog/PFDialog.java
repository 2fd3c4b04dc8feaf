/*
 * A dialog built entirely in code: an optional title and content, a divider, then a row holding
 * cancel and confirm buttons of equal width. The public constructors all feed the private one,
 * filling in the default cancel text and visibility. A null or empty title or content is hidden.
 * Either button first dismisses the dialog and then calls its listener if one was set; listeners
 * are read at click time, so they can be set any time before the click.
 */
package cn.nortedex.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.common.util.DisplayUtil;

/**
 * 类描述：通用提示框：标题、内容、确定与取消按钮；点击任一按钮后关闭
 */
public class PFDialog extends Dialog {
    /**
     * Optional; with no listener set, a click only closes the dialog.
     */
    private SureListener sureListener;
    private CancelListener cancelListener;

    public interface SureListener {
        void onSureClick(View v);
    }

    public interface CancelListener {
        void onCancelClick();
    }

    public PFDialog(Context context, String title, String content, String sureText) {
        // Uses the default cancel label and shows the cancel button.
        this(context, title, content, sureText, "取消", View.VISIBLE);
    }

    /**
     * @param cancelVisibility 取消按钮的可见性，View.VISIBLE 或 View.GONE
     */
    public PFDialog(Context context, String title, String content, String sureText, int cancelVisibility) {
        // View.GONE hides the cancel button and its divider, leaving the confirm button across the
        // whole row.
        this(context, title, content, sureText, "取消", cancelVisibility);
    }

    public PFDialog(Context context, String title, String content, String sureText, String cancelText) {
        this(context, title, content, sureText, cancelText, View.VISIBLE);
    }

    private PFDialog(Context context, String title, String content, String sureText, String cancelText, int cancelVisibility) {
        super(context, R.style.myDialogTheme);
        // One 16 dp value sets the side and top spacing; the content's top spacing is half of it.
        int padding = DisplayUtil.dip2px(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // The dialog is at least 280 dp wide, however short its texts are.
        root.setMinimumWidth(DisplayUtil.dip2px(context, 280));

        TextView titleText = new TextView(context);
        titleText.setText(title);
        titleText.setTextSize(16);
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setGravity(Gravity.CENTER);
        titleText.setPadding(padding, padding, padding, 0);
        // A hidden title leaves the content at the top with only the half padding above it.
        titleText.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        root.addView(titleText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView contentText = new TextView(context);
        contentText.setText(content);
        contentText.setTextSize(14);
        contentText.setTextColor(Color.parseColor("#666666"));
        contentText.setGravity(Gravity.CENTER);
        contentText.setPadding(padding, padding / 2, padding, 0);
        contentText.setVisibility(content == null || content.isEmpty() ? View.GONE : View.VISIBLE);
        root.addView(contentText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // The divider sits one padding below the last text.
        lineParams.topMargin = padding;
        root.addView(line, lineParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The button row is 48 dp high.
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 48)));

        TextView cancelButton = new TextView(context);
        cancelButton.setText(cancelText);
        cancelButton.setTextSize(15);
        cancelButton.setTextColor(Color.parseColor("#666666"));
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setVisibility(cancelVisibility);
        // Zero width with weight 1 on both buttons splits the row evenly; when cancel is GONE its
        // weight no longer counts and confirm takes the full width.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        View buttonLine = new View(context);
        buttonLine.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // The divider follows the cancel button's visibility, so no lone line is left next to
        // confirm.
        buttonLine.setVisibility(cancelVisibility);
        buttons.addView(buttonLine, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView sureButton = new TextView(context);
        sureButton.setText(sureText);
        sureButton.setTextSize(15);
        sureButton.setTextColor(Color.parseColor("#FE8B00"));
        sureButton.setGravity(Gravity.CENTER);
        buttons.addView(sureButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the optional listener runs.
                dismiss();
                if (cancelListener != null)
                    cancelListener.onCancelClick();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The confirm listener receives the clicked button view.
                if (sureListener != null)
                    sureListener.onSureClick(v);
            }
        });
        setContentView(root);
    }

    public void setSureListener(SureListener sureListener) {
        // The listener can be replaced or cleared with null at any time; the click reads the field
        // when it happens.
        this.sureListener = sureListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
