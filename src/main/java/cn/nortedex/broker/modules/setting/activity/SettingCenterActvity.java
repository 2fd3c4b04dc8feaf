/*
 * Shows the settings screen: a SettingGroup built from four SettingModel rows (about page,
 * feedback, cache clearing, version check), an orange dialable service-phone line and a logout
 * button. Row taps arrive in onClick(SettingModel), which dispatches on each model's action string
 * to start an activity, clear the image cache and refresh that row's size text, or run the upgrade
 * check. The upgrade check posts the local version code and shows an optional or forced
 * UpdateApkDialog. Confirming it downloads the APK on a background thread and installs it only if
 * its package name and signing certificates match the running app. Logout is confirmed in a
 * dialog, stops push, clears stored Unread records through a Handler message and then calls the
 * logout endpoint; every outcome of that request except a frozen account ends in the application's
 * onInvalid.
 */
package cn.nortedex.broker.modules.setting.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.dialog.UpdateApkDialog;
import cn.nortedex.broker.modules.advice.AdviceActivity;
import cn.nortedex.broker.modules.main.model.Update;
import cn.nortedex.broker.modules.push.model.Unread;
import cn.nortedex.broker.util.DownloadFileUtils;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.model.SettingModel;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.SettingGroup;
import cn.nortedex.common.ui.SettingView;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.FileUtil;
import cn.nortedex.common.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class SettingCenterActvity extends BrokerBaseActivity implements SettingView.OnClickListener {
    private LinearLayout containerLayout;
    private SettingGroup settingGroup;
    /**
     * Row data shared with settingGroup: initModels must fill it before the group is built, and
     * the cache row's content is later changed in place before notifyDataSetChanged.
     */
    private List<SettingModel> models = new ArrayList<>();
    private PFDialog logoutDialog;
    private UpdateApkDialog updateDialog;
    /**
     * True while the most recently shown update dialog is the forced kind, false after an optional
     * one.
     */
    private boolean forcedUpdate = false;
    private LoadingDialog loadingDialog;
    private TextView servicePhoneText;
    /**
     * Application-wide Realm read in onCreate; LogoutHandler clears Unread records through it.
     */
    private Realm mRealm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_center_actvity);
        initView();
        setListener();
        // Assigned after initView and setListener, which is enough because mRealm is first used
        // only when the logout handler runs.
        mRealm = ((BrokerApplication) getApplicationContext()).mRealm;
    }

    @Override
    protected void setListener() {
        // Both clicks are routed to onClick(View) below, which also forwards them to the base
        // class.
        titleLeftLayout.setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, R.string.setting);
        setFuncationName("管理");

        containerLayout = (LinearLayout) findViewById(R.id.layout_container);
        // initModels must run before the SettingGroup constructor, which receives the already
        // filled list.
        initModels();
        settingGroup = new SettingGroup(this, models);
        containerLayout.addView(settingGroup);
        servicePhoneText = (TextView) findViewById(R.id.tv_service_phone);
        SpannableString msp = new SpannableString("客服电话：400-555-0100");
        // Indexes 5 to 17 skip the five-character label prefix and cover the twelve characters of
        // the number, so only the number turns orange.
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_orange)),5, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        servicePhoneText.setText(msp);
        // The tap itself is handled by the tv_service_phone case in onClick, which opens the
        // dialer.
        servicePhoneText.setMovementMethod(LinkMovementMethod.getInstance());
        servicePhoneText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_logout:
                // Built once on the first tap and reused afterwards; the confirm listener refers
                // back to this same dialog to dismiss it.
                if(logoutDialog == null){
                    logoutDialog = new PFDialog(this,"确认退出？","退出登录后将无法查看订单，重新登录后即可查看","确认");

                    logoutDialog.setSureListener(new PFDialog.SureListener() {
                        @Override
                        public void onSureClick(View v) {
                            logoutDialog.dismiss();
                            // Push is stopped before local data is cleared and before the server
                            // is told.
                            JPushInterface.stopPush(mContext);
                            // 清空本地数据库后退出登录
                            Message msg = new Message();
                            msg.what = 0;
                            // Clearing and the logout request run later in
                            // LogoutHandler.handleMessage, where what = 0 selects that branch.
                            new LogoutHandler().sendMessage(msg);

                        }

                    });
                }
                logoutDialog.show();
                break;

            case R.id.tv_service_phone:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                Uri uri = Uri.parse("tel:400-555-0100");
                callIntent.setData(uri);
                startActivity(callIntent);
                break;
            default:
                break;
        }
        // Every click, handled here or not, is also passed on to the base class.
        super.onClick(v);
    }

    /**
     * Builds the four rows in display order; each action string must match a case in
     * onClick(SettingModel), otherwise tapping that row does nothing.
     */
    private void initModels(){
        //  关于我们
        SettingModel aboutModel = new SettingModel();
        aboutModel.setItemIcon(R.mipmap.me_about_icon);
        aboutModel.setTitle("关于我们");
        aboutModel.setArrowIcon(R.mipmap.me_arrow);
        aboutModel.setAction("WebViewActivity_WITH_ABOUT_ME");
        aboutModel.setData("https://www.ticketapp.example/app/broker/about.html");
        models.add(aboutModel);
        // 意见反馈
        SettingModel adviceModel = new SettingModel();
        adviceModel.setItemIcon(R.mipmap.me_advice_icon);
        adviceModel.setTitle("意见反馈");
        adviceModel.setAction("advice_back");
        adviceModel.setArrowIcon(R.mipmap.me_arrow);
        models.add(adviceModel);
        // 清理缓存
        SettingModel cacheModel = new SettingModel();
        cacheModel.setItemIcon(R.mipmap.me_clear_icon);
        cacheModel.setTitle("清理缓存");
        // The row text is the current disk cache size from countCache, for example 2500000 bytes
        // shows as 2MB.
        cacheModel.setContent(countCache());
        cacheModel.setAction("cache");
        cacheModel.setArrowIcon(R.mipmap.me_arrow);
        models.add(cacheModel);
        // 版本检测
        SettingModel versionModel = new SettingModel();
        versionModel.setItemIcon(R.mipmap.me_version_icon);
        versionModel.setTitle("版本检测");
        versionModel.setAction("update");
        versionModel.setArrowIcon(R.mipmap.me_arrow);
        models.add(versionModel);

    }

    /**
     * Called only after the local Unread data has been cleared. The session is invalidated whether
     * the request succeeds, fails, errors or finds no network; only a frozen account shows the
     * frozen error view instead.
     */
    private void doLogout(){
        new HttpClient(mContext,"https://broker.ticketapp.example:81/broker-api/broker/logout") {
            @Override
            public void onSuccess(Response res) {
                BrokerApplication.getInstance().onInvalid();
            }

            @Override
            protected void onFrozen(BaseResult res) {
                setErrorContentView(BaseActivity.ErrorType.frozen, res.message);
            }

            @Override
            public void onFailed(BaseResult result) {
                BrokerApplication.getInstance().onInvalid();
            }

            @Override
            public void onError(HttpException e) {
                BrokerApplication.getInstance().onInvalid();
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                BrokerApplication.getInstance().onInvalid();
            }


        }.post();
    }

    /**
     * Cases that build an intent start it once after the switch; the cache and update cases do
     * their work in place and leave intent null. The about page differs from the plain web view
     * case only by the extra action=js.
     */
    @Override
    public void onClick(SettingModel model) {
        Intent intent = null;
        switch (model.getAction()){
            case "WebViewActivity_WITH_ABOUT_ME":
                intent =  new Intent(mContext,WebViewActivity.class);
                intent.putExtra("title",model.getTitle());
                intent.putExtra("url", model.getData());
                intent.putExtra("action","js");
                break;
            case "WebViewActivity":
                intent =  new Intent(mContext,WebViewActivity.class);
                intent.putExtra("title",model.getTitle());
                intent.putExtra("url",model.getData());
                break;
            case "advice_back":
                intent = new Intent(mContext, AdviceActivity.class);
                break;
            case "cache":
                ImageLoader loader = BrokerApplication.getInstance().getImageLoader();
                // Disk and memory caches are both cleared, then the size is recounted so the row
                // shows the new figure.
                loader.clearDiskCache();
                loader.clearMemoryCache();
                ToastUtil.showToast(mContext,"清理成功");
                model.setContent(countCache());
                settingGroup.notifyDataSetChanged();
                break;
            case "update":
                updateVersion();
                break;
            default:
                break;
        }
        if (intent != null){
            startActivity(intent);
        }
    }
    /**
     * 版本检测
     */
    private void updateVersion() {
        // Sends the local version code, client type, client name and channel; data.updateCode in
        // the reply selects the case: "1" an optional dialog, "2" a forced dialog, anything else a
        // toast saying the version is current.
        new HttpClient(mContext,"https://broker.ticketapp.example:81/broker-api/appClient/checkForUpgrade"){

            @Override
            protected void onFrozen(BaseResult res) {

            }

            @Override
            protected void onSuccess(Response res) {
                Update updateModel = JSON.parseObject(res.getString(),Update.class);
                if ("1".equals(updateModel.data.updateCode)){
                    // 1:有更新
                    forcedUpdate = false;
                    updateDialog = new UpdateApkDialog(SettingCenterActvity.this, "检测到新版本", updateModel.message, "更新", View.VISIBLE);
                    // Optional update: touching outside closes the dialog.
                    updateDialog.setCanceledOnTouchOutside(true);
                    // Type 0 marks the optional case and 1 the forced one; both download from the
                    // updateUrl the server returned.
                    updateDialog.setCustomListener(new UpdateOnCustomListener(0, updateModel.data.appClient.updateUrl));
                    updateDialog.show();

                }else if ("2".equals(updateModel.data.updateCode)){
                    // 2: 强制更新
                    forcedUpdate = true;
                    updateDialog = new UpdateApkDialog(SettingCenterActvity.this, "检测到新版本", updateModel.message, "立即更新", View.GONE);
                    // Forced update: the dialog cannot be closed by touching outside and gets
                    // View.GONE instead of View.VISIBLE.
                    updateDialog.setCanceledOnTouchOutside(false);
                    updateDialog.setCustomListener(new UpdateOnCustomListener(1, updateModel.data.appClient.updateUrl));
                    updateDialog.show();
                }else {
                    // 没有更新
                    ToastUtil.showToast(SettingCenterActvity.this,"您的版本已是最新");
                }
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
            }

            @Override
            protected void onFailed(BaseResult result) {
                super.onFailed(result);
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
            }
        }.addParameter("versionCode", BrokerApplication.getInstance().getLocalVersionCode()+"").addParameter("clientType","ANDROID")
                .addParameter("clientName", "BROKER")
                .addParameter("channelName", getResources().getString(R.string.channel)).post();
    }

    /**
     *  对话框点击事件
     */
    public class UpdateOnCustomListener implements UpdateApkDialog.OnCustomListener {
        private String updateUrl;
        private final int type;

        public UpdateOnCustomListener(int type, String updateUrl) {
            this.updateUrl = updateUrl;
            this.type = type;
        }

        @Override
        public void rightUpdate() {
            if (null != updateDialog) {
                updateDialog.dismiss();
            }
            loadingDialog = new LoadingDialog(SettingCenterActvity.this, "正在下载");
            loadingDialog.show();
            new Thread() {
                public void run() {
                    // A false result skips the install step entirely; the loading dialog is still
                    // closed below.
                    boolean downloaded = DownloadFileUtils.getInstance(SettingCenterActvity.this).OpenDownloadFile(updateUrl);
                    if (downloaded) {
                        if (null != updateDialog){
                            updateDialog.dismiss();
                        }
                        // The downloaded package is read from a fixed path, apk/nortedex.apk under
                        // the application's SD card path.
                        File apkFile = new File(BrokerApplication.getInstance().SDCARD_PATH + "apk/nortedex.apk");
                        // The install screen is only opened when the archive's package name and
                        // signer set match the running app.
                        if (matchesInstalledSignature(apkFile)) {
                            Uri uri = Uri.fromFile(apkFile);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            startActivity(intent);
                        }
                    }
                    // Reached whether or not the download succeeded, so the loading dialog never
                    // stays up.
                    if (null != loadingDialog){
                        loadingDialog.dismiss();
                    }
                }
            }.start();
        }

        @Override
        public void cancel() {
            // Cancelling only closes the dialog; nothing is downloaded.
            if (null != updateDialog){
                updateDialog.dismiss();
            }

        }

    }

    /**
     * Returns true only when the archive parses, carries at least one signature, declares this
     * app's package name, and its signature set equals the installed app's set; comparing HashSets
     * ignores order and duplicates. A NameNotFoundException also gives false.
     */
    private boolean matchesInstalledSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private String countCache(){
        // Sizes the image loader's disk cache directory and formats it with decimal units,
        // truncating: 1500 gives 1KB, 2500000 gives 2MB, exactly 1000 stays 1000B, and zero or
        // less gives 0KB.
        long size = FileUtil.getFolderSize(BrokerApplication.getInstance().getImageLoader().getDiscCache().getDirectory());
        String s;
        if (size > 0){
            String unit = "B";
            if (size > 1000*1000){
                size = size/(1000*1000);
                unit = "MB";

            }else if(size > 1000){
                size = size/1000;
                unit = "KB";
            }
            s = size+unit;
        }else {
            s = "0KB";
        }
        return s;
    }



    /**
     * A new instance is made for each logout on the thread that runs the confirm click. Case 0
     * removes all Unread objects inside one Realm transaction and then starts the logout request.
     */
    public class LogoutHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    ((BrokerApplication) mContext.getApplicationContext()).mRealm.beginTransaction();
                    // mRealm was read from that same application field in onCreate, so the clear
                    // runs inside the transaction begun just above.
                    mRealm.clear(Unread.class);
                    ((BrokerApplication) mContext.getApplicationContext()).mRealm.commitTransaction();

                    // The logout request starts only after the commit, so local data is gone
                    // before the session is invalidated.
                    doLogout();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
