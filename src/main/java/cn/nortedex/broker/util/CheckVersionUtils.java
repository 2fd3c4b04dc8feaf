/*
 * Checks with a server whether this client build needs an upgrade and, for a forced one, shows an
 * update dialog whose button downloads and opens the new APK. checkVersion posts the local version
 * code, client type, client name and channel, and the response callbacks report to an optional
 * CheckVersionListener. The download runs on a background thread and posts what 0 on success or 1
 * on failure to MyHandler, which closes the dialogs and clears the stored context.
 */
package cn.nortedex.broker.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.dialog.UpdateApkDialog;
import cn.nortedex.broker.modules.main.model.Update;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.io.File;

/**
 * 检测用户版本是否匹配
 *
 */
public class CheckVersionUtils {
	/*记录调用页面*/
	private Context mContext;
	private MyHandler myHandler;
	private UpdateApkDialog updateApkDialog;
	/*请求地址*/
	private String url = "https://api.ticketbroker.example:81/broker-api/appClient/checkForUpgrade";
	/*下载时展示的对话框*/
	private LoadingDialog loadingDialog;
	private CheckVersionListener listener;

	/**
	 * Creates MyHandler with the no-argument Handler constructor, so it binds to the calling
	 * thread's Looper; call this on a thread that has one, such as the main thread.
	 */
	public CheckVersionUtils(Context mContext) {
		this.mContext = mContext;
		this.myHandler = new MyHandler();
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@SuppressWarnings("unchecked")
	public void checkVersion() {
		new HttpClient(mContext, url) {
			@SuppressWarnings("rawtypes")
			@Override
			protected void onSuccess(Response res) {
				Update updateModel = JSON.parseObject(res.getString(), Update.class);
				// Only the exact string "2" takes the forced path; any other code, null included,
				// reports freewillUpdate.
				if("2".equals(updateModel.data.updateCode)) {//强行更新
					if (listener != null) listener.forcedUpdate();
					BrokerApplication.forcedUpdate = true;
					updateApkDialog = new UpdateApkDialog(mContext, "检测到新版本", updateModel.message, "立即更新", View.GONE);
					updateApkDialog.setCanceledOnTouchOutside(false);
					updateApkDialog.setCustomListener(new UpdateOnCustomListener(1, updateModel.data.appClient.updateUrl));
					// Neither a touch outside nor the back key closes this dialog.
					updateApkDialog.setCancelable(false);
					updateApkDialog.show();
				} else {//非强制更新
					if (listener != null) listener.freewillUpdate();
				}
			}
			@Override
			protected void onFrozen(BaseResult res) {
				if (listener!=null) listener.accountLocked();
			}
			@Override
			protected void onFailed(BaseResult result) {
				// Failure, transport error and lost network all run the base handling first and
				// then report the same updateError.
				super.onFailed(result);
				if (listener!=null) listener.updateError();
			}
			@Override
			protected void onError(HttpException e) {
				super.onError(e);
				if (listener!=null) listener.updateError();
			}
			@Override
			protected void onNetworkDown() {
				super.onNetworkDown();
				if (listener!=null) listener.updateError();
			}
		}.addParameter("versionCode", BrokerApplication.getInstance().getLocalVersionCode()+"").addParameter("clientType","ANDROID")
				.addParameter("clientName", "BROKER")
				.addParameter("channelName", mContext.getResources().getString(R.string.channel)).post();
	}

	//更新对话框的按钮回调，点击立即更新后下载并安装apk
	private class UpdateOnCustomListener implements UpdateApkDialog.OnCustomListener {
		private String updateUrl;
		private final int type;

		private UpdateOnCustomListener(int type, String url) {
			updateUrl = url;
			this.type = type;
		}

		@Override
		public void cancel() {
		}

		@Override
		public void rightUpdate() {
			// The loading dialog is shown on the calling thread before the download thread starts;
			// MyHandler dismisses it.
			loadingDialog = new LoadingDialog(mContext, "正在下载");
			loadingDialog.show();
			//执行下载任务
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 保存引用，handler 处理消息时会把 mContext 置空
					Context context = mContext;
					// 起线程来下载
					boolean downloaded = DownloadFileUtils.getInstance(context).OpenDownloadFile(updateUrl);
					if (downloaded) {
						// Success is posted before the installer starts, so closing the dialogs is
						// queued while the install screen opens.
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
						Uri uri = Uri.fromFile(new File(BrokerApplication.getInstance().SDCARD_PATH+"apk/"+"nortedex.apk"));
						//下载完成进行安装apk包
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The package-archive MIME type lets the system installer handle the
						// downloaded file at SDCARD_PATH/apk/nortedex.apk.
						intent.setDataAndType(uri, "application/vnd.android.package-archive");
						context.startActivity(intent);
					} else {
						Message msg = myHandler.obtainMessage();
						msg.what = 1;
						myHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}
	/**
	 * Runs on the Looper it was bound to at construction, so the dialogs are touched on that
	 * thread and not on the download thread.
	 */
	public class MyHandler extends Handler {
		public void handleMessage(Message m) {
			switch (m.what) {
				case 0: //下载成功
					if (updateApkDialog != null) {
						updateApkDialog.dismiss();
					}
					if(loadingDialog != null) {
						loadingDialog.dismiss();
					}
					mContext = null;
					break;
				case 1: //下载失败
					// The toast needs mContext, so it is shown before the context is cleared;
					// onInvalid is then called on the application.
					ToastUtil.showToast(mContext, "下载失败");
					if (updateApkDialog != null) {
						updateApkDialog.dismiss();
					}
					if(loadingDialog != null) {
						loadingDialog.dismiss();
					}
					mContext = null;
					BrokerApplication.getInstance().onInvalid();
					break;
				default:
					break;
			}
			super.handleMessage(m);
		}
	}
	
	public void setCheckVersionListener(CheckVersionListener listener) {
		this.listener = listener;
	}
	
	public interface CheckVersionListener {
		void updateError();
		void accountLocked();
		void freewillUpdate();
		void forcedUpdate();
	}
}
