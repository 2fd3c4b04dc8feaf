/*
 * Collects a real name, a WeChat ID and an ID-card number, and posts them to the server before
 * reporting success to the host activity. The Next button is enabled only when the checkbox toggle
 * is on and all three fields pass their checks. doCheck runs that test again on every toggle, and
 * the base fragment's text watchers are attached to all three fields. A successful post calls
 * onIDCheckSuccess on the host, which must implement IdentifyCodeCheckListener.
 */
package cn.nortedex.broker.modules.register.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseFragment;
import cn.nortedex.broker.util.RegularUtils;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.util.ToastUtil;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

public class InfomationFragment extends BrokerBaseFragment {

    private EditText identifyCodeEdit;
    private EditText nameEdit;
    private EditText weixinNumberEdit;

    private Button nextButton;

    private ViewGroup checkLayout;
    private ImageView checkImage;
    private TextView checkText;

    /**
     * Starts true, matching the selected checkbox image; each tap on the check layout flips it.
     */
    private boolean isCheck = true;
    private IdentifyCodeCheckListener listener;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host activity does not implement
        // IdentifyCodeCheckListener, so every host must implement it.
        listener = (IdentifyCodeCheckListener) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_register_infomation, null);
        initView();
        setListener();
        return mView;
    }

    @Override
    public void initView() {
        nameEdit = (EditText) mView.findViewById(R.id.edit_name);
        identifyCodeEdit = (EditText) mView.findViewById(R.id.edit_identify_code);
        weixinNumberEdit = (EditText) mView.findViewById(R.id.edit_weixin_number);

        nextButton = (Button) mView.findViewById(R.id.btn_next);

        checkLayout = (ViewGroup) mView.findViewById(R.id.layout_check);
        checkImage = (ImageView) mView.findViewById(R.id.iv_check);
        checkText = (TextView) mView.findViewById(R.id.tv_check);
    }

    @Override
    public void setListener() {
        nextButton.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
        nameEdit.addTextChangedListener(mWatcher);
        identifyCodeEdit.addTextChangedListener(mWatcher);
        weixinNumberEdit.addTextChangedListener(mWatcher);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                doUpInfomation();
                break;
            case R.id.layout_check:
                // The image is chosen from the old state before the flag flips, so a checked box
                // shows the normal image after the tap.
                if (isCheck) {
                    checkImage.setImageResource(R.mipmap.login_checkbox_normal);
                } else {
                    checkImage.setImageResource(R.mipmap.login_checkbox_selected);
                }
                isCheck = !isCheck;
                // The test runs again right after the flip, so unchecking disables Next even when
                // the fields are valid.
                doCheck();
                break;
        }
        super.onClick(view);
    }

    @Override
    protected void doCheck() {
        // Name and WeChat ID only need to be non-blank after trimming; the ID number must also
        // pass RegularUtils.checkIdCardNo.
        if (isCheck && !nameEdit.getText().toString().trim().isEmpty()
                && !"".equals(weixinNumberEdit.getText().toString().trim())
                && RegularUtils.checkIdCardNo(identifyCodeEdit.getText().toString().trim())) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
        super.doCheck();
    }

    /**
     * Sends the trimmed fields as realName, wechatCode and idCode. A failure toasts the server
     * message; a transport error toasts the exception text.
     */
    private void doUpInfomation() {
        new HttpClient(mContext, "https://api.example:81/broker-api/broker/updateInfo") {
            @Override
            public void onSuccess(Response res) {
                listener.onIDCheckSuccess();
            }

            @Override
            protected void onFrozen(BaseResult res) {

            }

            @Override
            public void onFailed(BaseResult result) {
                ToastUtil.showToast(mContext, result.message);
            }

            @Override
            public void onError(HttpException e) {
                ToastUtil.showToast(mContext, e.toString());
            }
        }.addParameter("realName", nameEdit.getText().toString().trim())
                .addParameter("wechatCode", weixinNumberEdit.getText().toString().trim())
                .addParameter("idCode", identifyCodeEdit.getText().toString().trim())
                .post();
    }

    //填写身份证号
    public interface IdentifyCodeCheckListener {
        /**
         * Called once the server accepts the posted details.
         */
        public void onIDCheckSuccess();
    }
}
