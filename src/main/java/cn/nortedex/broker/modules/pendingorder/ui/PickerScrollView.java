/*
 * Draws up to seven rows around the chosen index, with text size and alpha shrinking as a row
 * moves away from the center. Touch moves shift mMoveLen, the pixel offset of all rows, and each
 * half row crossed moves mCurrentSelected one step and pulls the offset back.
 */
package cn.nortedex.broker.modules.pendingorder.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.nortedex.broker.modules.pendingorder.model.Pickers;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the chosen entry sits in the middle, its neighbours above and below in
 * smaller, paler text. Dragging moves the choice; on release it settles on the nearest entry and
 * reports it through onSelectListener. Setting data or a selection does not report.
 */
public class PickerScrollView extends View {
    private static final int VISIBLE_ROWS = 5;

    /**
     * The list passed to setData is kept by reference, not copied, so later changes show on the
     * next redraw.
     */
    private List<Pickers> mDataList = new ArrayList<Pickers>();
    private int mCurrentSelected;
    /**
     * Pixel offset of all rows, held within half a row either way after each move.
     */
    private float mMoveLen;
    private float mLastDownY;
    private Paint mPaint;
    private onSelectListener mSelectListener;

    public interface onSelectListener {
        void onSelect(Pickers pickers);
    }

    public PickerScrollView(Context context) {
        super(context);
        init();
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * Shows the given entries with the middle one (size / 2) chosen.
     */
    public void setData(List<Pickers> datas) {
        mDataList = datas;
        mCurrentSelected = datas.size() / 2;
        mMoveLen = 0;
        invalidate();
    }

    public void setDatas(List<Pickers> datas) {
        setData(datas);
    }

    /**
     * Chooses the entry at index; an index outside the list is ignored.
     */
    public void setSelected(int index) {
        if (index < 0 || index >= mDataList.size()) return;
        mCurrentSelected = index;
        mMoveLen = 0;
        invalidate();
    }

    public void setmCurrentSelected(int index) {
        setSelected(index);
    }

    private float getItemHeight() {
        // Row height is a fifth of the view's height, for example 100 px for a 500 px view.
        return getHeight() / (float) VISIBLE_ROWS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getItemHeight();
        float maxTextSize = itemHeight * 0.55f;
        float minTextSize = maxTextSize * 0.6f;
        float centerY = getHeight() / 2f;
        // Runs i from -3 to 3, one row beyond the five visible on each side, so a row sliding in
        // during a drag is already drawn.
        for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
            int index = mCurrentSelected + i;
            if (index < 0 || index >= mDataList.size()) continue;
            float y = centerY + i * itemHeight + mMoveLen;
            // With 100 px rows, a neighbour 100 px away gets scale 0.4, text size 55 - 22 * 0.4 =
            // 46.2 and alpha 255 - 175 * 0.4 = 185.
            float scale = Math.min(1f, Math.abs(y - centerY) / (itemHeight * 2.5f));
            mPaint.setTextSize(maxTextSize - (maxTextSize - minTextSize) * scale);
            // The color has no alpha byte, so the setAlpha that follows is what makes the text
            // visible.
            mPaint.setColor(0x333333);
            mPaint.setAlpha((int) (255 - 175 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Subtracting half of ascent plus descent centers the glyphs on y.
            float baseline = y - (fm.ascent + fm.descent) / 2f;
            String text = mDataList.get(index).getShowConetnt();
            canvas.drawText(text == null ? "" : text, getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemHeight = getItemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                // Keeps a scrolling parent from taking the drag away.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                // With 100 px rows, dragging down 130 px moves the choice up one entry and leaves
                // 30 px; at the first entry the loop stops and the clamp below holds the offset at
                // 50.
                while (mMoveLen > itemHeight / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= itemHeight;
                }
                while (mMoveLen < -itemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += itemHeight;
                }
                mMoveLen = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, mMoveLen));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMoveLen = 0;
                invalidate();
                // Release snaps back to the chosen row and reports it even when it did not change;
                // an empty list reports nothing.
                if (mSelectListener != null && !mDataList.isEmpty()) {
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                }
                break;
        }
        // Returning true keeps the later move and up events coming to this view.
        return true;
    }
}
