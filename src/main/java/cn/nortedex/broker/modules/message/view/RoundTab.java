/*
 * Builds a rounded horizontal strip of text tabs, one TextView per Tab, with left, center or right
 * backgrounds by position and the first tab selected. Each view is tagged with its index. A click
 * reports that index through the abstract onMoveToPosition and then updates the selected states,
 * which the selector drawables and text colors render. setSelectedPosition changes only those
 * states.
 */
package cn.nortedex.broker.modules.message.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.message.model.Tab;
import cn.nortedex.common.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <导航样式>
 * <p/>
 */
public abstract class RoundTab extends LinearLayout {

    private List<Tab> tabs;
    private Context context;
    private List<TextView> tabViews = new ArrayList<>();

    public RoundTab(Context context, List<Tab> tabs) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.shape_round_tab_back);
        this.context = context;
        this.tabs = tabs;
        addTexts();
    }

    private void addTexts() {
        for (int i = 0; i < tabs.size(); i++) {

            Tab tab = tabs.get(i);
            TextView tabText = new TextView(context);

            //layout params
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(context, 30));
            tabText.setLayoutParams(params);

            //background
            if (i == 0) {
                tabText.setBackgroundResource(R.drawable.selector_round_tab_left);
                tabText.setSelected(true);
                // Called while the RoundTab constructor runs, so a subclass override executes
                // before the subclass's own field initializers and constructor body.
                onMoveToPosition(0);
            } else if (i == tabs.size() - 1) {
                tabText.setBackgroundResource(R.drawable.selector_round_tab_right);
            } else {
                tabText.setBackgroundResource(R.drawable.selector_round_tab_center);
            }

            //content
            tabText.setTag(i);
            tabText.setText(tab.text);
            tabText.setTextColor(context.getResources().getColorStateList(R.color.selector_text_round_tab));
            tabText.setGravity(Gravity.CENTER);

            //paddings
            int left = DisplayUtil.dip2px(context, 15);
            int right = DisplayUtil.dip2px(context, 15);
            int top = DisplayUtil.dip2px(context, 5);
            int bottom = DisplayUtil.dip2px(context, 5);
            tabText.setPadding(left, top, right, bottom);

            tabViews.add(tabText);

            //add view
            addView(tabText);

            // A click reports the index first, then clears every tab and marks only the clicked
            // one, keeping exactly one tab selected.
            tabText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    onMoveToPosition((Integer) v.getTag());
                    for (TextView view : tabViews) {
                        view.setSelected(false);
                    }

                    v.setSelected(true);
                }
            });
        }
    }

    /**
     * Updates only the selected states, without calling onMoveToPosition; a position outside
     * 0..size-1 leaves every tab unselected.
     */
    public void setSelectedPosition(int position){

        for (int i = 0; i < tabViews.size(); i++) {
            TextView tabView = tabViews.get(i);
            if (i == position) {
                tabView.setSelected(true);
            } else {
                tabView.setSelected(false);
            }
        }
    }

    public abstract void onMoveToPosition(int position);
}
