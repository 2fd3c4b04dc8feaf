/*
 * Speaks messages aloud with the platform text-to-speech engine for a bound screen. Messages sent
 * before the engine finishes starting are held, and only the latest is spoken once onInit runs.
 * Engine callbacks are posted through mHandler, so the screen's callback runs on the thread that
 * created the service, and it is told when speech fails (stopShop) or an utterance ends
 * (reportEnd).
 */
package cn.nortedex.broker.modules.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.modules.main.impl.IServiceBind;
import cn.nortedex.broker.modules.main.impl.IServiceCallBackActivity;

import java.util.Locale;

/**
 * 接单模式下的语音播报服务
 */
public class ReportService extends Service {

	private TextToSpeech mTts;
	private boolean isInit; // 语音引擎初始化是否结束
	private boolean isInitSuccess;
	private String pendingMsg; // 初始化结束前要播报的消息
	private boolean soundSwitch; // 是否打开声音
	private IServiceCallBackActivity callBack;
	private Handler mHandler = new Handler();
	private ReportBinder mBinder = new ReportBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		// Sound starts on only when the stored preference equals its default "60"; any other
		// stored value starts muted.
		soundSwitch = "60".equals(BrokerApplication.getInstance().getSharepReferences()
				.getString("volume_preference", "60"));
		mTts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				isInit = true;
				// isInit is set even on failure, so later messages go straight to speak, which
				// reports stopShop instead of waiting.
				isInitSuccess = status == TextToSpeech.SUCCESS;
				if (isInitSuccess) {
					mTts.setLanguage(Locale.CHINA);
					mTts.setOnUtteranceProgressListener(new ReportProgressListener());
				}
				// This message was held by reportDetails before init; a second early message
				// replaces it.
				if (pendingMsg != null) {
					speak(pendingMsg);
					pendingMsg = null;
				}
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		callBack = null;
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		callBack = null;
		mHandler.removeCallbacksAndMessages(null);
		mTts.stop();
		mTts.shutdown();
		super.onDestroy();
	}

	private void speak(String msg) {
		Bundle params = new Bundle();
		// Muting sets the volume to 0 instead of skipping speech, so onDone still fires and
		// reportEnd still reaches the screen.
		params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, soundSwitch ? 1f : 0f);
		// QUEUE_FLUSH drops whatever is still being spoken; the message text doubles as the
		// utterance id.
		if (!isInitSuccess || mTts.speak(msg, TextToSpeech.QUEUE_FLUSH, params, msg) != TextToSpeech.SUCCESS) {
			// 无法播报
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (callBack != null)
						callBack.stopShop();
				}
			});
		}
	}

	/**
	 * 一条播报结束后通知界面
	 */
	private class ReportProgressListener extends UtteranceProgressListener {
		@Override
		public void onStart(String utteranceId) {
		}

		@Override
		public void onDone(String utteranceId) {
			postReportEnd();
		}

		@Override
		public void onError(String utteranceId) {
			postReportEnd();
		}

		private void postReportEnd() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The screen may have unbound before this runs, so callBack is checked inside
					// the posted task.
					if (callBack != null)
						callBack.reportEnd();
				}
			});
		}
	}

	public class ReportBinder extends Binder implements IServiceBind {

		@Override
		public void reportDetails(String msg) {
			if (isInit) {
				speak(msg);
			} else {
				pendingMsg = msg;
			}
		}

		@Override
		public void stopSpeak() {
			if (isInitSuccess)
				mTts.stop();
		}

		@Override
		public void soundSwitch(boolean isOpen) {
			soundSwitch = isOpen;
		}

		@Override
		public void setOnServiceCallBackActivityListener(IServiceCallBackActivity listener) {
			callBack = listener;
		}
	}
}
