/*
 * Handles push broadcasts from the JPush library. Each broadcast's extras are logged, and the JSON
 * in EXTRA_EXTRA goes to doUpdate. doUpdate parses it into a PushModel, updates the Unread and
 * RefundTag records in the application's shared Realm by order status, and sends broadcasts
 * restricted to this app. Only after that does onReceive act on the intent action, opening
 * LaunchActivity when a notification is tapped.
 */
package cn.nortedex.broker.modules.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.modules.launch.LaunchActivity;
import cn.nortedex.broker.modules.main.model.PushModel;
import cn.nortedex.broker.modules.push.model.RefundTag;
import cn.nortedex.broker.modules.push.model.Unread;
import cn.nortedex.broker.util.JsonUitls;
import cn.nortedex.broker.util.LogUtil;

import com.alibaba.fastjson.JSON;

import io.realm.Realm;

import java.util.List;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    /**
     * Filled lazily from the application on the first doUpdate call and reused on later calls to
     * the same receiver instance.
     */
    private Realm mRealm;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[PushReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        bundle.getString(JPushInterface.EXTRA_ALERT);
        bundle.getString(JPushInterface.EXTRA_MESSAGE);
        bundle.getString(JPushInterface.EXTRA_EXTRA);
        try {
            // Any failure in doUpdate, such as unparsable JSON, is caught here, so the action
            // handling below still runs.
            doUpdate(context, bundle.getString(JPushInterface.EXTRA_EXTRA), bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!"cn.jpush.android.EXTRA".equals(intent.getAction())) {
            if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                //打开自定义的Activity
                Intent i = new Intent(context, LaunchActivity.class);
                i.putExtras(bundle);
                // NEW_TASK is required because a receiver's context is not an Activity; CLEAR_TOP
                // brings an existing LaunchActivity forward and clears what is above it.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);

            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Log.d(TAG, "[PushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            }
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // The notification id is read as an int and the connection flag as a boolean. Every other
        // value is read as a String, so a non-String value prints as null.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }


    public void doUpdate(Context context, String values, Bundle bundle) throws Exception {
        PushModel mPushModel;

        LogUtil.log("JsonUitls.quotationMarkFilter = " + JsonUitls.quotationMarkFilter(values));
        JSONObject jsonObject = new JSONObject(JsonUitls.quotationMarkFilter(values));

        // For a payload such as {"extras":"{...}"}, the value under "extras" is parsed. If that
        // key is missing or its content fails to parse, the whole filtered payload is parsed as
        // PushModel instead.
        try {
            String data = jsonObject.getString("extras");
            mPushModel = JSON.parseObject(data, PushModel.class);
        } catch (Exception e) {
            mPushModel = JSON.parseObject(JsonUitls.quotationMarkFilter(values), PushModel.class);
        }

        if (mRealm == null) {
            mRealm = ((BrokerApplication) context.getApplicationContext()).mRealm;
        }

        //======= 保存的订单状态==========

        if (mPushModel != null) {
            // Status and type checks are separate ifs, so a single push can run more than one
            // branch.
            if ("DRAWBACK_APPLYING".equals(mPushModel.orderStatus)) {

                // Removes only the first Unread row with the order key, in its own transaction,
                // before a second transaction stores the refund tag. A new RefundTag is created on
                // every such push, even when one already exists for that order.
                List<Unread> listData = mRealm.where(Unread.class).equalTo("sid", mPushModel.orderSid).findAll();
                mRealm.beginTransaction();
                if (!listData.isEmpty()) {
                    listData.get(0).removeFromRealm();
                }
                mRealm.commitTransaction();

                //===保存退款标记=====
                mRealm.beginTransaction();

                RefundTag refundTag = mRealm.createObject(RefundTag.class);
                refundTag.setIsFefundTag(mPushModel.orderSid);
                mRealm.commitTransaction();

                Intent intentCancelOrder = new Intent("cn.nortedex.broker.cancel.order");
                // setPackage restricts delivery to this app's own receivers.
                intentCancelOrder.setPackage(context.getPackageName());
                context.sendBroadcast(intentCancelOrder);

            }

            if ("FACE_REMARKING".equals(mPushModel.orderStatus) || "EXPRESS_DELIVERING".equals(mPushModel.orderStatus) || "PAID".equals(mPushModel.orderStatus)) {

                List<Unread> listData = mRealm.where(Unread.class).equalTo("sid", mPushModel.orderSid).findAll();
                // Skips both the insert and the new-order broadcast when the order is already
                // recorded, so a repeated push neither duplicates the row nor announces the order
                // again.
                if (listData.isEmpty()) {

                    //===保存订单状态=====
                    mRealm.beginTransaction();
                    Unread unread = mRealm.createObject(Unread.class);
                    unread.setSid(mPushModel.orderSid);
                    mRealm.commitTransaction();
                    Intent intentNewOrder = new Intent("cn.nortedex.broker.neworder");
                    intentNewOrder.setPackage(context.getPackageName());
                    context.sendBroadcast(intentNewOrder);
                }
            }

            // Only triggers a refresh broadcast; nothing is stored.
            if ("TAKING".equals(mPushModel.orderStatus)) {
                Intent intentRefresh = new Intent("cn.nortedex.broker.notification");
                intentRefresh.setPackage(context.getPackageName());
                context.sendBroadcast(intentRefresh);
            }

            if ("LIVE".equals(mPushModel.orderType)) {
                Intent intentRefresh = new Intent("cn.nortedex.broker.locale");
                intentRefresh.setPackage(context.getPackageName());
                // Copies the push's message text onto the model before it is sent as the
                // "reportData" extra.
                mPushModel.message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                LogUtil.log("keyValue", mPushModel.message);
                intentRefresh.putExtra("reportData", mPushModel);
                context.sendBroadcast(intentRefresh);
            }
        }


    }


}
