/*
 * Builds a vertical list of SettingView rows, one per SettingModel, with 1-pixel divider lines
 * between them. The group's Context is cast to SettingView.OnClickListener for every row, so the
 * group has to be created with a context that implements it, such as the hosting activity.
 * notifyDataSetChanged rebuilds every row from the list reference it holds.
 */
package cn.nortedex.common.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import cn.nortedex.common.model.SettingModel;

import java.util.List;

/**
 * 类描述：设置项列表，每个 SettingModel 一行；点击时回调实现了
 * SettingView.OnClickListener 的 Context
 */
public class SettingGroup extends LinearLayout {
    private List<SettingModel> models;

    public SettingGroup(Context context, List<SettingModel> models) {
        super(context);
        setOrientation(VERTICAL);
        this.models = models;
        notifyDataSetChanged();
    }

    /**
     * 按当前数据重新生成各行
     */
    public void notifyDataSetChanged() {
        removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            // The divider goes before every row but the first, so n rows get n - 1 lines.
            if (i > 0) {
                View line = new View(getContext());
                line.setBackgroundColor(Color.parseColor("#E5E5E5"));
                addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
            }
            // A context that does not implement SettingView.OnClickListener throws
            // ClassCastException here.
            addView(new SettingView(getContext(), models.get(i), (SettingView.OnClickListener) getContext()),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
