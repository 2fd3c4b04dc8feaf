/*
 * Builds the broker's management tab: a pull-to-refresh list topped by a profile header, with menu
 * rows that open other screens. Opening the view fills the row list, inflates the layout and wires
 * clicks, and the refresh posts to the server and puts the returned profile and counts into the
 * header. Tapping the avatar opens a popup to take or pick a photo. The photo comes back through
 * onActivityResult, goes to a square crop, is saved to a file and is uploaded. Each upload or
 * profile reply stores the avatar path with a new random suffix and reloads the image.
 */
package cn.nortedex.broker.modules.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseFragment;
import cn.nortedex.broker.modules.finance.activity.BusinessStatisticActivity;
import cn.nortedex.broker.modules.finance.activity.FinanceManagerActivity;
import cn.nortedex.broker.modules.login.activity.LoginActivity;
import cn.nortedex.broker.modules.login.model.UserInfo;
import cn.nortedex.broker.modules.main.model.Manager;
import cn.nortedex.broker.modules.main.model.UpAvatarResult;
import cn.nortedex.broker.modules.message.activity.MessageActivity;
import cn.nortedex.broker.modules.photo.activity.GalerryActivity;
import cn.nortedex.broker.modules.photo.model.ImageBucket;
import cn.nortedex.broker.modules.photo.model.ImageItem;
import cn.nortedex.broker.modules.photo.ui.SelectPopupWindow;
import cn.nortedex.broker.modules.postticket.activity.ManagerPostTicketActivity;
import cn.nortedex.broker.modules.setting.activity.SettingCenterActvity;
import cn.nortedex.broker.modules.setting.activity.ShareActivity;
import cn.nortedex.broker.modules.setting.activity.ShowEvaluateActivity;
import cn.nortedex.broker.modules.setting.activity.WebViewActivity;
import cn.nortedex.broker.ui.RoundImageView;
import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.ImageUtils;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.common.util.UuidUtil;
import cn.nortedex.common.util.ViewHolder;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.response.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

/**
 * 管理中心
 */
public class ManagerFragment extends BrokerBaseFragment {

    /**
     * Host activity saved in onAttach; adapters, dialogs, intents and UserInfo use it as their
     * context.
     */
    private Activity activity;
    private ListAdapter adapter;
    /**
     * Menu rows in display order, created in onAttach and refilled by initParams; the adapter
     * keeps this same list instance.
     */
    private List<Model> list;
    private ZrcListView listview;
    /**
     * headview
     */
    private View userInfoView;
    private RoundImageView ivHead;
    private ImageView ivUserStatus;
    private TextView tvName, tvPhone;
    private RatingBar ratingBar;
    private TextView tvStars, tvValidCount, tvDealCount, tvDealAmount;
    private LinearLayout todayDealBalance, todayOrderCount;
    /**
     * Holds only the latest info dialog; each tap on a today figure replaces it with a new one.
     */
    private PFDialog cDialog;


    /**
     * 选择图片相机
     */
    private SelectPopupWindow selectPopupWindow;
    /**
     * File names are appended directly to this root, so it must end with a path separator for the
     * files to land inside it.
     */
    public static final String ROOT_PATH = BrokerApplication.getInstance().SDCARD_PATH;
    public static final int MAX_PHOTO_NUMBER = 1;
    /**
     * Request codes for the camera, crop and gallery steps; onActivityResult uses them to tell the
     * results apart.
     */
    public static final int REQUEST_CODE_CAPTURE_CAMEIA = 100;
    public static final int REQUEST_CODE_CROP_PHOTO = 101;
    public static final int REQUEST_CODE_CHOOSE_PHOTO = 102;
    private File uncroppedFile;//未剪裁的文件
    private Uri uncroppedUri;//未剪裁文件uri
    /**
     * Path of the image the next upload encodes: the gallery pick at first, then the saved crop
     * file before doUpAvatar runs.
     */
    private String path;
    private static final int REQUEST_SETTING = 103;

    /**
     * Albums from the last gallery visit, null until the first one; they are passed back in so the
     * gallery can reuse them.
     */
    private List<ImageBucket> buckets = null;

