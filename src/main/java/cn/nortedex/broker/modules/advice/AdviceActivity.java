/*
 * Collects a feedback text and submits it with a POST request from the title bar's right-hand
 * action. A text watcher enables that action only while the trimmed text is 5 to 400 characters
 * long, and the click handler checks the same enabled state before sending. Each of the four
 * handled response callbacks dismisses the loading dialog if it is showing. Success, network loss
 * and failure show a toast and close the screen, while onFrozen replaces the content with an error
 * view and keeps the screen open.
 */
package cn.nortedex.broker.modules.advice;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.ui.CustomToast;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;

import com.litesuits.http.response.Response;

public class AdviceActivity  extends BrokerBaseActivity {
    private EditText etAdvice;
    private LoadingDialog mlDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_couple_back);
        // Created once per screen and dismissed by every handled request callback.
        mlDialog = new LoadingDialog(this);
        initView();
    }

    @Override
    public void initView() {
        initTitle(TitleStyle.BOTH, R.string.advice_back , null, "提交");
        setFuncationName("设置");
        findViewById(R.id.perch_view).setVisibility(View.GONE);
        // A colour state list lets the right title text change colour with its enabled state,
        // which starts as disabled because the field is empty.
        titleRightText.setTextColor(getResources().getColorStateList(R.color.selector_title_right_text));
        titleRightText.setEnabled(false);
        titleRightLayout.setOnClickListener(this);
        etAdvice = (EditText) findViewById(R.id.et_advice);
        titleLeftLayout.setOnClickListener(this);
        etAdvice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString().trim();
                // Length is counted after trimming, so spaces at the ends do not count: "  hello
                // " gives 5 and enables submission, while "hi" gives 2 and disables it.
                if (content.length() >= 5 && content.length() <= 400) {
                    titleRightText.setEnabled(true);
                } else {
                    titleRightText.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    @Override
    protected void setListener() {

    }
    @Override
    public void onClick(View v) {
        // The base class sees every click first; only the right title action is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_title_right: {    // 提交意见反馈数据
                // The trimmed text is the one sent, matching what the watcher measured.
                String content = etAdvice.getText().toString().trim();
                // Guards against clicks on the layout while the text is outside the allowed
                // length, since the layout itself stays clickable.
                if (titleRightText.isEnabled()) {
                    new HttpClient(mContext, "https://api.example:81/broker-api/appFeedback/save") {
                        @Override
                        protected void onSuccess(Response res) {
                            if (mlDialog.isShowing()) {
                                mlDialog.dismiss();
                            }
                            CustomToast.show(AdviceActivity.this);
                            finish();
                        }

                        @Override
                        protected void onFrozen(BaseResult result) {
                            if (mlDialog.isShowing()) {
                                mlDialog.dismiss();
                            }
                            // Unlike the other outcomes, the activity is not finished here, so the
                            // server's message stays visible in the error view.
                            setErrorContentView(BaseActivity.ErrorType.frozen,result.message);
                        }

                        @Override
                        protected void onNetworkDown() {
                            // The base handler runs before this screen's own handling.
                            super.onNetworkDown();
                            if (mlDialog.isShowing()) {
                                mlDialog.dismiss();
                            }
                            CustomToast.show(AdviceActivity.this,"没有网络");
                            finish();
                        }

                        @Override
                        protected void onFailed(BaseResult result) {
                            super.onFailed(result);
                            if (mlDialog.isShowing()) {
                                mlDialog.dismiss();
                            }
                            CustomToast.show(AdviceActivity.this,"提交失败");
                            finish();
                        }
                    }.addParameter("content", content).post();
                }
                break;
            }
        }
    }
}
