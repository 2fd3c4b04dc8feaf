/*
 * Shows a web page in an in-app WebView under a title bar. initData takes the title and url from
 * intent extras, derives them from the intent's data URI when no title extra is given, or restores
 * them from saved state. initView then sets the title, enables JavaScript and loads the url. Links
 * other than tel: are loaded in the same WebView. Both the title back area and the back key walk
 * the WebView history before closing the activity.
 */
package cn.nortedex.broker.modules.setting.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.common.style.TitleStyle;

/**
 * web view activity
 *
 */
public class WebViewActivity extends BrokerBaseActivity {

	private String title;
	private String url;
	private boolean isjs;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		initData(savedInstanceState);
		initView();
		setListener();
	}

	private void initData(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			title = getIntent().getStringExtra("title");
			url = getIntent().getStringExtra("url");
			String action = getIntent().getStringExtra("action");
			if (action != null) {
				isjs = action.equals("js");
			}
			if(title==null){
				Uri data = getIntent().getData();
				String[] parts = data.toString().split("\\?");
				url = parts[0].replaceAll("self","https");
				title = parts.length > 1 ? parts[1] : "";
			}
		}else{
			// Only title and url are saved and restored; isjs keeps its default false after
			// recreation.
			title = savedInstanceState.getString("title");
			url = savedInstanceState.getString("url");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("title", title);
		outState.putString("url",url);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initView() {
		initTitle(TitleStyle.LEFT, title);
		// One fixed page address gets the label "设置"; every other url gets "订单".
		if("https://www.ticketapp.example/app/broker/about.html".equals(url)){
			setFuncationName("设置");
		}else{
			setFuncationName("订单");
		}
		webView = (WebView) findViewById(R.id.webview);
		WebSettings mwebSettings = webView.getSettings();
		mwebSettings.setDefaultTextEncodingName("utf-8");
		mwebSettings.setJavaScriptEnabled(true);
		webView.loadUrl(url);
		WebSettings webSettings= webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// When the page was opened with action "js", the page's updateVersion function is
				// called with "V" plus the app's version name.
				if(isjs){
					webView.loadUrl("javascript:updateVersion('V" + BrokerApplication.getInstance().getLocalVersionName() + "')");
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;// 返回false，表示当前的url, 不需要app处理，而是在加载到WebView后，交给WebView处理
				// 非 tel: 地址在当前 WebView 中加载
				if (url != null && !url.startsWith("tel:")) {
					view.loadUrl(url);
					ret = true;
				}
				return ret;
			}
		});
	}

	@Override
	protected void setListener() {
		titleLeftLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_left:
			doBack();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	private void doBack(){
		// Shared by the title back area and the back key.
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			finish();
		}
	}

}
