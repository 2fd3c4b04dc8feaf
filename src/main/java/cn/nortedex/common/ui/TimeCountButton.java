/*
 * Button that, after startCount, stays disabled for 60 seconds, shows the whole seconds left on
 * each one-second tick, then turns enabled again with retry text. While counting is true,
 * setEnabled keeps the button disabled whatever callers pass; the timer itself calls
 * super.setEnabled so that block does not apply to it.
 */
package cn.nortedex.common.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 类描述：获取验证码按钮，startCount() 后倒计时60秒，期间不可用
 */
public class TimeCountButton extends Button {
    private boolean counting = false;

    public TimeCountButton(Context context) {
        super(context);
    }

    public TimeCountButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCount() {
        counting = true;
        super.setEnabled(false);
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction; for example 59400 ms shows as 59.
                setText(millisUntilFinished / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                // counting is cleared first, so setEnabled calls work normally again once the
                // countdown ends.
                counting = false;
                setText("重新获取");
                TimeCountButton.super.setEnabled(true);
            }
        }.start();
    }

    /**
     * 倒计时期间保持不可用
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled && !counting);
    }
}
