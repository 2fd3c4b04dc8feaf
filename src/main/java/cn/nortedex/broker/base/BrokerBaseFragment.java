/*
 * Base fragment that adds a shared error-state panel, title helpers, soft-keyboard helpers and
 * analytics page tracking. Subclasses first call initErrorTypeView with their root view. They then
 * call changeViewStatus to show one of the error images and messages or to hide the panel. The
 * frozen-account message is taken from the freeze field, which stays null unless a subclass sets
 * it.
 */
package cn.nortedex.broker.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.util.ErrorType;
import cn.nortedex.common.base.BaseFragment;
import cn.nortedex.common.style.TitleStyle;

import com.umeng.analytics.MobclickAgent;

import zrc.widget.ZrcListView;

/**
 * 类描述：所有Fragment的父类
 */
public abstract class BrokerBaseFragment extends BaseFragment{
	protected View mErrorType;
	protected ImageView mIvErrorType;
	protected TextView mTvErrorType;
	protected Button mBtnReload;
	protected String freeze;

	/**
	 * Sets the centre title. When rightString is non-null it also shows the right text and
	 * background image, and rightId must then be non-null because unboxing a null Integer throws.
	 */
	protected void initTitle(TitleStyle style, String centerString,
							 String rightString, Integer rightId,String pint) {
		initTitle(style, centerString);
		if (rightString != null) {
			titleRightText.setText(rightString);
			titleRightImage.setBackgroundResource(rightId);
			titleRightImage.setVisibility(View.VISIBLE);
		}

	}



	@Override
	public void onResume() {
		super.onResume();
		// Every subclass reports the same page name, "MainScreen"; tracking is skipped while
		// isDebug is true.
		if (!BrokerApplication.getInstance().isDebug)
			MobclickAgent.onPageStart("MainScreen"); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!BrokerApplication.getInstance().isDebug)
			MobclickAgent.onPageEnd("MainScreen");
	}

	/**
	 * 修改页面状态
	 * @param type 错误类型
	 * @param listView   加载框
     */
	protected void changeViewStatus(ErrorType type,ZrcListView listView) {
		// Finishes the list's pull refresh with an empty message before the panel changes, so the
		// spinner stops whatever the outcome; a null list skips this step.
		if (listView != null)
			listView.setRefreshSuccess("");
		changeViewStatus(type);
	}

	/**
	 * Requires initErrorTypeView to have run, because each branch uses the panel views. Every
	 * visible state sets both image and text, while GONE only hides the panel.
	 */
	protected void changeViewStatus(ErrorType type) {
		switch (type) {
			case FROZEN:
				mErrorType.setVisibility(View.VISIBLE);
				mIvErrorType.setBackgroundResource(R.mipmap.icon_account_locked);
				mTvErrorType.setText(freeze);
				break;
			case OUTTIME:
				mErrorType.setVisibility(View.VISIBLE);
				mIvErrorType.setBackgroundResource(R.mipmap.icon_request_out_time);
				mTvErrorType.setText(getResources().getString(R.string.request_out_time));
				break;
			case DATAEMPTY:
				mErrorType.setVisibility(View.VISIBLE);
				mIvErrorType.setBackgroundResource(R.mipmap.icon_common_order_record_no_data);
				mTvErrorType.setText(getResources().getString(R.string.data_empty));
				break;
			case NONETWORK:
				mErrorType.setVisibility(View.VISIBLE);
				mIvErrorType.setBackgroundResource(R.mipmap.icon_no_net_work);
				mTvErrorType.setText(getResources().getString(R.string.no_network));
				break;
			case SERVICERROR:
				mErrorType.setVisibility(View.VISIBLE);
				mIvErrorType.setBackgroundResource(R.mipmap.common_server_error);
				mTvErrorType.setText(getResources().getString(R.string.service_error));
				break;
			case GONE:
				mErrorType.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}
	/**
	 * Binds the panel views from the given layout; the reload button is only looked up here and
	 * gets no listener.
	 */
	protected void initErrorTypeView(View mView){
		mErrorType = mView.findViewById(R.id.ll_error_type_view);
		mIvErrorType = (ImageView) mView.findViewById(R.id.iv_bg_type);
		mTvErrorType = (TextView) mView.findViewById(R.id.tv_cope_writer_type);
		mBtnReload = (Button) mView.findViewById(R.id.btn_error_type_reload);

	}
    protected void doShowKeybord(Activity mActivity, View view) {
        ((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Hides the keyboard using the focused view's window token; with no focused view there is no
     * token, so nothing happens.
     */
    protected void hideKeyBord(Activity mActivity) {
        View v = mActivity.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }
}