    /**
     * Runs before onCreateView, so the row list exists before initParams fills it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        list = new ArrayList<ManagerFragment.Model>();
    }


    /**
     * Left empty; the layout is built by the private initView(LayoutInflater) called from
     * onCreateView.
     */
    @Override
    protected void initView() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before initView, because the adapter created there is bound to the rows this
        // fills.
        initParams();
        // 定义自己的里面内容。
        mView = initView(inflater);
        // 设置标题
        initTitle(TitleStyle.LEFT, "管理", R.drawable.selector_button_homepage_notice);
        // Set after initTitle, which supplies titleRightImage; setListener must come after
        // initView, which finds the views it wires.
        titleRightImage.setVisibility(View.VISIBLE);
        // 设置监听
        setListener();
        return mView;
    }


    /**
     * 初始化数据
     */
    private void initParams() {
        list.clear(); // a view made anew (the fragment still attached) starts from no rows

        Model model = new Model();
        model.title = "财务中心";
        model.tag = Tag.FINANCECENTER;
        model.iconRes = R.mipmap.icon_finance_center;
        list.add(model);

        Model model1 = new Model();
        model1.title = "营业统计";
        model1.tag = Tag.BUSINESSSTATISTICS;
        model1.iconRes = R.mipmap.icon_business_statistics;
        list.add(model1);

        Model model2 = new Model();
        model2.title = "玩票指南";
        model2.tag = Tag.WANPIAOGUIDELINESS;
        model2.iconRes = R.mipmap.icon_wanpiao_guide;
        list.add(model2);

        Model model3 = new Model();
        model3.title = "分享";
        model3.tag = Tag.INVATION;
        model3.iconRes = R.mipmap.icon_request_friends;
        list.add(model3);

        Model model4 = new Model();
        model4.title = "设置";
        model4.tag = Tag.SETTING;
        model4.iconRes = R.mipmap.icon_setting;
        list.add(model4);

        // A row with an empty title; setItem hides its line, icon and arrow and gives it no click
        // listener, so it only fills space.
        Model model5 = new Model();
        model5.title = "";
        model5.tag = Tag.SETTING;
        model5.iconRes = R.mipmap.icon_setting;
        list.add(model5);

    }

    /**
     * 初始化view
     */
    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_manager, null);
        userInfoView = inflater.inflate(R.layout.layout_user_head_item_view, null);

        // 可下拉刷新listview
        listview = (ZrcListView) view.findViewById(R.id.listview);
        initListView(listview);

        // 管理列表
        adapter = new ListAdapter<Model>(activity, list, R.layout.layout_manager_item_view) {

            // Binds one row: the title and icon come from the Model, and only rows with a
            // non-empty title get an ItemOnClickListener.
            @Override
            protected void setItem(View convertView, final Model data, int position) {
                // title
                TextView tvTag = ViewHolder.get(convertView, R.id.tv_tag);
                tvTag.setText(data.title);
                // icon
                ImageView ivTag = ViewHolder.get(convertView, R.id.iv_tag);
                ivTag.setBackgroundResource(data.iconRes);
                if ("".equals(data.title)) {
                    ViewHolder.get(convertView, R.id.view_line).setVisibility(View.GONE);
                    ivTag.setVisibility(View.GONE);
                    ViewHolder.get(convertView, R.id.iv_arrow).setVisibility(View.GONE);
                } else {
                    // The listener keeps the row's title and tag, and the tag picks the screen to
                    // open.
                    convertView.setOnClickListener(new ItemOnClickListener(data.title, data.tag));
                }

            }

        };

        listview.addHeaderView(userInfoView);
        listview.setAdapter(adapter);


        // 个人信息
        ivHead = (RoundImageView) userInfoView.findViewById(R.id.iv_head);
        ivUserStatus = (ImageView) userInfoView.findViewById(R.id.iv_user_status);
        tvName = (TextView) userInfoView.findViewById(R.id.tv_name);
        tvPhone = (TextView) userInfoView.findViewById(R.id.tv_phone);
        ratingBar = (RatingBar) userInfoView.findViewById(R.id.ratingbar);
        tvStars = (TextView) userInfoView.findViewById(R.id.tv_stars);
        tvValidCount = (TextView) userInfoView.findViewById(R.id.tv_valid_count);
        tvDealCount = (TextView) userInfoView.findViewById(R.id.tv_deal_count);
        tvDealAmount = (TextView) userInfoView.findViewById(R.id.tv_deal_amount);

        todayDealBalance = (LinearLayout) userInfoView.findViewById(R.id.ll_today_deal_balance);
        todayOrderCount = (LinearLayout) userInfoView.findViewById(R.id.ll_today_order_count);

        // Shows the avatar saved from the last session straight away, before the network refresh
        // returns.
        UserInfo userInfo = new UserInfo(activity);
        BrokerApplication.getInstance().getImageLoader().displayImage("https://api.sample-host.example:81/broker-api/" + userInfo.getAvatar() + "&" + userInfo.getAvatarRandom(), ivHead);

        // Starts the refresh; the start listener set in initListView sends it to getUserInfo,
        // which closes it with setRefreshSuccess.
        listview.refresh();

        // Builds the photo popup once per view, so the avatar click handler finds it ready.
        initCreama();

        return view;
    }


    /**
     * Every click goes to this fragment's onClick, which dispatches on the view id.
     */
    @Override
    public void setListener() {

        // 头像
        ivHead.setOnClickListener(this);
        // 今日交易金额
        todayDealBalance.setOnClickListener(this);
        // 今日订单数
        todayOrderCount.setOnClickListener(this);

        titleLeftLayout.setOnClickListener(this);

    }


    /**
     * 选拨器
     */
    @SuppressWarnings("deprecation")
    private void initCreama() {
        // Both popup actions start their photo flow and then dismiss the popup; cancel only
        // dismisses it.
        selectPopupWindow = new SelectPopupWindow(activity) {
            @Override
            public void onTake() {
                getImageFromCamera();
                this.dismiss();
            }

            @Override
            public void onPick() {
                getImageFromPhotos();
                this.dismiss();
            }

            @Override
            public void onCancel() {
                this.dismiss();
            }
        };

        // Sets the popup background to 60 of 255 alpha, so the screen behind it stays partly
        // visible.
        selectPopupWindow.getBackground().setAlpha(60);
        selectPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        selectPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 初始化listview
     *
     * @param listview
     */
    private void initListView(ZrcListView listview) {
        // 设置下拉刷新的样式
        SimpleHeader header = new SimpleHeader(mContext);
        header.setTextColor(0xff666666);
        header.setCircleColor(0xfffe8b00);
        listview.setHeadable(header);
        // 设置加载更多的样式
        SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(0xfffe8b00);
        listview.setFootable(footer);
        // 下拉刷新时重新获取用户信息
        listview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // A pull-down reloads the whole profile; the footer is styled but nothing here
                // loads more rows.
                refresh();
            }
        });
    }


    /**
     * 刷新
     */
    public void refresh() {
        // Public entry point for reloading the header; it only calls getUserInfo.
        getUserInfo();
    }

    /***
     * 获取当前用户信息
     */
    public void getUserInfo() {
        // Posts with day=30; the reply carries the broker profile, the order count and the
        // turnover shown in the header.
        new HttpClient(mContext, "https://api.sample-host.example:81/broker-api/broker/viewInfo") {
            @Override
            protected void onSuccess(Response res) {
                // Parses the whole reply as a Manager and reads the fields with no null checks, so
                // the reply must hold data and data.broker.
                Manager model = JSON.parseObject(res.getString(), Manager.class);
                // 保存数据到本地
                UserInfo userInfo = new UserInfo(activity);
                // Stores the enabled flag and avatar path so later screens and the next view
                // creation can read them without a request.
                userInfo.setIsAble(model.data.broker.able);
                userInfo.setAvatar(model.data.broker.avatarUrl);
                // 随机数，附加在头像地址后，使头像重新加载
                userInfo.setAvatarRandom(UuidUtil.generateShortUuid());
                // 显示头像
                BrokerApplication.getInstance().getImageLoader().displayImage("https://api.sample-host.example:81/broker-api/" + userInfo.getAvatar() + "&" + userInfo.getAvatarRandom(), ivHead);
                // 认证状态
                ivUserStatus.setBackgroundResource(model.data.broker.able ? R.mipmap.icon_attestation : R.mipmap.icon_no_attestation);
                // 用户名
                tvName.setText(model.data.broker.name);
                // 手机号
                tvPhone.setText(getPhone(model.data.broker.cellphone));
                // 星星
                ratingBar.setRating(Float.parseFloat("" + model.data.broker.stars));
                // 获取星星的显示字符串。
                tvStars.setText(Float.parseFloat("" + model.data.broker.stars) + "".trim());
                // 有效订单
                tvValidCount.setText(model.data.orderNum + "");
                // 交易次数
                tvDealCount.setText(getDealCountText(model.data.broker.dealNum));
                // 交易金额
                tvDealAmount.setText("￥" + model.data.turnover / 100);

                // Closes the pull-to-refresh indicator only on success, after all the header
                // fields are set.
                listview.setRefreshSuccess("");
            }

            @Override
            protected void onFrozen(BaseResult res) {

            }
        }.addParameter("day", "30").post();
    }

    /***
     * 得到经过格式化的手机号
     *
     * @param phone
     * @return
     */
    public String getPhone(String phone) {

        // Gives an empty string for null or any length other than 11.
        String s = "";
        if (phone != null) {
            // 手机号为11位长度
            if (11 == phone.length()) {
                // Keeps the first three and last four digits: "12345678901" becomes "123****8901".
                String headPhone = phone.substring(0, 3);
                String endPhone = phone.substring(7, 11);
                s = headPhone + "****" + endPhone;
            } else {
                s = "";
            }
        }
        return s;
    }


    /***
     * 得到交易次数显示结果字符串
     *
     * @return
     */
    public String getDealCountText(int count) {

        // For example, a count of 12 gives "交易次数：12次".
        return "交易次数：" + count + "次";
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; ids not listed fall through to the base class,
        // which is called for every click.
        switch (view.getId()) {
            case R.id.layout_title_left:
                this.startActivity(new Intent(mContext, MessageActivity.class));
                break;
            case R.id.iv_head:
                // The popup is created in initView, so this guard only matters if a click comes
                // before it.
                if (selectPopupWindow != null) {
                    selectPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case R.id.ll_today_order_count:
                // Shows an information dialog whose second button is hidden with View.GONE, so
                // only the confirm button shows.
                cDialog = new PFDialog(activity, "提示", "今日用户支付的订单", "确定", View.GONE);
                cDialog.show();
                break;
            case R.id.ll_today_deal_balance:
                cDialog = new PFDialog(activity, "提示", "今日用户支付的金额", "确定", View.GONE);
                cDialog.show();
                break;
            default:
                break;
        }
        super.onClick(view);
    }

    /**
     * 从相机获取照片
     */
    private void getImageFromCamera() {
        // Checks for mounted external storage first, because the camera writes its output file
        // under ROOT_PATH.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            File rootFile = new File(ROOT_PATH);
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }
            // The millisecond timestamp gives each capture its own file, so an older capture is
            // not overwritten.
            uncroppedFile = new File(ROOT_PATH + "uncropped" + System.currentTimeMillis() + ".jpg");
            if (!uncroppedFile.exists()) {
                try {
                    uncroppedFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Saved in a field because the camera result carries no data, and cropFile reads this
            // URI once the camera returns.
            uncroppedUri = Uri.fromFile(uncroppedFile);

            // With EXTRA_OUTPUT the camera writes the full image into uncroppedFile and does not
            // return it in the result intent.
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uncroppedUri);
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
        } else {
            ToastUtil.showToast(mContext, "请确认已经插入SD卡");
        }
    }

    /**
     * 从图库获取照片
     */
    private void getImageFromPhotos() {
        //相册初始化
        deleteAllInBucket();
        // Clears the old selections, then hands the albums back so the gallery can show them again
        // with nothing ticked.
        Intent photosIntent = new Intent(mContext, GalerryActivity.class);
        photosIntent.putExtra("data", (Serializable) buckets);
        // Tells the gallery to allow at most MAX_PHOTO_NUMBER pictures, one here.
        photosIntent.putExtra("number", MAX_PHOTO_NUMBER);
        startActivityForResult(photosIntent, REQUEST_CODE_CHOOSE_PHOTO);
    }

    /**
     * Walks every image of every album and sets isSelected to false; with no earlier visit buckets
     * is null and nothing happens.
     */
    private void deleteAllInBucket() {
        if (null != buckets) {
            Iterator<ImageBucket> it_buck = buckets.iterator();
            ImageBucket bucket;
            Iterator<ImageItem> it_item;
            ImageItem item;
            while (it_buck.hasNext()) {
                bucket = it_buck.next();
                it_item = bucket.imageList.iterator();
                while (it_item.hasNext()) {
                    item = it_item.next();
                    item.isSelected = false;

                }
            }

        }
    }


    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result is ignored, so the flow stops at that step and nothing is
        // uploaded.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {// 拍照
                // The capture was written to uncroppedUri, which is set before the camera starts,
                // so it can be cropped at once.
                cropFile();
            } else if (requestCode == REQUEST_CODE_CROP_PHOTO) {// 剪裁
                // The crop intent asks for return-data, so the cropped bitmap arrives inside the
                // result under "data".
                Bitmap bmap = data.getParcelableExtra("data");// 获取剪裁后图片
                File cropFile = null;
                FileOutputStream foutput = null;
                try {
                    new File(ROOT_PATH).mkdirs();
                    // Each crop rewrites the same cropped.jpg, so only the latest crop is kept on
                    // disk.
                    cropFile = new File(ROOT_PATH + "cropped.jpg");
                    if (!cropFile.exists()) {
                        try {
                            cropFile.createNewFile();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                    foutput = new FileOutputStream(cropFile);

                    // Writes the crop as JPEG at quality 100, the highest setting, into the file
                    // before it is uploaded.
                    bmap.compress(Bitmap.CompressFormat.JPEG, 100, foutput);
                } catch (FileNotFoundException fnfe) {
                    fnfe.printStackTrace();
                } finally {
                    if (foutput != null) {
                        try {
                            foutput.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                }
                // Uses the crop file path even if the write failed, since the errors above are
                // only printed.
                path = cropFile.getPath();
                doUpAvatar();
            } else if (requestCode == REQUEST_CODE_CHOOSE_PHOTO) {// 选择图片
                //相册初始化
                buckets = (List<ImageBucket>) data.getSerializableExtra("result");
                // Finds a ticked image; the break ends the scan of the current album only, and the
                // crop then starts from that file.
                for (ImageBucket bucket : buckets) {
                    for (ImageItem item : bucket.imageList) {
                        if (item.isSelected) {
                            path = item.imagePath;
                            uncroppedFile = new File(path);
                            uncroppedUri = Uri.fromFile(uncroppedFile);
                            //剪切图片
                            cropFile();
                            break;
                        }
                    }
                }

            } else if (requestCode == 1004) {
                // Result 1004 opens the login screen.
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivity(intent);

            }
        }
        // Passes every result to the base class, including results this method handled or ignored.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 剪裁图片
     */
    private void cropFile() {
        // Crop request built from uncroppedUri, so the camera step or gallery step must set that
        // field before this call.
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(uncroppedUri, "image/*");
        // Asks for a 1:1 crop scaled to 300 by 300 pixels and returned as a bitmap in the result.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
    }

    /**
     * 请求服务端 上传头像
     */

    private void doUpAvatar() {
        // Compresses the image at path, encodes it as Base64 and posts it; on success stores the
        // new avatar path and reloads the header image.
        new HttpClient(mContext, "https://api.sample-host.example:81/broker-api/broker/uploadAvatar") {
            @Override
            protected void onSuccess(Response res) {
                UpAvatarResult result = JSON.parseObject(res.getString(), UpAvatarResult.class);
                // 保存数据到本地
                UserInfo userInfo = new UserInfo(ManagerFragment.this.mContext);
                // A new random suffix makes the image URL differ from the last one, so the loader
                // fetches the new picture.
                userInfo.setAvatar(result.avatarUrl);
                // 随机数，附加在头像地址后，使头像重新加载
                userInfo.setAvatarRandom(UuidUtil.generateShortUuid());
                // 显示头像
                BrokerApplication.getInstance().getImageLoader().displayImage("https://api.sample-host.example:81/broker-api/" + userInfo.getAvatar() + "&" + userInfo.getAvatarRandom(), ivHead);
            }

            @Override
            protected void onFrozen(BaseResult res) {

            }
        }.addParameter("avatarBase64Str", ImageUtils.bitmapToBase64(ImageUtils.compressImageFromFile(path)))
                .post();
    }


    /**
     * view实体
     */
    public class Model {
        /**
         * Row data: the text shown, the drawable resource for the icon, and the tag that picks the
         * target screen.
         */
        public String title;
        public int iconRes;
        public Tag tag;
    }


    /***
     * 表项tag
     */
    public enum Tag {
        /**
         * Possible row targets; initParams uses only some of them, and EMPTY has no case in
         * ItemOnClickListener.
         */
        POSTTICKETMANAGER, FINANCECENTER, BUSINESSSTATISTICS, USEREVALUATION, WANPIAOGUIDELINESS, VIOLATOINS, INVATION, SETTING, EMPTY
    }

    /**
     * Click handler for one menu row; the title is kept only for the web screens, where it becomes
     * the page title.
     */
    public class ItemOnClickListener implements View.OnClickListener {

        private String title;
        private Tag tag;

        public ItemOnClickListener(String title, Tag tag) {
            this.tag = tag;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            // Each tag opens one screen; EMPTY falls to default and does nothing.
            switch (tag) {
                // 票务管理
                case POSTTICKETMANAGER:
                    Intent intentPostTicketManager = new Intent(activity, ManagerPostTicketActivity.class);
                    startActivity(intentPostTicketManager);
                    break;
                // 财务中心
                case FINANCECENTER:
                    Intent intentFinance = new Intent(activity, FinanceManagerActivity.class);
                    startActivity(intentFinance);
                    break;
                // 营业统计
                case BUSINESSSTATISTICS:
                    Intent intentstatistic = new Intent(activity, BusinessStatisticActivity.class);
                    startActivity(intentstatistic);
                    break;
                // 用户评价
                case USEREVALUATION:
                    Intent intentEvaluate = new Intent(activity, ShowEvaluateActivity.class);
                    startActivity(intentEvaluate);
                    break;
                // 玩票指南
                case WANPIAOGUIDELINESS:
                    // Both web rows open the same WebViewActivity, passing the row title and a
                    // page URL as extras.
                    Intent helpIntent = new Intent(activity, WebViewActivity.class);
                    helpIntent.putExtra("title", title);
                    helpIntent.putExtra("url", "https://www.sample-host.example/app/broker/help.html");
                    startActivity(helpIntent);
                    break;
                //违规说明
                case VIOLATOINS:
                    Intent warningIntent = new Intent(activity, WebViewActivity.class);
                    warningIntent.putExtra("title", title);
                    warningIntent.putExtra("url", "https://www.sample-host.example/app/broker/warning.html");
                    startActivity(warningIntent);
                    break;
                // 邀请好友
                case INVATION:
                    // Sharing opens ShareActivity with no extras.
                    startActivity(new Intent(activity, ShareActivity.class));
                    break;
                // 设置
                case SETTING:
                    Intent intentSetting = new Intent(activity, SettingCenterActvity.class);
                    startActivity(intentSetting);
                    break;
                // Covers EMPTY, the one value with no case of its own; a click on such a row does
                // nothing.
                default:
                    break;
            }
        }
    }
}
