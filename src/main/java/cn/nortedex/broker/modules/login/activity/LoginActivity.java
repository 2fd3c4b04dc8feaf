/*
 * Login screen that prefills phone and password from stored UserInfo and enables the login button
 * only while the agreement box is ticked and both trimmed fields are non-empty. Each edit runs
 * doCheck through LoginTextWatcher. On create a version check runs, and only its freewillUpdate
 * outcome triggers autoLogin, which logs in when a saved password exists and the user is not
 * marked logged in. A successful login with step 3 opens the main screen. Any other step opens
 * RegisterActivity with the step, invitation code, cellphone and password, so registration can be
 * finished.
 */
package cn.nortedex.broker.modules.login.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.forget.ForgetActivity;
import cn.nortedex.broker.modules.login.model.LoginResult;
import cn.nortedex.broker.modules.login.model.UserInfo;
import cn.nortedex.broker.modules.main.activity.MainActivity;
import cn.nortedex.broker.modules.register.activity.RegisterActivity;
import cn.nortedex.broker.ui.BrokerEditText;
import cn.nortedex.broker.util.CheckVersionUtils;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

public class LoginActivity extends BrokerBaseActivity {

    /**
     * Agreement checkbox state. It starts true, so login is allowed without tapping the box first.
     */
    private boolean isCheck = true;
    private ImageView checkImage;
    private Button loginButton;
    private BrokerEditText phoneEdit;
    private BrokerEditText passwordEdit;
    private TextView checkText;
    private LoadingDialog loadingDialog;
    /**
     * Created on the first doLogin call and reused for later attempts; every HTTP callback
     * dismisses it.
     */
    private Dialog dialog;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = new UserInfo(this);
        setContentView(R.layout.activity_login);
        // Must exist before setListener registers it on both edits, or a null watcher would be
        // added.
        loginWatcher = new LoginTextWatcher();
        initView();
        setListener();
        // Runs after initView because it needs the edits. Its setText calls fire the watcher, so
        // the button state reflects the prefilled values.
        autoInsert();
        loadingDialog = new LoadingDialog(this);
        CheckVersionUtils versionCheck = new CheckVersionUtils(this);
        // Only freewillUpdate leads to automatic login; forced update, error and locked account
        // leave the user on this screen.
        versionCheck.setCheckVersionListener(new CheckVersionUtils.CheckVersionListener() {
            @Override
            public void forcedUpdate() {
            }

            @Override
            public void freewillUpdate() {
                autoLogin();
            }

            @Override
            public void updateError() {
            }

            @Override
            public void accountLocked() {
            }
        });
        
