/*
 * Shows the signed-in user's saved quote records, which are read from Realm into a list view with
 * the newest first, and a details panel for incoming push messages that can be grabbed. The grab
 * button's openService callback starts and binds ReportService. While it is bound, each new
 * grab-able message fills the panel and plays a sound, and when the sound ends a spoken summary is
 * handed to the service. Messages that arrive while one is being shown or grabbed wait in a FIFO
 * queue, and reportNextMsg takes the next one once the current one is dismissed, quoted or
 * canceled. Grabbing posts a take-ticket request, and on success QuoteDialog collects the price
 * and seat for the quote request. Other pushes either save a quote record, update a canceled one,
 * or cancel the shown or queued message.
 */
package cn.nortedex.broker.modules.main.fragment;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.login.model.UserInfo;
import cn.nortedex.broker.modules.main.impl.IServiceBind;
import cn.nortedex.broker.modules.main.impl.IServiceCallBackActivity;
import cn.nortedex.broker.modules.main.model.Locale;
import cn.nortedex.broker.modules.main.model.PushModel;
import cn.nortedex.broker.modules.main.service.ReportService;
import cn.nortedex.broker.ui.CustomToast;
import cn.nortedex.broker.ui.GrabTicketButton;
import cn.nortedex.broker.ui.QuoteDialog;
import cn.nortedex.common.util.CalendarUtil;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.base.BaseFragment;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.ui.PFViewPager;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.common.util.ViewHolder;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import zrc.widget.ZrcListView;

/**
 * 本地缓存推送信息视图
 */
@SuppressLint("NewApi")
public class LocaleFragment extends BaseFragment {

    // 弹出框退出时,开始下一条播报
    private class CancelViewHandler extends Handler {
        /**
         * Runs one second after showCancelView sends message 0. It restores the normal panel look
         * and list, then moves on to the next queued message.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 26 undoes the size of 32 that showCancelView sets for the red cancel title.
                    titleTv.setTextSize(26);
                    titleLl.setBackgroundResource(R.drawable.shape_circle_rangle_locale);
                    listView.setVisibility(View.VISIBLE);
                    rlOrderDetailsView.setVisibility(View.GONE);
                    setBottomLlVisibility(View.VISIBLE);
                    reportNextMsg();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }


    private GrabTicketButton grabTicketBtn;
    private Realm mRealm;
    private SharedPreferences mShare;
    private ZrcListView listView; // 显示所有的推送消息
    private ImageView dismissCurrentDialogIv; // 删除当前推送消息
    private ImageView soundSwitchIv, shutShopIv; // 声音开关与关闭接单按钮
    private LinearLayout bottomll;
    /**
     * 快速报价部分
     */
    private RelativeLayout rlOrderDetailsView; // 报价面板
    private LoadingDialog loadingDialog;
    private LoadingDialog reloadDialog;

    private TextView titleTv, sessionTv, ticketPriceTv, qualityTv, remarkTv;

    /**
     * The push message now shown or being grabbed, or null when there is none. grabTicket and
     * toQuote read its userSid and ticketSid, and the player's completion listener reads it to
     * build the spoken text.
     */
    public PushModel reportData;

    /**
     * Its completion listener, registered in setListener, is what triggers the spoken summary of
     * reportData.
     */
    private MediaPlayer mPlayer;// 消息提示音

    /**
     * Backing list for the adapter. notifyListViewUpdateAdapter clears it and refills it with
     * Realm Locale objects in reverse query order.
     */
    private List<Locale> list = new ArrayList<Locale>(); // 数据缓存list
    private ListAdapter adapter; // 适配器

    private UserInfo userInfo;

    private Intent intent = null;
    private ServiceConnection conn;
    /**
     * Set in ServiceCallBack.onServiceConnected and cleared in stopService. Many branches use its
     * non-null state to mean order-taking mode is on: while it is null, grab-able pushes are
     * dropped and the queue is not advanced.
     */
    private IServiceBind serviceInImpl; // 服务类回调

