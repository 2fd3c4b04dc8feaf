/*
 * Builds one settings row in code: an optional icon, a title that fills the spare width, a content
 * text and an optional arrow. Tapping the row passes its model to the listener. Sizes given in dp
 * go through DisplayUtil.dip2px, and text sizes are in sp.
 */
package cn.nortedex.common.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.common.model.SettingModel;
import cn.nortedex.common.util.DisplayUtil;

/**
 * 类描述：设置页中的一行：图标、标题、内容与箭头
 */
public class SettingView extends LinearLayout {

    /**
     * 点击某一行时回调该行的数据
     */
    public interface OnClickListener {
        void onClick(SettingModel model);
    }

    /**
     * model and listener are captured for the click, so later changes to the model reach the
     * callback but not the texts already shown.
     */
    public SettingView(Context context, final SettingModel model, final OnClickListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = DisplayUtil.dip2px(context, 15);
        setPadding(padding, 0, padding, 0);
        // Rows stay at least 50 dp high even with short text.
        setMinimumHeight(DisplayUtil.dip2px(context, 50));

        // An icon id of 0 adds no icon view, so the title starts right at the left padding.
        if (model.getItemIcon() != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(model.getItemIcon());
            LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconParams.rightMargin = DisplayUtil.dip2px(context, 10);
            addView(icon, iconParams);
        }

        TextView title = new TextView(context);
        title.setText(model.getTitle());
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(15);
        // Zero width with weight 1 lets the title take all the spare space, which pushes the
        // content and arrow to the right end.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView content = new TextView(context);
        content.setText(model.getContent());
        content.setTextColor(Color.parseColor("#999999"));
        content.setTextSize(14);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Same rule as the icon: an arrow id of 0 adds no arrow.
        if (model.getArrowIcon() != 0) {
            ImageView arrow = new ImageView(context);
            arrow.setImageResource(model.getArrowIcon());
            LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            arrowParams.leftMargin = DisplayUtil.dip2px(context, 10);
            addView(arrow, arrowParams);
        }

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(model);
            }
        });
    }
}
