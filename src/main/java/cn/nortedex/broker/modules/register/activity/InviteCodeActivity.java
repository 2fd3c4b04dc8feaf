/*
 * Asks for an invitation code, checks it with the server, and on acceptance opens the registration
 * flow at its first step. The title's right button stays disabled until the trimmed code has at
 * least six characters. The click handler checks the same length again before it shows a loading
 * dialog and posts the code. The dialog is dismissed on success, failure or transport error;
 * success hands the code to the registration screen and closes this one. A separate button opens
 * the invitation-code application screen.
 */
package cn.nortedex.broker.modules.register.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.util.ToastUtil;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

/**
 * 填写邀请码页面
 */
public class InviteCodeActivity extends BrokerBaseActivity {

    private EditText codeEdit;
    private Button sureButton;

    /**
     * Loading dialog, created once in initView and shown while a verification request is in
     * flight.
     */
    private LoadingDialog mlDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_code);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.BOTH, R.string.title_invite_code, null, "确定");
        // The color selector makes the disabled right button look different from the enabled one.
        titleRightText.setTextColor(getResources().getColorStateList(R.color.selector_title_right_text));
        titleRightText.setEnabled(false);
        mlDialog = new LoadingDialog(this);
        codeEdit = (EditText) findViewById(R.id.edit_invite_code);
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String content = charSequence.toString().trim();
                // A length over five enables submit, e.g. "12345" keeps it disabled while "123456"
                // enables it; surrounding spaces are not counted.
                if (content.length() > 5) {
                    titleRightText.setEnabled(true);
                } else {
                    titleRightText.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        findViewById(R.id.btn_apply).setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply:
                startActivity(new Intent(this, ApplyCodeActivity.class));
                break;
            case R.id.layout_title_right:
                // Repeats the six-character rule so a click cannot send a shorter code; the early
                // return also skips super.onClick.
                if (codeEdit.getText().toString().trim().length() < 6) {
                    ToastUtil.showToast(this, "验证码不能小于六位");
                    return;
                }
                mlDialog.show();
                doVerifyInviteCode();
                break;
            default:
                break;
        }
        // Reached by every click except a rejected short code.
        super.onClick(v);
    }

    private void doVerifyInviteCode() {
        new HttpClient(mContext, "https://api.example:81/broker-api/broker/verifyInvitationCode") {
            @Override
            public void onSuccess(Response res) {
                if (mlDialog.isShowing()) {
                    mlDialog.dismiss();
                }
                // Step 0 starts registration on its first page. The cellphone extra is passed
                // empty, and the accepted code goes along as invitationCode.
                Intent intent = new Intent(mContext, RegisterActivity.class);
                intent.putExtra("step", 0);
                intent.putExtra("invitationCode", codeEdit.getText().toString().trim());
                intent.putExtra("cellphone", "");
                startActivity(intent);
                // Finishing here means Back from registration does not return to the code screen.
                finish();
            }

            @Override
            protected void onFrozen(BaseResult res) {
                // A frozen account replaces the page with the frozen error view and the server
                // message.
                setErrorContentView(BaseActivity.ErrorType.frozen, res.message);
            }

            @Override
            public void onFailed(BaseResult result) {
                if (mlDialog.isShowing()) {
                    mlDialog.dismiss();
                }
                ToastUtil.showToast(InviteCodeActivity.this, result.message);
            }

            @Override
            public void onError(HttpException e) {
                if (mlDialog.isShowing()) {
                    mlDialog.dismiss();
                }
            }
        }.addParameter("code", codeEdit.getText().toString().trim())
                .post();
    }
}
