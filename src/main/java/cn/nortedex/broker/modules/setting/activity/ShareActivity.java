/*
 * Shows a web page about the app and lets the user share it to a WeChat chat, the WeChat timeline
 * or Weibo, from a popup opened by the title's right button. onCreate registers both SDK clients
 * and records once whether the Weibo app can take share requests. That flag chooses between
 * sending straight to the Weibo app and going through web authorization with a stored or empty
 * token. Weibo results come back through onNewIntent into onResponse, which toasts success, cancel
 * or failure.
 */
package cn.nortedex.broker.modules.setting.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.modules.login.model.UserInfo;
import cn.nortedex.broker.ui.SharePopupWindow;
import cn.nortedex.broker.weiboapi.AccessTokenKeeper;
import cn.nortedex.common.style.TitleStyle;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareActivity extends BrokerBaseActivity implements IWeiboHandler.Response  {
    /**
     * Used as the WeChat description, appended to the timeline title, and sent as the Weibo text.
     */
    private final String shareText = "推荐玩票(卖家)APP，卖票不再难，赚钱更简单。马上注册玩票卖家，轻松挂单，一键抢单，还免拥金。快来加入吧~。";

    private IWXAPI wxApi;
    private IWeiboShareAPI  mWeiboShareAPI;
    private WebView webView;
    private SharePopupWindow sharePopupWindow;
    /**
     * Computed once in onCreate; weiboShare reads it to pick the direct or the authorized send
     * path.
     */
    private boolean isWeiboSupport;

    private static final String SHARE_URL ="https://www.ticketapp.example/app/share/broker-app.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // The WeChat client is registered with this app id here, before any sendReq call in
        // wechatShare.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        // Both conditions must hold: the Weibo app is installed and supports the share API.
        isWeiboSupport = mWeiboShareAPI.isWeiboAppInstalled() && mWeiboShareAPI.isWeiboAppSupportAPI();

        initView();
        setListener();
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.BOTH,"分享",null, R.drawable.selector_share_button);
        // The right title image acts as the share button; its click goes to onClick.
        titleRightImage.setVisibility(View.VISIBLE);
        setFuncationName("管理");
        webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(SHARE_URL);
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title_right:
            // The popup is created on the first tap and reused; whether WeChat is installed and
            // supports the API is checked only at that moment. Each share callback dismisses the
            // popup after sending.
            if(sharePopupWindow == null) {
                sharePopupWindow = new SharePopupWindow(this, wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()) {

                    @Override
                    public void share2Freind() {
                        wechatShare(0);
                        dismiss();
                    }

                    @Override
                    public void share2Circle() {
                        wechatShare(1);

                        dismiss();
                    }

                    @Override
                    public void share2Weibo() {
                        weiboShare();
                        dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dismiss();
                    }
                };

            }
            sharePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Shown at the bottom edge of the activity's root layout.
            sharePopupWindow.showAtLocation((View) findViewById(R.id.layout_all), Gravity.BOTTOM, 0, 0);

                break;

            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * flag 0 sends to a WeChat chat with only the app name as title; any other value posts to the
     * timeline with the share text added to the title.
     */
    private void wechatShare(int flag){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = SHARE_URL;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = flag == 0 ? "玩票-卖家" : "玩票-卖家  "+shareText;
        msg.description = shareText;
        // The thumbnail is decoded from the share icon resource on every call.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_share_broker);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is used as the transaction id of the request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }


    private void weiboShare() {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        weiboMessage.imageObject = getImageObj();
        weiboMessage.mediaObject = getWebpageObj();

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        if(isWeiboSupport) {
            // 3. 发送请求消息到微博，唤起微博分享界面
            mWeiboShareAPI.sendRequest(this, request);
        } else {
            // Without a usable Weibo app the request is sent through web authorization with this
            // app key, redirect and scope list; a stored token is passed when one exists,
            // otherwise an empty string.
            AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                    "http://www.sina.com", "email,direct_messages_read,direct_messages_write," +
                    "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," + "invitation_write");
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

                @Override
                public void onWeiboException(WeiboException e) {
                }

                @Override
                public void onComplete(Bundle bundle) {
                    // The token from a completed authorization is saved so the next share can
                    // reuse it.
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = shareText;
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // identify is the logged-in user's id; title and description stay empty, and actionUrl
        // points at the same share page loaded in the web view.
        mediaObject.identify = new UserInfo(this).getUserId();
        mediaObject.title = "";
        mediaObject.description = "";
        mediaObject.actionUrl = SHARE_URL;
        return mediaObject;
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Only success, cancel and failure show a toast; any other code is ignored.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(ShareActivity .this, "分享成功", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(ShareActivity .this, "取消分享", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(ShareActivity .this,
                        "分享失败" + ",Error Message: " + baseResp.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo app returns its result by relaunching this activity with a new intent;
        // handleWeiboResponse reads it and calls onResponse on this activity.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }
}
