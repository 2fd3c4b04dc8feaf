/*
 * Shows a short, centred custom toast built from a shared layout holding a message text and an
 * optional icon. Each call inflates a fresh layout and creates a new Toast, storing it in the
 * static field, which therefore holds only the latest one.
 */
package cn.nortedex.broker.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.nortedex.broker.R;

/**
 *  Toast工具类
 */
public class CustomToast {

	/**
	 * The last toast created by any show overload.
	 */
	private static Toast toast = null;

	/**
	 * 显示提交成功
	 */

	public static void show(Activity context) {
		// Uses a fixed default message.
		show(context,"提交成功");
	}
	
	/**
	 * 显示自定的信息
	 */

	public static void show(Activity context,String msg) {
		View layout = LayoutInflater.from(context).inflate(
				R.layout.custom_toast_view, null);
		TextView tvMsg = (TextView) layout.findViewById(R.id.tv_msg);
		tvMsg.setText(msg);
		// Drawable alpha runs from 0 to 255, so 60 gives roughly 24% opacity.
		layout.getBackground().setAlpha(60);// 0~255透明度值
		toast = new Toast(context);
		// Centred, then shifted 12 px on x and 40 px on y.
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}


    /**
     * 自定义内容和图标可见性
     */

    public static void show(Activity context,String msg,int imageVisibility) {
        View layout = LayoutInflater.from(context).inflate(
                R.layout.custom_toast_view, null);
        ImageView ivIcon = (ImageView)layout.findViewById(R.id.iv_success);
        // Takes a View visibility constant; the two-argument overload leaves the icon as the
        // layout defines it.
        ivIcon.setVisibility(imageVisibility);

        TextView tvMsg = (TextView) layout.findViewById(R.id.tv_msg);
        tvMsg.setText(msg);
        layout.getBackground().setAlpha(60);// 0~255透明度值

        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 12, 40);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
