/*
 * Collects a phone number, a WeChat ID, a reason and an optional QQ number, and posts them as an
 * invitation-code application. The activity holds two layouts. The form is shown first, and a
 * successful post hides it and shows the result layout, cutting the title down to a left button.
 * The title's left button either closes the activity from the form or goes back from the result
 * layout to the form. The right button validates the form and submits it.
 */
package cn.nortedex.broker.modules.register.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.util.RegularUtils;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.util.ToastUtil;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

/**
 * 申请邀请码页面
 */
public class ApplyCodeActivity extends BrokerBaseActivity {

    /**
     * Form container, visible while the user fills in the application.
     */
    private ViewGroup beforeLayout;
    /**
     * Result container, shown only after the server accepts the application.
     */
    private ViewGroup afterLayout;

    private EditText phoneEdit;
    private EditText emailEdit;
    private EditText reasonEdit;
    /**
     * Optional QQ field; its text is sent trimmed, or as an empty string.
     */
    private EditText editQQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_code);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        // Both title buttons are set up so that the right one can act as the submit action.
        initTitle(TitleStyle.BOTH, getString(R.string.title_apply), 0, getString(R.string.sure));
        beforeLayout = (ViewGroup) findViewById(R.id.layout_before);
        afterLayout = (ViewGroup) findViewById(R.id.layout_after);

        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        emailEdit = (EditText) findViewById(R.id.edit_email);
        reasonEdit = (EditText) findViewById(R.id.edit_reason);
        editQQ = (EditText) findViewById(R.id.edit_qq);
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        findViewById(R.id.btn_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                finish();
                break;
            case R.id.layout_title_left:
                // Back from the form closes the screen; back from the result view only swaps the
                // two layouts, so the activity stays open.
                if (beforeLayout.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    beforeLayout.setVisibility(View.VISIBLE);
                    afterLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.layout_title_right:
                // The phone is checked first; if it fails, the email/WeChat field is not looked
                // at.
                if (!RegularUtils.checkPhoneNumber(phoneEdit.getText().toString().trim())) {
                    ToastUtil.showToast(this, getString(R.string.toast_register_phone));
                } else if ("".equals(emailEdit.getText().toString().trim()) && (emailEdit.getText().toString().trim().length() < 16)) {
                    ToastUtil.showToast(this, getString(R.string.toast_register_weixin));
                } else {
                    doApplyInviteCode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the four trimmed field values as POST parameters; a transport error leaves the form as
     * it is.
     */
    private void doApplyInviteCode() {
        new HttpClient(mContext, "https://api.example:81/broker-api/broker/applyInvitationCode") {
            @Override
            public void onSuccess(Response res) {
                beforeLayout.setVisibility(View.GONE);
                afterLayout.setVisibility(View.VISIBLE);
                // Re-titling with only a left button removes the submit action while the result
                // layout is visible.
                initTitle(TitleStyle.LEFT, "");
            }

            @Override
            protected void onFrozen(BaseResult res) {
                // A frozen response replaces the page content with the frozen error view and the
                // server's message.
                setErrorContentView(BaseActivity.ErrorType.frozen, res.message);
            }

            @Override
            public void onFailed(BaseResult result) {
                ToastUtil.showToast(mContext, result.message);
            }

            @Override
            public void onError(HttpException e) {

            }
        }.addParameter("cellphone", phoneEdit.getText().toString().trim())
                .addParameter("weixin", emailEdit.getText().toString().trim())
                .addParameter("content", reasonEdit.getText().toString().trim())
                .addParameter("qq", editQQ.getText().toString().trim().length() == 0 ? "" : editQQ.getText().toString().trim())
                .post();
    }
}
