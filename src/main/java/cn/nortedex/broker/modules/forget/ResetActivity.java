/*
 * Second step of a password reset: the user types a new password twice, and it is posted with the
 * phone number that ForgetActivity passed in. The phone number comes from the intent extra data on
 * first launch and from saved state after recreation. doCheck enables the confirm button only when
 * both trimmed entries are non-empty and equal, and shows a mismatch marker when they differ. A
 * click then checks the password's length and character mix before posting. Success returns
 * RESULT_OK and closes the screen, which ForgetActivity relays to its own caller.
 */
package cn.nortedex.broker.modules.forget;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
 * 重置密码页2
 */
public class ResetActivity extends BrokerBaseActivity {

    /** 布局，用来关闭键盘 */
    private View layoutAll;
    /** 密码2个 */
    private EditText etPassword, etPasswordComfirm;
    /** 密码不同标志 */
    private View passDiff;
    /** 确定 */
    private Button btnSure;
    /** 手机号 */
    private String cellphone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);

        initData(savedInstanceState);
        initView();
        setListener();
    }

    /**
     * Saved state is preferred over the intent so the number survives recreation;
     * onSaveInstanceState writes it back under the same key, data.
     */
    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            cellphone = getIntent().getStringExtra("data");
        } else {
            cellphone = savedInstanceState.getString("data");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("data", cellphone);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initView() {
        initTitle(TitleStyle.LEFT, R.string.title_reset);
        setFuncationName("忘记密码");

        layoutAll = findViewById(R.id.layout_all);

        etPassword = (EditText) findViewById(R.id.edit_password);
        etPasswordComfirm = (EditText) findViewById(R.id.edit_password_comfirm);
        btnSure = (Button) findViewById(R.id.btn_sure);
        // Disabled until doCheck finds two matching non-empty entries.
        btnSure.setEnabled(false);
        passDiff = findViewById(R.id.ll_pass_different);
    }

    @Override
    public void setListener() {
        layoutAll.setOnClickListener(this);
        titleLeftLayout.setOnClickListener(this);
        btnSure.setOnClickListener(this);

        etPassword.addTextChangedListener(mWatcher);
        etPasswordComfirm.addTextChangedListener(mWatcher);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_all:
                hideKeybord();
                break;
            case R.id.btn_sure:
                hideKeybord();
                // The length check runs before the character mix check, so a password that is too
                // short only gets the length message. Either failure returns early, which skips
                // both doReset and super.onClick.
                final String pwd = etPassword.getText().toString().trim();
                if (!RegularUtils.checkPwdLength(pwd)) {
                    Toast.makeText(ResetActivity.this,
                            getResources().getString(R.string.pass_length), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!RegularUtils.checkPwd(pwd)) {
                    Toast.makeText(ResetActivity.this,
                            getResources().getString(R.string.pass_can_not_all_number_or_alph), Toast.LENGTH_SHORT).show();
                    return;
                }
                doReset();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void doCheck() {
        super.doCheck();
        String password = etPassword.getText().toString().trim();
        String passwordComfirm = etPasswordComfirm.getText().toString()
                .trim();
        // Empty entries hide the mismatch marker, so it shows only once both fields have text.
        // Because of trimming, 'abc1 ' and 'abc1' count as equal. By contrast, 'abc1' and 'abc'
        // show the marker and keep the button disabled.
        if ("".equals(password) || "".equals(passwordComfirm)) {
            passDiff.setVisibility(View.GONE);
            btnSure.setEnabled(false);
        } else if (password.equals(passwordComfirm)) {
            passDiff.setVisibility(View.GONE);
            btnSure.setEnabled(true);
        } else {
            passDiff.setVisibility(View.VISIBLE);
            btnSure.setEnabled(false);
        }

    }

    /**
     * 重置密码
     */
    private void doReset() {
        // Posts the trimmed first entry as the new password, together with the phone number kept
        // in cellphone.
        HttpClient client = new HttpClient(mContext, "https://api.example:81/broker-api/broker/updateNewPwd") {

            @Override
            public void onSuccess(Response res) {
                ToastUtil.showToast(mContext, "重置密码成功");
                // This RESULT_OK is what makes ForgetActivity finish as well.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onFrozen(final BaseResult res) {
                // A frozen result swaps the content for the frozen error view and shows the server
                // message.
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
        client.addParameter("newPwd", etPassword.getText().toString().trim());
        client.addParameter("cellphone", cellphone);
        client.post();
    }
}