    private serviceCallBackActivity callBackInstance;// 服务回调Activity
    /**
     * Goes true when a grab starts. It goes false on grab failure, network loss or error, on
     * quote-dialog dismissal, and when the shown message is canceled. While it is true, new
     * grab-able pushes are queued instead of shown.
     */
    private boolean isGrabing = false; // 是否正在抢单
    /**
     * Derived from the "volume_preference" string: "60" means on, and any other stored value means
     * off.
     */
    private boolean soundSwitch = true; // 开关是否打开声音
    private AudioManager mAudioManager; // 音频管理服务
    /**
     * FIFO of grab-able messages waiting to be shown. notifyNewPushMsg adds to it and may remove a
     * canceled entry, and reportNextMsg polls from it.
     */
    private Queue<PushModel> stayReportList = new LinkedList<PushModel>(); // 保存暂未播报的推送消息

    private LinearLayout titleLl;

    private LinearLayout allLl;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_locale_view, null);
        mShare = BrokerApplication.getInstance().getSharepReferences();
        // onClick stores "60" or "0" under this key. The default "60" makes sound start switched
        // on.
        String currentVoluum = mShare.getString("volume_preference", "60");
        soundSwitch = "60".equals(currentVoluum) ? true : false;
        // The player must exist before setListener runs, because setListener registers its
        // completion listener.
        mPlayer = MediaPlayer.create(activity, R.raw.voice);
        mAudioManager = (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);
        reloadDialog = new LoadingDialog(activity, "数据重新连接中");
        // initView must run first because setListener and initAdapter use the views it finds.
        initView();
        setListener();
        initAdapter();
        // userInfo and mRealm must be set before notifyListViewUpdateAdapter, which queries by the
        // user id.
        userInfo = new UserInfo(activity);
        soundSwitchIv.setImageResource((soundSwitch ? R.drawable.selector_open_sound
                : R.drawable.selector_shut_sound));
        // Created before any binding can happen, because onServiceConnected hands this instance to
        // the service.
        callBackInstance = new serviceCallBackActivity();
        mRealm = BrokerApplication.getInstance().mRealm;
        notifyListViewUpdateAdapter();
        return mView;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initView() {
        // Both switch icons start hidden, and openService makes them visible. The open-sound image
        // set here is replaced in onCreateView by the saved state.
        allLl = (LinearLayout) mView.findViewById(R.id.ll_all);
        listView = (ZrcListView) mView.findViewById(R.id.listview);
        titleTv = (TextView) mView.findViewById(R.id.tv_title);
        sessionTv = (TextView) mView.findViewById(R.id.tv_session);
        ticketPriceTv = (TextView) mView.findViewById(R.id.tv_ticket_price);
        qualityTv = (TextView) mView.findViewById(R.id.tv_quality);
        remarkTv = (TextView) mView.findViewById(R.id.tv_remark);
        dismissCurrentDialogIv = (ImageView) mView
                .findViewById(R.id.dismiss_current_dialog);
        bottomll = (LinearLayout) mView.findViewById(R.id.bottom_ll);
        rlOrderDetailsView = (RelativeLayout) mView
                .findViewById(R.id.rl_order_details_view);
        grabTicketBtn = (GrabTicketButton) mView
                .findViewById(R.id.grab_ticket_btn);
        soundSwitchIv = (ImageView) mView.findViewById(R.id.iv_sound_switch);
        shutShopIv = (ImageView) mView.findViewById(R.id.iv_shut_shop);
        soundSwitchIv
                .setImageResource(R.drawable.selector_open_sound);
        // 报价
        titleLl = (LinearLayout) mView.findViewById(R.id.ll_title);
        loadingDialog = new LoadingDialog(activity);
        soundSwitchIv.setVisibility(View.GONE);
        shutShopIv.setVisibility(View.GONE);
    }

