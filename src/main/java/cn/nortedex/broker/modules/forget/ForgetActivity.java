/*
 * First step of a password reset: the user enters a phone number, asks the server to send a
 * verification code to it, then submits the code for checking. doCheck keeps the send-code and
 * next buttons in step with the typed text, while the code field stays disabled until a send
 * succeeds. A successful check opens ResetActivity for a result, passing the trimmed phone number.
 * When that screen returns RESULT_OK, this activity passes RESULT_OK on to its own caller and
 * closes.
 */
package cn.nortedex.broker.modules.forget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.ui.BrokerEditText;
import cn.nortedex.broker.util.RegularUtils;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.TimeCountButton;
import cn.nortedex.common.util.ToastUtil;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

/**
 * 重置密码页1
 */
public class ForgetActivity extends BrokerBaseActivity {

    /** 布局，用来关闭键盘 */
    private View layoutAll;
    /** 手机号 */
    private BrokerEditText etPhone;
    /** 验证码 */
    private BrokerEditText etCheckCode;
    /** 发送验证码 */
    private TimeCountButton identifyButton;
    /** 下一步 */
    private Button nextButton;
    /** 跳转值code */
    private static final int REQUEST_RESET = 101;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        initView();
        setListener();
    }

    @Override
    public void initView() {
        initTitle(TitleStyle.LEFT, R.string.title_forget);
        setFuncationName("登录");

        layoutAll = findViewById(R.id.layout_all);

        // Disabled until doCheck sees a valid phone number.
        identifyButton = (TimeCountButton) findViewById(R.id.btn_identify);
        identifyButton.setEnabled(false);

        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setEnabled(false);
        etPhone = (BrokerEditText) findViewById(R.id.edit_phone);
        etCheckCode = (BrokerEditText) findViewById(R.id.edit_identify);
        // Stays disabled until doSendCode succeeds, so a code can only be typed after one has been
        // requested.
        etCheckCode.setEnabled(false);
    }

    @Override
    public void setListener() {
        layoutAll.setOnClickListener(this);
        titleLeftLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        identifyButton.setOnClickListener(this);

        // Both fields share the same watcher, mWatcher, so edits to either one are observed.
        etPhone.addTextChangedListener(mWatcher);
        etCheckCode.addTextChangedListener(mWatcher);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_all:
                hideKeybord();
                break;
            case R.id.btn_identify:
                doSendCode();
                break;
            case R.id.btn_next:
                hideKeybord();
                doVerify();
                break;
            default:
                break;
        }
        // Every click, including those handled above and the title's left area, is also handed on
        // to super.onClick.
        super.onClick(v);
    }

    @Override
    protected void doCheck() {
        super.doCheck();
        // The code is judged only while the phone is valid. A valid phone with an invalid code
        // enables the send button and disables next. An invalid phone disables both buttons,
        // whatever the code field holds.
        if (RegularUtils.checkPhoneNumber(etPhone.getText().toString().trim())) {
            identifyButton.setEnabled(true);

            if (RegularUtils.checkCode(etCheckCode.getText().toString()
                    .trim())) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }

        } else {
            identifyButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
    }

    /**
     * 获取验证码
     */
    private void doSendCode() {
        // Posts the trimmed phone number. On success the button starts its countdown and focus
        // moves to the now enabled code field. Failures show the server message or the exception
        // text as a toast.
        HttpClient client = new HttpClient(mContext, "https://api.example:81/broker-api/broker/getForgetPwdVerificationCode") {

            @Override
            public void onSuccess(Response res) {
                identifyButton.startCount();
                etCheckCode.setEnabled(true);
                etCheckCode.requestFocus();
            }

            @Override
            protected void onFrozen(final BaseResult res) {

            }

            @Override
            public void onFailed(BaseResult result) {
                ToastUtil.showToast(mContext, result.message);
            }

            @Override
            public void onError(HttpException e) {
                ToastUtil.showToast(mContext, e.toString());
            }
        };
        client.addParameter("cellphone", etPhone.getText().toString().trim());
        client.post();
    }

    /**
     * 验证码验证接口
     */
    private void doVerify() {
        // Sends the code and the phone together. Success starts ResetActivity with the phone under
        // the extra key data, which ResetActivity reads back.
        HttpClient client = new HttpClient(mContext, "https://api.example:81/broker-api/broker/verifyCellphone") {

            @Override
            public void onSuccess(Response res) {
                Intent intent = new Intent(mContext, ResetActivity.class);
                intent.putExtra("data", etPhone.getText().toString().trim());
                startActivityForResult(intent, REQUEST_RESET);

            }

            @Override
            protected void onFrozen(final BaseResult res) {
                // A frozen result replaces the screen content with the frozen error view and shows
                // the server message.
                setErrorContentView(BaseActivity.ErrorType.frozen, res.message);
            }

            @Override
            public void onFailed(BaseResult result) {
                ToastUtil.showToast(mContext, result.message);
            }

            @Override
            public void onError(HttpException e) {
                ToastUtil.showToast(mContext, e.toString());
            }
        };
        client.addParameter("verificationCode", etCheckCode.getText().toString().trim());
        client.addParameter("cellphone", etPhone.getText().toString().trim());
        client.post();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as the user backing out of ResetActivity, leave this
        // screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_RESET:
                    // Passes the success on, so the screen that started this one learns that the
                    // password was reset.
                    setResult(RESULT_OK);
                    finish();
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
