/*
 * Shows the detail screen for one show. It takes a ShowPostTicketData from the launching intent or
 * saved state to pick the show id, posts that id to the show view endpoint, and on success fills
 * in the cover, title, schedule, venue, starting price, HTML remark and a poster grid. The fetched
 * Show is shared by the click handlers, which do nothing until it arrives. Tapping a poster opens
 * ShowPhotoActivity with every poster URL and the tapped index. The share button offers WeChat
 * chat, WeChat timeline and Weibo, each using the cover image's drawing cache as the picture, and
 * Weibo replies come back through onNewIntent into onResponse.
 */
package cn.nortedex.broker.modules.postticket.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.login.model.UserInfo;
import cn.nortedex.broker.modules.postticket.model.Show;
import cn.nortedex.broker.modules.postticket.model.ShowDetailResult;
import cn.nortedex.broker.modules.postticket.model.ShowPostTicketData;
import cn.nortedex.broker.ui.SharePopupWindow;
import cn.nortedex.broker.ui.scrollgridview.model.SingleItem;
import cn.nortedex.broker.ui.scrollgridview.view.CustomGridView;
import cn.nortedex.broker.ui.scrollgridview.view.ScrollGridLayout;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.broker.weiboapi.AccessTokenKeeper;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.ViewHolder;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IGridItem so the poster grid calls setItem to bind each cell, and
 * IWeiboHandler.Response so Weibo share results reach onResponse.
 */
public class ShowDetailActivity extends BrokerBaseActivity implements CustomGridView.IGridItem,IWeiboHandler.Response {
    /**
     * Request code checked in onActivityResult; a RESULT_OK under this code closes this screen and
     * passes RESULT_OK back to its caller.
     */
    private static final int REQUEST_ORDER = 101;
    private static final int REQUEST_LOGIN = 102;

    /**
     * Launch payload, restored in initData after recreation and used here only to derive showSid.
     */
    private ShowPostTicketData data;

    private LoadingDialog dialog;

    private ImageView coverImage;
    private TextView eventTitleText;
    private TextView eventTimeText;
    private TextView eventPlaceText;
    private TextView eventAddressText;
    private TextView startPriceText;
    private WebView remarkWebView;
    private ViewGroup photoContainerLayout;

    /**
     * Null until doGetDetail succeeds; every show-dependent branch of onClick checks it first, so
     * taps made before loading finishes do nothing.
     */
    private Show show;
    /**
     * Id posted to the server, copied into the Show when the response lacks one, and used in the
     * shared web link.
     */
    private String showSid;

    /**
     * Absolute poster URLs in grid order, so a cell's id is also its index in this list when the
     * list is handed to ShowPhotoActivity.
     */
    private List<String> posters = new ArrayList<>();

