/*
 * Shows the detail of an order that is waiting to be grabbed or waiting for payment. On creation
 * it sets up the drawer tags and the bottom status from the order type and `isFromPaying`. It then
 * fetches detail from a discovery or normal endpoint, parses the reply into the matching model and
 * passes it to `bindDiscoverData` or `bindNormalData`. `muInfo` is created before `initView`
 * because `initView` reads it to enable the grab button.
 */
package cn.nortedex.broker.modules.order.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.login.model.UserInfo;
import cn.nortedex.broker.modules.order.model.NormalOrder;
import cn.nortedex.broker.modules.order.model.PostTicketOrder;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends BaseOrderActivity{
    /**
     * Enabled only when `muInfo.isAble()` is true and hidden for paying orders. Its clicks go to
     * the inherited `onClick`, since this class does not override it.
     */
    private Button grabButton;
    private ImageView ivCurrentStatus;
    private UserInfo muInfo;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Must be created before `initView`, which calls `muInfo.isAble()`.
        muInfo = new UserInfo(this);

        initView();
        setListener();

        String url;
        // The same `isDiscoveryType()` check later chooses the response model in `getData`, so the
        // parser always matches the endpoint that was called.
        if(data.isDiscoveryType()){
            //发现码订单接口
            url = "https://api.tickets.example:81/broker-api/order/viewPostTicketOrder";
        } else {
            //普通订单接口
            url = "https://api.tickets.example:81/broker-api/order/view";
        }
        getData(url);
    }

    /** 初始化方法---START---*/
    /**
     * 初始化界面
     */
    @Override protected void initView() {
        super.initView();
        initTitle(TitleStyle.LEFT, "订单详情");
        grabButton = (Button) findViewById(R.id.btn_grab);
        grabButton.setOnClickListener(this);
        grabButton.setEnabled(muInfo.isAble());
        ivCurrentStatus = (ImageView)findViewById(R.id.iv_current_status);

        /*抽屉根据条件显示的控件处理*/
        findViewById(R.id.tv_tag_left_one).setVisibility(View.GONE);
        findViewById(R.id.divider_left).setVisibility(View.GONE);
        findViewById(R.id.divider_right).setVisibility(View.VISIBLE);

        // Face-to-face orders always get the face tag. Other orders get the express tag only when
        // they do not come from paying. A paying express order shows no tag, and the image keeps
        // its layout visibility.
        if (data.isFaceToFace()) {    //设置抽屉上的面交或快递标签
            ivCurrentStatus.setVisibility(View.VISIBLE);
            insertImageView(ivCurrentStatus, R.mipmap.order_detail_face_tag);
        } else if(!isFromPaying){
            ivCurrentStatus.setVisibility(View.VISIBLE);
            insertImageView(ivCurrentStatus, R.mipmap.order_detail_express_tag);
        }

        //设置底部状态内容
        if (isFromPaying) {
            grabButton.setVisibility(View.GONE);
            stateTv.setText("待支付");
        } else {
            stateTv.setText("等待抢单");
        }
    }

    /**
     * 为控件设置监听器
     */
    @Override protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
    }
    /** 初始化方法---END---*/

    /** 事件回调方法---START---*/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity first hides the soft keyboard, then falls through to
        // the default handling.
        hideKeybord();
        return super.onTouchEvent(event);
    }
    /** 事件回调方法---END---*/

    /**
     * 访问接口设置底部或者弹窗内容
     * @param url
     */
    protected void getData(String url){
        // Discovery orders parse into `PostTicketOrder`, which is also stored in the inherited
        // `mPostTicketData`. Normal orders parse into a local `NormalOrder` that is only passed to
        // `bindNormalData`.
        new HttpClient(mContext, url) {
            /** 处理业务---START---*/
            @Override
            protected void onSuccess(Response res){
                if(data.isDiscoveryType()) { //发现码
                    mPostTicketData = JSON.parseObject(res.getString(), PostTicketOrder.class);
                    bindDiscoverData(mPostTicketData);
                }else {                      //普通
                    NormalOrder normalOrder = JSON.parseObject(res.getString(),NormalOrder.class);
                    bindNormalData(normalOrder);
                }
            }/** 处理业务---END---*/

            // These two overrides only delegate to the base `HttpClient`, so failures and errors
            // get its default handling.
            @Override
            protected void onFailed(BaseResult result) {
                super.onFailed(result);
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
            }
        }.addParameter("orderSid", data.sid).post();
    }
}
