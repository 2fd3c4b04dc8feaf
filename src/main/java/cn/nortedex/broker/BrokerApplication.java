/*
 * Sets up process-wide services when the app starts and exposes them through a static accessor.
 * onCreate starts push and speech services and configures the image loader, which also opens the
 * Realm database. It reads the channel metadata and builds a location client whose listener stores
 * each fix in latitude and longitude and posts it to the server, stopping further fixes once a
 * post succeeds. Screens read the shared image display options and the Realm instance from this
 * object. onInvalid, an override from the base application, clears the stored login and sends the
 * user back to the main screen.
 */
package cn.nortedex.broker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;
import cn.nortedex.broker.modules.login.model.UserInfo;
import cn.nortedex.broker.modules.main.activity.MainActivity;
import cn.nortedex.common.PFApplication;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.util.ToastUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.iflytek.cloud.SpeechUtility;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * 类描述：应用程序
 */
public class BrokerApplication extends PFApplication {
    public static boolean forcedUpdate = false;
    //是否登录失效
    public static boolean isInvalid = false;
    public final String DB_NAME = "nortedex.broker.db";
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDefaultOptions;
    private DisplayImageOptions mPhotoOptions;
    private DisplayImageOptions mPiaoOpstions;
    public LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    public  Realm mRealm;
    /**
     * Starting coordinates, kept until the first location callback overwrites them; the listener
     * replaces both on every fix, including failed ones.
     */
    public double latitude = 31.230393;
    public double longitude = 121.473704;
    public String registerid;


    public final int PAGE_SIZE = 20;
    public final char MULTIPLE_SIGN = 0xD7;
    /**
     * H5页面intent PutExtra 参数
     */
    public final String KEY_URL = "url";
    public final String KEY_TITLE = "title";
    /**
     * showPicture also uses this key for the list of image URLs it passes to the photo viewer.
     */
    public final String KEY_DATA = "reportData";


    // 百度地图用户位置定位参数
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    public boolean forceGuide = false;
    /**
     * When true, the base activities and fragments skip analytics page tracking.
     */
    public boolean isDebug = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // mContext must be assigned before anything calls getInstance, which casts it, so this
        // comes first in onCreate.
        mContext = this;
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));
        // initImageLoader also opens Realm at its end, so mRealm is ready once this line returns.
        initImageLoader(getApplicationContext());
        channelName = getAppMetaData(this, "UMENG_CHANNEL");
        // The client is configured and given its listener here, but onCreate never starts it.
        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        mMyLocationListener = new MyLocationListener();
        initLocation();
        mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
    }

    /**
     * Only valid after onCreate has assigned mContext to this application.
     */
    public static BrokerApplication getInstance() {
        return (BrokerApplication) mContext;
    }


    /**
     * Configures the global ImageLoader singleton once. It uses memory and disk caching,
     * MD5-hashed cache file names and LIFO order, so the most recently requested image loads
     * first, with thread priority two below normal. It then builds three option sets, each showing
     * one placeholder drawable for an empty URI, a failure and while loading.
     */
    public void initImageLoader(Context mContext) {

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);
        mImageLoader = ImageLoader.getInstance();

        // Avatar placeholder options, returned by getDefaultOptions.
        mDefaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.home_left_menu_avatar_red_default)
                .showImageOnFail(R.mipmap.home_left_menu_avatar_red_default)
                .showImageOnLoading(R.mipmap.home_left_menu_avatar_red_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Photo placeholder options, returned by getPhotoOptions.
        mPhotoOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.default_photo)
                .showImageOnFail(R.mipmap.default_photo)
                .showImageOnLoading(R.mipmap.default_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // No-data image options, returned by getPiaoOpstions.
        mPiaoOpstions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.common_no_data_image)
                .showImageOnFail(R.mipmap.common_no_data_image)
                .showImageOnLoading(R.mipmap.common_no_data_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
       // Realm is opened here rather than in onCreate, so anything reading mRealm depends on
       // initImageLoader having run.
       initRealm();

    }


    public void initRealm() {
        // Opens the shared Realm with a fixed file name on the calling thread; a Realm instance
        // obtained this way is confined to that thread.
        RealmConfiguration config = new RealmConfiguration.Builder(this).name("piaofunbroker1.4.1.realm").build();
        mRealm= Realm.getInstance(config);
    }


    private String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }


    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public DisplayImageOptions getDefaultOptions() {
        return mDefaultOptions;
    }


    public DisplayImageOptions getPhotoOptions() {
        return mPhotoOptions;
    }

    public DisplayImageOptions getPiaoOpstions() {
        return mPiaoOpstions;
    }



    /**
     * Acts only while a user is logged in, so later invalid-session calls after the first clear do
     * nothing. It wipes the stored user and raises the static isInvalid flag for other screens to
     * read. It then starts MainActivity, which needs FLAG_ACTIVITY_NEW_TASK because the start
     * comes from an application context rather than an activity.
     */
    @Override
    public void onInvalid() {
        UserInfo mInfo = new UserInfo(mContext);
        if (mInfo.isLogin()) {
            mInfo.clear();
            isInvalid = true;
            Intent intent=new Intent(mContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);

        }
    }

    // 设置定位配置
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
        // 10000 ms means a fix every ten seconds until updateLocation stops the client after a
        // successful upload.
        int span = 10000;
        option.setScanSpan(span);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);// 可选，
        // 默认false,设置是否使用gps
        option.setLocationNotify(true);// 可选，
        // 默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIgnoreKillProcess(true);// 可选，
        // 默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认杀死
        option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤
        option.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果
        option.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果
        mLocationClient.setLocOption(option);
    }


    /**
     * Posts the fix as string parameters. On success it stops the location client, so periodic
     * fixes end after the first upload the server accepts. After a failed post the client keeps
     * running, and the next fix retries the upload.
     */
    private void updateLocation(final String longitude, final String latitude) {
        new HttpClient(this, "https://api.sample-host.example:81/broker-api/broker/locate") {
            @Override
            protected void onSuccess(Response response) {
                BrokerApplication.this.mLocationClient.stop();
            }
        }.addParameter("latitude", latitude)
                .addParameter("longitude", longitude)
                .post();
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Both fields are overwritten before the validity check, so a failed fix also replaces
            // the last good coordinates.
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Double's string form switches to exponent notation below 0.001 or from 10^7 up, so a
            // longitude such as 1.0E-5 contains "E" and only produces a failure toast. A normal
            // value like 121.47 goes on to be uploaded.
            if (("" + longitude).contains("E")) {
                ToastUtil.showToast(BrokerApplication.this, "定位失败");
            } else {
                // Arguments are passed longitude first, matching updateLocation's parameter order.
                updateLocation("" + longitude, "" + latitude);
            }
        }
    }


}