    private PFDialog timeDialog;
    private SharePopupWindow sharePopupWindow;
    private IWXAPI wxApi;
    private IWeiboShareAPI mWeiboShareAPI;
    /**
     * Sampled once in initShareApi; weiboShare uses it to choose between sending through the
     * installed Weibo app and the authorization path with a stored token.
     */
    private boolean isWeiboSupport;
    private boolean isFromOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first because doGetDetail, reached from initActivity, posts showSid.
        initData(savedInstanceState);
        initActivity();
    }

    @Override
    protected void initActivity() {
        setContentView(R.layout.activity_show_detail);
        initShareApi();
        initView();
        setListener();
        // The request starts last because its success callback writes into the views found by
        // initView.
        doGetDetail();
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.BOTH, R.string.title_show_detail,null, R.drawable.selector_share_button);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightImage.setVisibility(View.VISIBLE);
        coverImage = (ImageView) findViewById(R.id.iv_cover);

        eventTitleText = (TextView) findViewById(R.id.tv_event_title);
        eventTimeText = (TextView) findViewById(R.id.tv_event_time);
        eventPlaceText = (TextView) findViewById(R.id.tv_event_place);
        eventAddressText = (TextView) findViewById(R.id.tv_address);
        startPriceText = (TextView) findViewById(R.id.tv_start_price);
        remarkWebView = (WebView) findViewById(R.id.webview_remark);
        photoContainerLayout = (ViewGroup) findViewById(R.id.layout_photo);
    }

    private void insertShow2View() {
        BrokerApplication.getInstance().getImageLoader().displayImage("https://broker-api.example:81/broker-api/" + show.cover, coverImage, BrokerApplication.getInstance().getPiaoOpstions());

        eventTitleText.setText(show.name);
        eventTimeText.setText(show.showScheduleDesp);
        eventPlaceText.setText(show.venueName);

        // Falls back to a fixed notice when the venue address is null or empty.
        eventAddressText.setText(show.venueAddress != null && !show.venueAddress.isEmpty() ? show.venueAddress : "暂无场馆的地址信息");
        // Shown as a starting price, e.g. fixedPrice 180 gives ￥180起.
        startPriceText.setText("￥" + show.fixedPrice + "起");
        remarkWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The remark is server-supplied HTML; UTF-8 is set both as the default encoding and in the
        // MIME type passed to loadData.
        remarkWebView.loadData(show.remark, "text/html; charset=UTF-8", null);
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        findViewById(R.id.layout_time).setOnClickListener(this);
        findViewById(R.id.layout_place).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_time:
                if (show == null) break;
                if (timeDialog == null) {
                    // Built once and reused; the comma-separated schedule becomes one entry per
                    // line, e.g. "a,b" turns into two lines, a and b.
                    String timeStr = show.showScheduleDesp.replaceAll(",", "\n").trim();
                    timeDialog = new PFDialog(this, "演出时间", timeStr, "确定", View.GONE);
                }
                timeDialog.show();
                break;
            case R.id.iv_cover:
                if (show == null) break;
                // Opens the cover full size using the same prefixed URL as the thumbnail.
                showPicture("https://broker-api.example:81/broker-api/" + show.cover);
                break;
            case R.id.layout_title_right://分享
                if (show == null) break;
                if (sharePopupWindow == null) {
                    // Built on the first tap; the flag tells the popup whether WeChat is installed
                    // and supports the API, and each callback dismisses the popup after sending.
                    sharePopupWindow = new SharePopupWindow(this,(wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI())) {
                        @Override
                        public void share2Freind() {
                            // Flag 0 selects the chat session scene; flag 1 selects the timeline.
                            wechatShare(0);//微信  朋友
                            dismiss();
                        }

                        @Override
                        public void share2Circle() {
                            wechatShare(1);//朋友圈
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
                // Anchored to the bottom of the screen's root layout.
                sharePopupWindow.showAtLocation((View) findViewById(R.id.layout_show_detail_all), Gravity.BOTTOM, 0, 0);
            default:
                break;
        }
        // Every click, handled above or not, is then passed to the base class handler.
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are acted on; other result codes fall straight through to the
        // base class.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ORDER:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void initData(Bundle savedInstanceState) {
        // A fresh launch reads the intent extra; recreation reads the copy saved under the same
        // key in onSaveInstanceState.
        if(savedInstanceState == null) {
            data = (ShowPostTicketData) getIntent().getSerializableExtra("data");
        } else {
            data = (ShowPostTicketData)savedInstanceState.getSerializable("data");
        }
        if(data != null) {
            // An empty showSid on the payload falls back to the nested show's sid; any other
            // value, null included, is used as is.
            showSid = "".equals(data.showSid)?data.data.show.sid:data.showSid;
        }
    }

    private void initShareApi() {
        // Both SDK clients are created and registered before any share is attempted.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        // Read only here, so a change in Weibo installation is seen only when the activity is
        // created again.
        isWeiboSupport = mWeiboShareAPI.isWeiboAppInstalled() && mWeiboShareAPI.isWeiboAppSupportAPI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // After recreation initData reads data back from this bundle, and doGetDetail fetches the
        // show again.
        outState.putSerializable("show",show);
        outState.putSerializable("data",data);
        super.onSaveInstanceState(outState);
    }

    private void doGetDetail() {
        // The loading dialog is created once and reused on later calls.
        if(dialog == null) {
            dialog = new LoadingDialog(this);
        }
        dialog.show();
        // Sends showSid as its only parameter; every callback dismisses the loading dialog, and
        // the frozen, error and network-down paths replace the content with an error view of the
        // matching type.
        new HttpClient(mContext, "https://broker-api.example:81/broker-api/show/view") {
            @Override
            protected void onSuccess(Response res) {
                dialog.dismiss();
                LogUtil.log("order detail res = " + res.getString());
                ShowDetailResult result = JSON.parseObject(res.getString(),ShowDetailResult.class);
                show = result.data.show;
                show.fixPrice();
                // A sid missing from the response is filled with the requested id, so later code
                // can rely on it.
                if(show.sid == null) {
                    show.sid = showSid;
                }
                insertShow2View();
                addPosters();
            }

            @Override
            protected void onFrozen(BaseResult res) {
                dialog.dismiss();
                setErrorContentView(ErrorType.frozen,null);
            }

            @Override
            protected void onFailed(BaseResult result) {
                // A failed result only dismisses the dialog after the base handling and leaves the
                // current content in place.
                super.onFailed(result);
                dialog.dismiss();
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                dialog.dismiss();
                setErrorContentView(ErrorType.service,null);
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                dialog.dismiss();
                setErrorContentView(ErrorType.network,null);
            }
        }.addParameter("showSid",showSid).post();
    }

    private void addPosters() {
        // With no pictures the poster area is hidden.
        if(show.showPictures.size() == 0) {
            photoContainerLayout.setVisibility(View.GONE);
        } else {
            photoContainerLayout.setVisibility(View.VISIBLE);
            List<SingleItem> items = new ArrayList<>();
            for(int i=0;i<show.showPictures.size();i++) {
                Show.Poster poster = show.showPictures.get(i);
                SingleItem item = new SingleItem();
                item.setText("");
                item.setImgUrl("https://broker-api.example:81/broker-api/" + poster.poster);
                // The index is the item id, so setItem can map a tapped cell back to its place in
                // posters.
                item.setId(i);
                items.add(item);
                posters.add("https://broker-api.example:81/broker-api/" + poster.poster);
            }
            // Any earlier grid is removed first, so only one ScrollGridLayout is shown.
            photoContainerLayout.removeAllViews();
            photoContainerLayout.addView(new ScrollGridLayout(this,items,3,1,R.layout.item_show_poster));
        }
    }

    @Override
    public void setItem(View convertView, SingleItem item) {
        ImageView itemImage = ViewHolder.get(convertView,R.id.iv_item);
        BrokerApplication.getInstance().getImageLoader().displayImage(item.getImgUrl(),itemImage, BrokerApplication.getInstance().getPhotoOptions());
        // The item index is stored as a view tag so the click listener below can tell which cell
        // was tapped.
        convertView.setTag(R.id.iv_item,item.getId());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, the third poster has id 2, so the viewer opens at position 2 and
                // its title reads 3/N.
                int id = (int) view.getTag(R.id.iv_item);
                Intent intent = new Intent(mContext,ShowPhotoActivity.class);
                // The cast holds because posters is created as an ArrayList.
                intent.putStringArrayListExtra("reportData", (ArrayList<String>) posters);
                intent.putExtra("position",id);
                startActivity(intent);
            }
        });
    }

    private void wechatShare(int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Link built from showSid; the same page is used as the Weibo action URL.
        webpage.webpageUrl = "https://www.share-site.example/app/show/" + showSid + ".html";
        // Chat shares use a plain title, while timeline shares add the show name, e.g. flag 1 for
        // show X gives "玩票推荐 - X".
        msg.title = flag == 0?"玩票推荐":"玩票推荐 - " + show.name;
        msg.description = show.name;
        // The cover view's drawing cache is used as the thumbnail, so it shows whatever the cover
        // currently displays.
        coverImage.buildDrawingCache();
        Bitmap thumb = coverImage.getDrawingCache();
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    private void weiboShare() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        weiboMessage.imageObject = getImageObj();
        weiboMessage.mediaObject = getWebpageObj();

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // With the Weibo app available, the request goes straight to it; otherwise the SDK gets
        // the auth info and any stored token, or an empty string if none is stored.
        if (isWeiboSupport) {
            mWeiboShareAPI.sendRequest(this, request);
        } else {
            AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                    "http://www.sina.com", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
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
                    // A token obtained during this share is stored so that later shares can pass
                    // it.
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = "玩票推荐 - " + show.name;
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        coverImage.buildDrawingCache();
        Bitmap bitmap = coverImage.getDrawingCache();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // The share is tagged with the signed-in user's id.
        mediaObject.identify = new UserInfo(this).getUserId();
        mediaObject.title = "";
        mediaObject.description = show.name;
        coverImage.buildDrawingCache();
        Bitmap bitmap = coverImage.getDrawingCache();
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = "https://www.share-site.example/app/show/" + showSid + ".html";
        return mediaObject;
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Only these three codes show a toast; any other code is ignored.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this, "分享失败,Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onNewIntent (Intent intent) {
        super.onNewIntent(intent);

        // 接收微博客户端请求的数据。
        // 当微博客户端唤起当前应用并进行分享时，该方法被调用。
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }
}
