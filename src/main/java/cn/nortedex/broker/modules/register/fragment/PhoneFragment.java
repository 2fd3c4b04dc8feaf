/*
 * Collects a phone number, an SMS verification code and a password, checks the code with the
 * server, and hands the phone and password to the host activity. doCheck runs from the base
 * fragment's text watchers. It enables the send-code button for a valid phone, and the Next button
 * once the password and code are filled in too. Sending a code starts the button's countdown on
 * success. Pressing Next re-validates the phone, the password length, the password makeup and the
 * code, in that order, then shows a loading dialog and posts the phone and code. Success, failure,
 * transport-error and network-down replies all dismiss that dialog.
 */
package cn.nortedex.broker.modules.register.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseFragment;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.ui.BrokerEditText;
import cn.nortedex.broker.util.RegularUtils;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.ui.TimeCountButton;
import cn.nortedex.common.util.ToastUtil;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

/**
 * 输入手机的fragment
 */

public class PhoneFragment extends BrokerBaseFragment {
    /**
     * Host activity, cast in onAttach; a host that does not implement PhoneCheckListener fails
     * there with ClassCastException.
     */
    private PhoneCheckListener listener;

    private View layoutAll;

    private BrokerEditText phoneEdit;
    private BrokerEditText identifyEdit;
    private BrokerEditText passwordEdit;
    private View passDiff;

    private TimeCountButton identifyButton;
    private Button nextButton;

    private LoadingDialog mlDialog;

    @Override
    public void onAttach(Activity activity) {
        listener = (PhoneCheckListener) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_register_identify, null);
        initView();
        setListener();
        return mView;
    }

    @Override
    public void initView() {
        layoutAll = mView.findViewById(R.id.layout_all);

        phoneEdit = (BrokerEditText) mView.findViewById(R.id.edit_phone);
        identifyEdit = (BrokerEditText) mView.findViewById(R.id.edit_identify);
        passwordEdit = (BrokerEditText) mView.findViewById(R.id.edit_password);

        identifyButton = (TimeCountButton) mView.findViewById(R.id.btn_identify);
        nextButton = (Button) mView.findViewById(R.id.btn_next);
        // Next starts disabled until doCheck sees every field filled.
        nextButton.setEnabled(false);

        passDiff = mView.findViewById(R.id.ll_pass_different);
    }

    @Override
    public void setListener() {
        layoutAll.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        identifyButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(mWatcher);
        identifyEdit.addTextChangedListener(mWatcher);
        passwordEdit.addTextChangedListener(mWatcher);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_all:
                // Tapping the background only hides the soft keyboard.
                hideKeyBord(activity);
                break;
            case R.id.btn_identify:
                hideKeyBord(activity);
                String phoneNum = phoneEdit.getText().toString().trim();
                // A code is requested only for a number that RegularUtils.checkPhoneNumber
                // accepts; otherwise a toast shows and the method returns early.
                if (!RegularUtils.checkPhoneNumber(phoneNum)) {
                    Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    doSendCode();
                }
                break;
            case R.id.btn_next:
                hideKeyBord(activity);
                // mlDialog is replaced on every press, even one that later fails validation; the
                // callbacks dismiss whichever instance it holds when the reply arrives.
                mlDialog = new LoadingDialog(getActivity());
                String phoneNumber = phoneEdit.getText().toString().trim();
                if (!RegularUtils.checkPhoneNumber(phoneNumber)) {
                    Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    String pwd = passwordEdit.getText().toString().trim();
                    // Length is checked before makeup, so a short all-digit password gets the
                    // length message first.
                    if (!RegularUtils.checkPwdLength(pwd)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.pass_length), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!RegularUtils.checkPwd(pwd)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.pass_can_not_all_number_or_alph), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        String checkCode = identifyEdit.getText().toString().trim();
                        // Only emptiness is checked here; the server judges the code itself.
                        if (checkCode.isEmpty()) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.check_code_can_not_empty), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            mlDialog.show();
                            doRegister();
                        }
                    }
                }
                break;
        }
        // The early returns above skip this call; it is reached by clicks that pass every check
        // and by the other views.
        super.onClick(view);
    }

    private void doSendCode() {
        new HttpClient(mContext, "https://api.example:81/broker-api/broker/getRegisterVerificationCode") {

            @Override
            public void onSuccess(Response res) {
                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button usable.
                identifyButton.startCount();
            }

            @Override
            protected void onFrozen(BaseResult res) {

            }

            @Override
            public void onFailed(BaseResult res) {
                ToastUtil.showToast(mContext, res.message);
            }

            @Override
            public void onError(HttpException e) {

            }
        }.addParameter("cellphone", phoneEdit.getText().toString().trim())
                .post();
    }

    /**
     * Posts only cellphone and verificationCode; the password stays local and reaches the host
     * through the listener.
     */
    private void doRegister() {
        new HttpClient(mContext, "https://api.example:81/broker-api/broker/verifyForRegisterCellphone") {
            @Override
            public void onSuccess(Response res) {
                // The listener is called before the dialog is dismissed, with the phone and
                // password as trimmed when the reply arrives.
                listener.onPhoneCheckSuccess(phoneEdit.getText().toString().trim(), passwordEdit.getText().toString().trim());
                if (mlDialog != null && mlDialog.isShowing()) {
                    mlDialog.dismiss();
                }
            }

            @Override
            protected void onFrozen(BaseResult res) {

            }

            @Override
            public void onFailed(BaseResult result) {
                ToastUtil.showToast(mContext, result.message);
                if (mlDialog != null && mlDialog.isShowing()) {
                    mlDialog.dismiss();
                }
            }

            @Override
            public void onError(HttpException e) {
                if (mlDialog != null && mlDialog.isShowing()) {
                    mlDialog.dismiss();
                }
            }

            @Override
            protected void onNetworkDown() {
                // Keeps the base handling and also dismisses the dialog.
                super.onNetworkDown();
                if (mlDialog != null && mlDialog.isShowing()) {
                    mlDialog.dismiss();
                }
            }
        }.addParameter("cellphone", phoneEdit.getText().toString().trim())
                .addParameter("verificationCode", identifyEdit.getText().toString().trim())
                .post();
    }

    public interface PhoneCheckListener {
        public void onPhoneCheckSuccess(String cellphone, String password);
    }

    @Override
    protected void doCheck() {
        String phoneNmuber = phoneEdit.getText().toString().trim();
        // The send-code button follows phone validity alone. With an invalid phone only that
        // button changes; Next keeps its current state, and onClick checks the phone again anyway.
        if (RegularUtils.checkPhoneNumber(phoneNmuber)) {
            identifyButton.setEnabled(true);

            String password = passwordEdit.getText().toString().trim();
            String identifyNmuber = identifyEdit.getText().toString().trim();
            // Password and code only need to be non-empty here; their rules are enforced on click.
            if (!"".equals(password) && !"".equals(phoneNmuber)
                    && !"".equals(identifyNmuber)) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else {
            identifyButton.setEnabled(false);
        }
        super.doCheck();
    }
}