        versionCheck.checkVersion();
    }

    @Override
    public void initView() {
        initTitle(TitleStyle.NEITHER, R.string.title_login);
        checkImage = (ImageView) findViewById(R.id.iv_check);
        checkText = (TextView) findViewById(R.id.tv_check);
        loginButton = (Button) findViewById(R.id.btn_login);
        phoneEdit = (BrokerEditText) findViewById(R.id.edit_phone);
        passwordEdit = (BrokerEditText) findViewById(R.id.edit_password);

        // Each span covers the whole string: underline, link and theme colour.
        SpannableString msp = new SpannableString("《软件许可及服务协议》");
        msp.setSpan(new UnderlineSpan(), 0, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new URLSpan("self://www.example/app/broker/aggrement.html?协议"), 0, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_orange)), 0, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkText.setText(msp);
        // Without LinkMovementMethod, taps on the URLSpan would not open the link.
        checkText.setMovementMethod(LinkMovementMethod.getInstance());
    }
    private void autoInsert(){
        phoneEdit.setText(userInfo.getMobile());
        passwordEdit.setText(userInfo.getPassword());
    }
    public void autoLogin(){
        // UserInfo is reloaded here instead of reusing the copy from onCreate. A blank saved
        // password or an already logged-in state skips the request.
        userInfo = new UserInfo(this);
        if (!userInfo.getPassword().isEmpty() && !userInfo.isLogin()){
            doLogin();
        }
    }
    @Override
    public void setListener() {
        loginButton.setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.tv_check_pre).setOnClickListener(this);
        findViewById(R.id.iv_check).setOnClickListener(this);
        phoneEdit.addTextChangedListener(loginWatcher);
        passwordEdit.addTextChangedListener(loginWatcher);
        phoneEdit.setNextEditText(passwordEdit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_check_pre:
            case R.id.iv_check:
                // Swaps the checkbox image to the opposite state, flips the flag, then doCheck
                // recomputes whether login is enabled.
                if (isCheck) {
                    checkImage.setImageResource(R.mipmap.login_checkbox_normal);
                } else {
                    checkImage.setImageResource(R.mipmap.login_checkbox_selected);
                }
                isCheck = !isCheck;
                doCheck();
                break;
            case R.id.btn_login:
                // The early return shows a toast and also skips super.onClick, which every other
                // branch reaches.
                if (!isCheck) {
                    ToastUtil.showToast(this, "请勾选协议");
                    return;
                }
                doLogin();
                break;
            case R.id.tv_forget:
                startActivity(new Intent(this, ForgetActivity.class));
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    private void doLogin() {
    	if(dialog==null){
    		dialog = new LoadingDialog(this, "正在登录");
    	}
        dialog.show();
        hideKeybord();
        // Posts the trimmed phone and password with the application's current longitude and
        // latitude.
        new HttpClient(mContext, "https://api.example:81/broker-api/broker/login", false) {

            @Override
            public void onSuccess(Response res) {
                LoginActivity.this.dialog.dismiss();
                LoginResult result = JSON.parseObject(res.getString(), LoginResult.class);
                // The trimmed password typed here is stored with the result, so the splash
                // screen's silent login can reuse it.
                new UserInfo(mContext, result, passwordEdit.getText().toString().trim());
                // Only step 3 finishes this screen. For example, step 1 opens RegisterActivity and
                // this screen stays under it on the back stack.
                if (result.data.step == 3) {
                    startActivity(new Intent(mContext, MainActivity.class));
                    finish();
                } else {
                    gotoFinishRegist(result);
                }
            }

            @Override
            protected void onFrozen(BaseResult res) {
                LoginActivity.this.dialog.dismiss();
                setErrorContentView(BaseActivity.ErrorType.frozen,res.message);
            }
            @Override
            public void onFailed(BaseResult res) {
                LoginActivity.this.dialog.dismiss();
                ToastUtil.showToast(LoginActivity.this, res.message);
            }

            @Override
            public void onError(HttpException e) {
                LoginActivity.this.dialog.dismiss();
                ToastUtil.showToast(mContext, e.toString());
            }

            @Override
            public void onNetworkDown() {
                LoginActivity.this.dialog.dismiss();
                // After dismissing the dialog, the base class's network-down handling runs.
                super.onNetworkDown();
            }
        }
        .addParameter("cellphone", phoneEdit.getText().toString().trim())
        .addParameter("password", passwordEdit.getText().toString().trim())
        .addParameter("longitude", BrokerApplication.getInstance().longitude+"")
        .addParameter("latitude", BrokerApplication.getInstance().latitude+"")
        .post();
      
    }

    private void gotoFinishRegist(LoginResult loginResult) {
        Intent intent = new Intent(mContext, RegisterActivity.class);
        intent.putExtra("step", loginResult.data.step);
        intent.putExtra("invitationCode", loginResult.data.invitationCode);
        intent.putExtra("cellphone", loginResult.data.cellphone);
        // The typed password is passed along, so the registration screen can continue without
        // asking again.
        intent.putExtra("password", passwordEdit.getText().toString().trim());
        startActivity(intent);
    }

    @Override
    protected void doCheck() {
        String phoneNum = phoneEdit.getText().toString().trim();
        String passwordNum = passwordEdit.getText().toString().trim();

        // Ticked box with both fields filled enables the button. Any blank field, or an unticked
        // box, disables it. For example, a phone entered with a blank password gives disabled.
        if (isCheck) {
            if (!phoneNum.isEmpty() && !passwordNum.isEmpty()) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        } else {
            loginButton.setEnabled(false);
        }
        super.doCheck();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Touches that reach the activity itself hide the soft keyboard.
    	hideKeybord();
        return super.onTouchEvent(event);
    }
    /**
     * Same rule as doCheck, but without calling super: an unticked box disables the button
     * whichever fields are filled.
     */
    private void checkInfo() {
        String phoneNum = phoneEdit.getText().toString().trim();
        String passwordNum = passwordEdit.getText().toString().trim();

        if (isCheck) {
            if (!phoneNum.isEmpty() && !passwordNum.isEmpty()) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        } else {
            if (!phoneNum.isEmpty() && !passwordNum.isEmpty()) {
                loginButton.setEnabled(false);
            } else {
                loginButton.setEnabled(false);
            }
        }
    }
    /**
     * One watcher instance is shared by the phone and password edits.
     */
    private LoginTextWatcher loginWatcher;

    public class LoginTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every change in either field re-evaluates whether the login button is enabled.
            doCheck();
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