    public void initAdapter() {
        // Binds one saved quote record per row: operation time, price and quantity, content, and a
        // delete icon.
        adapter = new ListAdapter<Locale>(activity, list, R.layout.layout_locale_custom_item_view) {
            @Override
            protected void setItem(View view, final Locale locale, int position) {
                TextView quotePrice = ViewHolder.get(view,
                        R.id.quote_price_tv);
                TextView quoteTime = ViewHolder.get(view,
                        R.id.quote_time_tv);
                ImageView deleteIv = ViewHolder.get(view,
                        R.id.delete_item_iv);
                TextView contentTv = ViewHolder.get(view,
                        R.id.content_tv);
                // If formatting the operation time throws, the exception is ignored and the time
                // text is not set for this row.
                try {
                    quoteTime.setText("报价时间：" + CalendarUtil.getHms(locale.getOperateTime()));
                } catch (Exception e) {}
                // The stored quote price is an integer string in hundredths. For example, "12345"
                // with quantity 2 shows as "报价：￥123×2", because integer division drops the
                // remainder.
                quotePrice.setText("报价：￥"
                        + Integer.parseInt(locale.getQuotePrice()) / 100 + "×"
                        + locale.getTicketQuantity());
                contentTv.setText(locale.getContent());
                // Only the exact string "true" highlights the content. Any other value, null
                // included, shows it grey.
                if ("true".equals(locale.getIsLighted())) {
                    contentTv.setTextColor(getResources().getColor(
                            R.color.rangle_nomal));
                } else {
                    contentTv.setTextColor(getResources().getColor(
                            R.color.wanpiao_gray));
                }
                // Realm writes must happen inside a transaction. The list is then reloaded from
                // the database so the adapter stops holding the removed object.
                deleteIv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mRealm.beginTransaction();
                        locale.removeFromRealm();
                        mRealm.commitTransaction();
                        notifyListViewUpdateAdapter();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        isAddFooterView();
    }

    /**
     * While the stored "IS_DELETED_LOCALE" flag reads true, a hint footer is added under the list.
     * Tapping its delete icon stores false and removes the footer, so it is not added again on
     * later views.
     */
    public void isAddFooterView() {
        final UserInfo info = new UserInfo(activity);
        boolean isAdd = info.getIsFirstOpen("IS_DELETED_LOCALE");
        if (isAdd) {
            final View footer = LayoutInflater.from(activity).inflate(R.layout.layout_locale_first_item_view, null);
            footer.findViewById(R.id.delete_item_iv).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    info.saveBooleanValue("IS_DELETED_LOCALE", false);
                    listView.removeFooterView(footer);
                }
            });
            listView.addFooterView(footer);
        }
    }

    @Override
    protected void setListener() {
        dismissCurrentDialogIv.setOnClickListener(this);
        soundSwitchIv.setOnClickListener(this);
        shutShopIv.setOnClickListener(this);
        dismissCurrentDialogIv.setOnClickListener(this);
        // When the alert sound finishes, the switch icons are hidden and the message is spoken as
        // show name, ticket price divided by 100, and quantity. If no message is current, the
        // icons are shown again instead.
        mPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setSwitchVisibility(View.INVISIBLE);
                if (reportData != null) {
                    LogUtil.log("TEST2", reportData.toString());
                    String msg = "买家求购，"+reportData.showName+"，票面价，"+(reportData.ticketPrice / 100)+"元，数量，"+reportData.ticketQuantity+"张，请抢单";
                    if (serviceInImpl != null)
                        serviceInImpl.reportDetails(msg);
                } else {
                    setSwitchVisibility(View.VISIBLE);
                }
            }
        });

        grabTicketBtn
                .setonGrabTicketListener(new GrabTicketButton.GrabTicketListener() {

                    // Shows the loading dialog and marks the grab as running so new pushes queue
                    // up. It then closes the details panel and sends the take-ticket request.
                    @Override
                    public void grabTicket() {
                        loadingDialog.show();
                        isGrabing = true;
                        resetViewAndGrabBtn();
                        LocaleFragment.this.grabTicket();
                    }

                    // Returns to the list and stops speech. It reports the next message only when
                    // no quote dialog is showing, since that dialog's dismiss listener reports it
                    // otherwise.
                    @Override
                    public void shutDownDialog() {
                        setSwitchVisibility(View.VISIBLE);
                        if (rlOrderDetailsView.getVisibility() == View.VISIBLE) {
                            rlOrderDetailsView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        if (serviceInImpl != null) {
                            serviceInImpl.stopSpeak();
                        }
                        if(quoteDialog == null || !quoteDialog.isShowing()){
                            reportNextMsg();
                        }
                    }

                    @Override
                    public void openService() {
                        soundSwitchIv.setVisibility(View.VISIBLE);
                        shutShopIv.setVisibility(View.VISIBLE);
                        if (serviceInImpl == null) {
                            intent = new Intent();
                            intent.setClass(activity, ReportService.class);
                            activity.startService(intent);
                            conn = new ServiceCallBack();
                            activity.bindService(intent, conn,
                                    Context.BIND_AUTO_CREATE);
                        }
                    }

                    @Override
                    public void stopService() {
                        soundSwitchIv.setVisibility(View.GONE);
                        shutShopIv.setVisibility(View.GONE);
                        if (conn != null) {
                            activity.unbindService(conn);
                        }
                        if (intent != null) {
                            activity.stopService(intent);
                        }
                        serviceInImpl = null;
                    }
                });
    }

    private static final String URL_TAKE_LIVE_TICKET = "https://api.ticketing.example:81/broker-api/order/takeLiveTicket";

    private static final String URL_QUOTE = "https://api.ticketing.example:81/broker-api/order/quote";

    /**
     * Posts the current message's userSid and ticketSid. On success isGrabing stays true until the
     * quote dialog is dismissed. On failure the cancel view shows the server message and the grab
     * flag is reset.
     */
    private void grabTicket() {
        HttpClient http = new HttpClient(activity, URL_TAKE_LIVE_TICKET) {
            @Override
            protected void onSuccess(Response response) {
                loadingDialog.dismiss();
                showQuoteDialog();
            }

            @Override
            protected void onFailed(BaseResult result) {
                showCancelView(result.message);
                isGrabing = false;
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                isGrabing = false;
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                isGrabing = false;
            }
        };
        http.addParameter("userSid", reportData.userSid)
                .addParameter("ticketSid", reportData.ticketSid).post();
    }


    private QuoteDialog quoteDialog;

    /**
     * Opens the price-and-seat dialog for the grabbed message. A valid entry shows the loading
     * dialog and sends the quote.
     */
    private void showQuoteDialog() {
        quoteDialog = new QuoteDialog(activity, reportData);
        quoteDialog.setCanceledOnTouchOutside(false);
        quoteDialog
                .setOnDialogListener(new QuoteDialog.onDialogListener() {
                    @Override
                    public void singlePriceEmpty() {
                        CustomToast.show(activity, "请填写票价", View.GONE);
                    }

                    @Override
                    public void seatEmpty() {
                        ToastUtil.showToast(activity, "请填写座位号");
                    }

                    @Override
                    public void checkSingleSuccess(String price, String seat) {
                        loadingDialog.show();
                        toQuote(price, seat);
                    }
                });
        quoteDialog.show();
        // Asks for the soft keyboard 600 ms after the dialog is shown.
        showKeybord(600);
        // Any dismissal, whether after a quote, after a failed quote or by the user, ends the grab
        // and moves to the next queued message.
        quoteDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                reportNextMsg();
                isGrabing = false;
            }
        });
    }

    /**
     * The sound toggle sets the system stream to 0 or 100, saves "0" or "60" to match what
     * onCreateView reads, and tells the service. Shut-shop announces the stop and clears
     * shopStatus, so later service callbacks reset the grab button. Dismiss closes the panel,
     * stops speech and moves on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sound_switch:
                soundSwitch = !soundSwitch; // 声音取反
                if (!soundSwitch) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0,
                            AudioManager.FLAG_PLAY_SOUND);
                } else {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
                            100, AudioManager.FLAG_PLAY_SOUND);
                }
                Editor editer = mShare.edit();
                editer.putString("volume_preference", (soundSwitch ? "60" : "0"));
                editer.commit();
                soundSwitchIv
                        .setImageResource((soundSwitch ? R.drawable.selector_open_sound
                                : R.drawable.selector_shut_sound));
                if (serviceInImpl != null)
                    serviceInImpl.soundSwitch(soundSwitch);
                break;
            case R.id.iv_shut_shop:
                if (serviceInImpl != null) {
                    serviceInImpl.reportDetails("停止接单了");
                    shopStatus = false;
                }
                grabTicketBtn.stopAnimation();
                setSwitchVisibility(View.GONE);
                break;
            case R.id.dismiss_current_dialog:
                resetViewAndGrabBtn();
                setBottomLlVisibility(View.VISIBLE);
                if (serviceInImpl != null)
                    serviceInImpl.stopSpeak();
                reportNextMsg();
                break;
            default:
                break;
        }
        super.onClick(v);
    }


    /**
     * 播报下一条消息
     */
    private void reportNextMsg() {
        // reportData is cleared first, so it stays null when the queue is empty or no service is
        // bound. For example, with queue [A, B], A is polled and shown and its sound starts, while
        // B waits for the next call.
        reportData = null;
        if (stayReportList.size() != 0 && serviceInImpl != null) {
            reportData = stayReportList.poll();
            initPopInfo(reportData);
            grabTicketBtn.newOrderNotify();
            mPlayer.start();
        }
    }

    /**
     * 重置抢单按钮显示
     */
    private void resetViewAndGrabBtn() {
        // Does nothing unless the details panel is visible. The grab button is reset only while
        // the service is bound.
        if (rlOrderDetailsView.getVisibility() == View.VISIBLE) {
            rlOrderDetailsView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (serviceInImpl != null) {
                grabTicketBtn.setAgain();
            }
        }
    }

    /**
     * 通知新的推送消息
     *
     * @param data
     */
    public void notifyNewPushMsg(PushModel data) {
        // isPop "true" marks a message that can be grabbed. It is shown at once only when the
        // service is bound, the button is not busy and no grab is running; otherwise it is queued.
        if (data.isPop.equals("true")) { // 可抢单
            if (serviceInImpl != null) { // 接单模式开启
                if (!grabTicketBtn.getIsGrabingStatus()) { // 当前播报结束才会播报下一条信息
                    if (isGrabing) { // 当前正在抢单
                        stayReportList.add(data);
                    } else {
                        reportData = data;
                        initPopInfo(data);

                        grabTicketBtn.setAgain();
                        grabTicketBtn.newOrderNotify();
                        mPlayer.start();
                    }
                } else {
                    stayReportList.add(data);
                }
            }
        } else {
            // Non-grab-able pushes: a "quote" operation stores a record, isQuoted "true" updates a
            // stored record, and anything else is treated as a cancel of the shown or a queued
            // message.
            if ("quote".equals(data.operate)) { // 报价
                saveLocaleMsg(data);
                notifyListViewUpdateAdapter();
            } else if ("true".equals(data.isQuoted)) { // 报价取消,更新DB
                updateCancelMsg(data);
            } else if (reportData != null) {
                // A cancel matching the shown message by ticketSid and userSid stops speech and
                // resets the button. If the quote dialog is open, it is closed with its listener
                // removed, so only the cancel view's delayed handler reports the next message.
                if (reportData.ticketSid.equals(data.ticketSid) && reportData.userSid.equals(data.userSid)) {
                    if (serviceInImpl != null) {
                        serviceInImpl.stopSpeak();
                    }
                    grabTicketBtn.setAgain();
                    if (quoteDialog != null && quoteDialog.isShowing()) {
                        quoteDialog.setOnDismissListener(null); // the cancel view reports the next message
                        quoteDialog.dismiss();
                        isGrabing = false;
                    }
                    showCancelView(data.message);
                } else {
                    // Removes only the first queued entry with the same userSid and ticketSid. The
                    // loop breaks right after removing it. The queue is searched only while some
                    // message is current.
                    for (PushModel itemData : stayReportList)
                        if (data.userSid.equals(itemData.userSid)
                                && data.ticketSid.equals(itemData.ticketSid)) {
                            stayReportList.remove(itemData);
                            break;
                        }
                }
            }
        }
    }

    /**
     * 更新 报价取消消息
     *
     * @param data
     */
    public void updateCancelMsg(PushModel data) {
        // Finds stored records matching userSid, requestTime and ticketSid, and updates the
        // highlight and content of the first match only. The list is refreshed even when nothing
        // matched.
        LogUtil.log("updateDB", "message    == " + data.message
                + "      isLingth = " + data.isLighted + "    userSid = "
                + data.userSid + "      requestTime　＝　 " + data.requestTime
                + "       ticketSid  " + data.ticketSid);
        List<Locale> listData = mRealm.where(Locale.class)
                .equalTo("userSid", data.userSid)
                .equalTo("requestTime", data.requestTime)
                .equalTo("ticketSid", data.ticketSid).findAll();
        LogUtil.log("updateDB", "data size = " + listData);

        if (listData.size() > 0) {
            mRealm.beginTransaction();
            Locale itemData = listData.get(0);
            itemData.setIsLighted(data.isLighted);
            itemData.setContent(data.message);
            mRealm.commitTransaction();
        }
        notifyListViewUpdateAdapter();
    }

    /**
     * 接单模式下报价成功,缓存 报价消息
     *
     * @param data
     */
    private void saveLocaleMsg(PushModel data) {
        // A record with the same msgId and operateTime blocks the save, so a repeated push is
        // stored once. The new record gets the current user id so notifyListViewUpdateAdapter's
        // filter picks it up.
        List<Locale> list = mRealm.where(Locale.class)
                .equalTo("msgId", data.msgId)
                .equalTo("operateTime", data.operateTime).findAll();
        LogUtil.log("updateDB", "list size " + list.size());
        LogUtil.log("updateDB", "msgid  " + data.msgId);
        if (list.size() == 0) {
            mRealm.beginTransaction();
            Locale localeData = mRealm.createObject(Locale.class);
            localeData.setIsread(false);
            localeData.setIsSound(data.isSound);
            localeData.setUserid(userInfo.getUserId());
            localeData.setTitle(data.showName);
            localeData.setContent(data.message);
            localeData.setRequestTime(data.requestTime);
            localeData.setQuotePrice(data.quotePrice);
            localeData.setTicketQuantity(data.ticketQuantity);
            localeData.setIsLighted(data.isLighted);
            localeData.setUserSid(data.userSid);
            localeData.setTicketSid(data.ticketSid);
            localeData.setOperateTime(data.operateTime);
            localeData.setMsgId(data.msgId);
            mRealm.commitTransaction();
        }
    }

    /**
     * 从数据库重新读取当前用户的消息(倒序)并刷新adapter
     */
    private void notifyListViewUpdateAdapter() {
        // Queries the current user's records and copies them from last to first, so the list shows
        // them in reverse query order.
        List<Locale> listData = mRealm.where(Locale.class)
                .equalTo("userid", userInfo.getUserId()).findAll();
        LogUtil.log("userid", "listData size  =  " + listData.size());
        list.clear();
        for (int i = listData.size() - 1; i >= 0; i--) {
            list.add(listData.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化弹窗消息
     *
     * @param data 推送消息实体类
     */
    public void initPopInfo(PushModel data) {
        // Swaps the list for the details panel. The ticket price is divided by 100, and the remark
        // line is blank when the leave message is the empty string.
        rlOrderDetailsView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        titleTv.setText(data.showName);
        sessionTv.setText("场次：    " + data.showSchedule);
        ticketPriceTv.setText("票面价：￥" + (data.ticketPrice / 100));
        qualityTv.setText("数量：    " + data.ticketQuantity + "  张");
        remarkTv.setText("".equals(data.userLeaveMessage) ? "" : "留言：    "
                + data.userLeaveMessage);
    }

    /**
     * 进行报价
     *
     * @param price 报价
     */
    public void toQuote(String price, String seat) {
        // Sends the quote for the current message. On success, closing the quote dialog fires its
        // dismiss listener, which clears isGrabing and reports the next message, and speech is
        // stopped.
        LogUtil.log("quotequotequote", "userSid = " + reportData.userSid
                + "     ticketSid = " + reportData.ticketSid + "   price = "
                + price);
        HttpClient http = new HttpClient(activity, URL_QUOTE) {
            @Override
            protected void onSuccess(Response response) {
                loadingDialog.dismiss();
                quoteDialog.dismiss();
                if (serviceInImpl != null) // 报价成功后声音停止
                    serviceInImpl.stopSpeak();
                CustomToast.show(activity, "已报价，请等待用户选择");
            }

            @Override
            protected void onFailed(BaseResult result) {
                // The quote dialog's dismiss listener reports the next message.
                if (quoteDialog != null)
                    quoteDialog.dismiss();
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }
        };
        http.addParameter("userSid", reportData.userSid)
                .addParameter("ticketSid", reportData.ticketSid)
                .addParameter("quotePrice", price).addParameter("seatNo", seat)
                .post();
    }


    /**
     * 显示订单取消
     */
    private void showCancelView(String title) {
        // Shows the title in red at size 32 with the bottom bar hidden. A new handler on the
        // calling thread restores the normal view 1000 ms later.
        loadingDialog.dismiss();
        rlOrderDetailsView.setVisibility(View.VISIBLE);
        titleTv.setText(title);
        titleLl.setBackgroundResource(R.drawable.shape_circle_red_locale);
        listView.setVisibility(View.GONE);
        titleTv.setTextSize(32);
        setBottomLlVisibility(View.INVISIBLE);
        Message msg = new Message();
        msg.what = 0;
        CancelViewHandler handler = new CancelViewHandler();
        handler.sendMessageDelayed(msg, 1 * 1000);
    }

    /**
     * 设置声音与关闭接单模式显示
     */
    private void setSwitchVisibility(int status) {
        soundSwitchIv.setVisibility(status);
        shutShopIv.setVisibility(status);
    }

    private void setBottomLlVisibility(int status) {
        bottomll.setVisibility(status);
    }

    /**
     * Expects the service's binder to implement IServiceBind. On connect it registers the callback
     * object, announces that order taking has started, and sets shopStatus.
     */
    public class ServiceCallBack implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceInImpl = (IServiceBind) service;
            serviceInImpl.setOnServiceCallBackActivityListener(callBackInstance);
            serviceInImpl.reportDetails("开始接单了");
            shopStatus = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    }

    /**
     * description : 服务回调Activity
     */
    public class serviceCallBackActivity implements IServiceCallBackActivity {
        @Override
        public void stopShop() { // 关闭接单模式后抢单按钮需重置
            if (!shopStatus)
                grabTicketBtn.initGrabBtn();
        }

        @Override
        public void reportEnd() {
            if (!shopStatus) {
                grabTicketBtn.stopGrabTicket();
            }
        }
    }

    /**
     * True from service connection until the shut-shop icon is tapped.
     */
    private boolean shopStatus = false; // 是否开启了接单

    /**
     * Set by the owner. onCustomResume shows the reload dialog only while it is true.
     */
    private boolean isChooseCurrPageTag = false;

    private PFViewPager pager; // 获取父类Viewpager

    public void setPFViewPager(PFViewPager pager) {
        this.pager = pager;
    }

    public void setCurrPageTag(boolean isChooseCurrPageTag) {
        this.isChooseCurrPageTag = isChooseCurrPageTag;
    }

    /**
     * 当未到达场馆时点击
     */
    public void showHintUserDialog() {
        // A latitude whose decimal text uses exponent notation counts as a failed fix.
        // Double.toString uses it for magnitudes below 10^-3, for example 1.0E-4. "否" restarts the
        // location client and "是" switches the pager to its first page.
        double latitude = BrokerApplication.getInstance().latitude;
        String latitudeText = latitude + "";
        if (latitudeText.contains("E")) {
            ToastUtil.showToast(activity, "定位失败");
        } else {
            PFDialog dialog = new PFDialog(activity, "提示", "请确认您已到场馆附近", "否", "是");
            dialog.setCancelListener(new PFDialog.CancelListener() {
                @Override
                public void onCancelClick() {
                    BrokerApplication.getInstance().mLocationClient.start();
                }
            });
            dialog.setSureListener(new PFDialog.SureListener() {

                @Override
                public void onSureClick(View v) {
                    if (pager != null)
                        pager.setCurrentItem(0);
                }
            });
            dialog.show();
        }
    }

    public boolean getCurrPageTag() {
        return isChooseCurrPageTag;
    }

    /**
     * When the grab button is in its initial state, the fragment is attached and this page is
     * chosen, a reload dialog is shown and dismissed after one second by CustomHandler.
     */
    public void onCustomResume() {
        if (grabTicketBtn != null)
            LogUtil.log("initStatus", "" + grabTicketBtn.getIsInitStatus());
        if (grabTicketBtn != null && grabTicketBtn.getIsInitStatus() && isAdded() && getCurrPageTag()) {
            reloadDialog.setCanceledOnTouchOutside(true);
            reloadDialog.show();
            Message msg = new Message();
            msg.what = 0;
            CustomHandler handler = new CustomHandler();
            handler.sendMessageDelayed(msg, 1 * 1000);
        }
    }

    public class CustomHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    reloadDialog.dismiss();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }


    /**
     * SHOW_FORCED asks for the keyboard even though it was not requested by the user touching an
     * input field.
     */
    private void doShowKeybord(View view) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * The handler uses the calling thread's looper, so the delayed request runs on that thread,
     * targeting the root layout.
     */
    protected void showKeybord(long delayTime) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                doShowKeybord(allLl);
            }
        }, delayTime);
    }
}
