/*
 * Turns the system's close-system-dialogs broadcast into a home-key callback: only broadcasts
 * whose reason extra is homekey reach the listener. startWatch registers and stopWatch unregisters
 * the receiver, so the two must be called in pairs.
 */
package cn.nortedex.broker.modules.main.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听HOME键
 */
public class HomeListener {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	private Context mContext;
	private IntentFilter mFilter;
	private OnHomePressedListener mListener;
	private HomeRecevier mRecevier;

	public interface OnHomePressedListener {
		void onHomePressed();
	}

	public HomeListener(Context context) {
		mContext = context;
		mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mRecevier = new HomeRecevier();
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	public void startWatch() {
		mContext.registerReceiver(mRecevier, mFilter);
	}

	public void stopWatch() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// must follow a startWatch.
		mContext.unregisterReceiver(mRecevier);
	}

	class HomeRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			// A missing reason extra gives null and fails the equals test.
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) && mListener != null) {
				mListener.onHomePressed();
			}
		}
	}
}
