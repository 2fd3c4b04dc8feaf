/*
 * Builds a pull-to-refresh list screen from a fixed layout and leaves data loading to subclasses.
 * onCreateView wires the list, empty and no-network views and attaches header and footer
 * indicators. It then calls initAdapter, which should assign adapter, followed by doAfterInit.
 * Pull gestures run refresh or loadMore after a short delay. Subclasses call resetState when a
 * request ends, to clear isLocked and close whichever indicator is active.
 */
package cn.nortedex.broker.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.nortedex.broker.R;
import cn.nortedex.common.adapter.ListAdapter;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

/**
 * 类描述：ZrcListView下拉刷新父类
 *
 */
public abstract class PullToRefreshFragment extends BrokerBaseFragment {
	protected View noWifiView;
	/**
	 * Paging state for subclasses; within this class only isLocked is ever reset.
	 */
	protected int currentPage = 0;
	protected boolean isLastPage = false;
	protected boolean isLocked = false;
	protected ZrcListView listView;
	protected Handler handler;
	protected View dataSizeZeroView;
	protected ImageView ivDataEmpty;
	public abstract void initAdapter();
	public abstract void refresh();
	public abstract void loadMore();
	public abstract void doAfterInit();

	protected ListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_pull_to_refresh, null);
		this.listView = (ZrcListView) mView.findViewById(R.id.listview);
		this.dataSizeZeroView = mView.findViewById(R.id.layout_void);
		this.ivDataEmpty=(ImageView) dataSizeZeroView.findViewById(R.id.iv_data_empty);
		ivDataEmpty.setBackgroundResource(R.mipmap.icon_common_order_record_no_data);
		noWifiView = mView.findViewById(R.id.layout_no_net_wifi);
		initPull();
		initAdapter();
		// initAdapter may leave adapter null, and then no adapter is attached here.
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		doAfterInit();
		
		return mView;
	}

	private void initPull() {
		// Created on the thread running onCreateView, the UI thread, so the delayed refresh and
		// loadMore calls also run there.
		handler = new Handler();
		// 下拉刷新
		SimpleHeader header = new SimpleHeader(mContext);
		header.setTextColor(0xff666666);
		header.setCircleColor(0xfffe8b00);
		listView.setHeadable(header);
		// 加载更多
		SimpleFooter footer = new SimpleFooter(mContext);
		footer.setCircleColor(0xfffe8b00);
		listView.setFootable(footer);

		listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				// refresh runs 300 ms after the pull starts, posted through the handler rather
				// than called inside the listener.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				}, 300);
			}
		});

		listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadMore();
					}
				}, 300);

			}
		});
	}

	/**
	 * After a successful pull refresh it shows the success text and immediately starts a footer
	 * load-more; a failed refresh only shows the failure text. If a load-more was running instead,
	 * it is marked finished. isLocked is cleared in every case, even when neither indicator is
	 * active.
	 */
	protected void resetState(boolean isSuccess) {
		isLocked = false;
		if (listView.isRefreshing()) {
			if (isSuccess) {
				listView.setRefreshSuccess("加载成功");
				listView.startLoadMore();
			} else {
				listView.setRefreshSuccess("加载失败");
			}
		} else if (listView.isLoadingMore()) {
			listView.setLoadMoreSuccess();
		}
	}

	/**
	 * Same as the version above, but closes a refresh without any message and never chains a
	 * load-more.
	 */
	protected void resetState() {
		isLocked = false;
		if (listView.isRefreshing()) {
			listView.setRefreshSuccess();
		} else if (listView.isLoadingMore()) {
			listView.setLoadMoreSuccess();
		}
	}
}
