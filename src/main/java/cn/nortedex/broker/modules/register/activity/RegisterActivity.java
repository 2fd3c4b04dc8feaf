/*
 * Hosts the registration steps as pager pages: a phone page and a photo-upload page. Radio-group
 * clicks are turned off, so only the code moves between pages. The starting step and the cellphone
 * come from the intent or from saved state, and the starting step also marks where Back leaves the
 * screen. The phone page's callback passes the phone and password on to the upload page and
 * advances. A successful upload shows the register dialog, and its confirm button closes the
 * activity.
 */
package cn.nortedex.broker.modules.register.activity;

import android.os.Bundle;
import android.view.View;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerViewPagerActivity;
import cn.nortedex.broker.dialog.RegisterDialog;
import cn.nortedex.broker.modules.register.fragment.InfomationFragment;
import cn.nortedex.broker.modules.register.fragment.PhoneFragment;
import cn.nortedex.broker.modules.register.fragment.UpPhotoFragment;
import cn.nortedex.broker.util.StringUtil;
import cn.nortedex.common.style.TitleStyle;

public class RegisterActivity extends BrokerViewPagerActivity implements PhoneFragment.PhoneCheckListener, InfomationFragment.IdentifyCodeCheckListener,
        UpPhotoFragment.UploadCheckListener, RegisterDialog.RegisterListener {

    /**
     * Page the flow opened on; it is kept across recreation, and doBack treats it as the exit
     * page.
     */
    private int step;
    private String cellphone;
    private RegisterDialog dialog;
    private UpPhotoFragment upPhotoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initData(savedInstanceState);
        initView();
        setListener();
    }

    /**
     * Saved state takes priority over the intent; a cellphone that StringUtil.isNull flags is
     * replaced with an empty string.
     */
    private void initData(Bundle savedInstancesState) {
        if (savedInstancesState == null) {
            step = getIntent().getIntExtra("step", 0);
            cellphone = getIntent().getStringExtra("cellphone");
        } else {
            step = savedInstancesState.getInt("step");
            cellphone = savedInstancesState.getString("cellphone");
        }
        if (StringUtil.isNull(cellphone)) {
            cellphone = "";
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("step", step);
        outState.putString("cellphone", cellphone);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, R.string.title_register);
        setFuncationName("登录");

        init(false, false);
        // Tabs can't be clicked, so pages change only through setCurrentItem in the callbacks and
        // in doBack.
        radioGroup.setClickEnable(false);

        pager.setCurrentItem(step);
    }

    @Override
    protected void initFragment() {
        PhoneFragment phoneFragment = new PhoneFragment();
        upPhotoFragment = new UpPhotoFragment();
        // The upload page gets the cellphone and the intent's password now; onPhoneCheckSuccess
        // overwrites both later.
        upPhotoFragment.setCellphone(cellphone);
        upPhotoFragment.setPassWord(getIntent().getStringExtra("password"));
        list.add(phoneFragment);
        list.add(upPhotoFragment);
        super.initFragment();
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title_left:
                doBack();
                break;
        }
    }

    @Override
    protected void doWhenCheckedChange(int page) {
        super.doWhenCheckedChange(page);
        hideKeybord();
    }

    @Override
    public void onPhoneCheckSuccess(String cellphone, String password) {
        this.cellphone = cellphone;
        upPhotoFragment.setCellphone(cellphone);
        upPhotoFragment.setPassWord(password);
        pager.setCurrentItem(1);
    }

    @Override
    public void onUploadCheckSuccess() {
        // The dialog is created on the first success and reused afterwards.
        if (dialog == null) {
            dialog = new RegisterDialog(this);
        }
        dialog.show();
    }

    @Override
    public void onIDCheckSuccess() {
        pager.setCurrentItem(2);
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    /**
     * Back is ignored while the register dialog is showing. On the start page it finishes; on any
     * other page it moves back one page. For example, with step 0 and page 1 showing, Back returns
     * to page 0 and a second Back finishes.
     */
    private void doBack() {
        if (dialog != null && dialog.isShowing()) {
            return;
        } else {
            int position = pager.getCurrentItem();
            if (position == step) {
                finish();
            } else {
                pager.setCurrentItem(position - 1);
            }
        }
    }

    @Override
    public void onSureClick() {
        finish();
    }
}
