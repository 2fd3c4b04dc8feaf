/*
 * Replacement for the ZrcListView library (zrc.widget), written for this app from its callers:
 * a ListView with pull-to-refresh and load-more.
 * - refresh(), or pulling the list down past the header band while it is at its top, starts a
 *   refresh: isRefreshing() turns true, the header band shows and the refresh listener is called.
 *   setRefreshSuccess/setRefreshFail end it, showing their message briefly.
 * - startLoadMore() arms load-more, stopLoadMore() disarms it. While armed, showing the last row
 *   (by scrolling, by new rows or on startLoadMore itself) starts a load-more: isLoadingMore()
 *   turns true, the footer band shows and the load-more listener is called.
 *   setLoadMoreSuccess ends it.
 * Listeners are called from the main looper, never inside the call that started them.
 */
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class ZrcListView extends ListView {

    public interface OnStartListener {
        void onStart();
    }

    public interface OnScrollStateListener {
        void onChange(int scrollState);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int bandHeight;
    private final int basePaddingTop;
    private final int basePaddingBottom;

    private SimpleHeader header;
    private SimpleFooter footer;
    private OnStartListener onRefreshStartListener;
    private OnStartListener onLoadMoreStartListener;
    private OnScrollStateListener onScrollStateListener;

    private boolean refreshing;
    private boolean loadingMore;
    private boolean loadMoreEnabled;
    /** Text of the header band; null when the band is hidden. */
    private String headerMessage;

    private float downY;
    private boolean pulledFar;
    private int lastFirstVisible = -1;
    private int lastTotalCount = -1;

    public ZrcListView(Context context) {
        this(context, null);
    }

    public ZrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bandHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        basePaddingTop = getPaddingTop();
        basePaddingBottom = getPaddingBottom();
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollStateListener != null) {
                    onScrollStateListener.onChange(scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only a real move or a change of rows may start a load-more, so a failed page
                // is not asked for again until the list moves.
                if (firstVisibleItem != lastFirstVisible || totalItemCount != lastTotalCount) {
                    lastFirstVisible = firstVisibleItem;
                    lastTotalCount = totalItemCount;
                    checkLoadMore();
                }
            }
        });
    }

    public void setHeadable(SimpleHeader header) {
        this.header = header;
    }

    public void setFootable(SimpleFooter footer) {
        this.footer = footer;
    }

    public void setOnRefreshStartListener(OnStartListener listener) {
        onRefreshStartListener = listener;
    }

    public void setOnLoadMoreStartListener(OnStartListener listener) {
        onLoadMoreStartListener = listener;
    }

    public void setOnScrollStateListener(OnScrollStateListener listener) {
        onScrollStateListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void refresh() {
        refreshing = true;
        showHeader("正在刷新...");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onRefreshStartListener != null) {
                    onRefreshStartListener.onStart();
                }
            }
        });
    }

    public void setRefreshSuccess() {
        finishRefresh("刷新成功");
    }

    public void setRefreshSuccess(String message) {
        finishRefresh(message);
    }

    public void setRefreshFail(String message) {
        finishRefresh(message);
    }

    public void startLoadMore() {
        loadMoreEnabled = true;
        setLoadingMore(false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                checkLoadMore();
            }
        });
    }

    public void stopLoadMore() {
        loadMoreEnabled = false;
        setLoadingMore(false);
    }

    public void setLoadMoreSuccess() {
        setLoadingMore(false);
    }

    private void finishRefresh(String message) {
        refreshing = false;
        if (TextUtils.isEmpty(message)) {
            showHeader(null);
            return;
        }
        showHeader(message);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!refreshing) {
                    showHeader(null);
                }
            }
        }, 800);
    }

    private void checkLoadMore() {
        int rows = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (!loadMoreEnabled || loadingMore || rows <= 0 || getChildCount() == 0
                || getLastVisiblePosition() < getCount() - 1) {
            return;
        }
        setLoadingMore(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onLoadMoreStartListener != null) {
                    onLoadMoreStartListener.onStart();
                }
            }
        });
    }

    private void showHeader(String message) {
        headerMessage = message;
        updateBands();
    }

    private void setLoadingMore(boolean loading) {
        loadingMore = loading;
        updateBands();
    }

    private void updateBands() {
        int top = basePaddingTop + (header != null && headerMessage != null ? bandHeight : 0);
        int bottom = basePaddingBottom + (footer != null && loadingMore ? bandHeight : 0);
        if (top != getPaddingTop() || bottom != getPaddingBottom()) {
            setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
        }
        invalidate();
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulledFar = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (header != null && !refreshing && isAtTop()) {
                    boolean far = ev.getY() - downY > bandHeight * 1.5f;
                    if (far != pulledFar) {
                        pulledFar = far;
                        showHeader(far ? "松开刷新" : null);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulledFar) {
                    pulledFar = false;
                    refresh();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pulledFar) {
                    pulledFar = false;
                    showHeader(null);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (header != null && headerMessage != null) {
            header.draw(canvas, getWidth(), basePaddingTop, bandHeight, headerMessage);
        }
        if (footer != null && loadingMore) {
            footer.draw(canvas, getWidth(), getHeight() - basePaddingBottom - bandHeight, bandHeight);
        }
    }
}
