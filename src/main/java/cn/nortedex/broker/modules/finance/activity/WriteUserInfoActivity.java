/*
 * Collects a bank card number, bank name, withdrawal amount and login password, checks them
 * against the balance passed in by the launching screen, and posts them to the withdraw endpoint.
 * onCreate wires the views, reads the balance, fills the account holder name from UserInfo and
 * shows the maximum amount as a hint. Tapping the draw button runs checkSubmitParam, which copies
 * the inputs into fields, and only a zero result opens a confirmation dialog whose confirm button
 * calls requsetNetWork. On success the server's cash id is written into the CashDrawData built
 * during the click, and that object is forwarded to the success screen.
 */
package cn.nortedex.broker.modules.finance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.SharedElementCallback;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.dialog.CashDrawDialog;
import cn.nortedex.broker.modules.finance.model.blance.CashDrawData;
import cn.nortedex.broker.modules.finance.model.cashdraw.CashDrawModel;
import cn.nortedex.broker.modules.login.model.UserInfo;
import cn.nortedex.broker.util.RegularUtils;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.EnableUtil;
import cn.nortedex.common.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

/**
 * 填写个人信息
 */
public class WriteUserInfoActivity extends BrokerBaseActivity {

	private TextView etUserName;// 名字
	private EditText etCardNumber;// 卡号
	private EditText etOpenCardName;// 开户行
	private EditText etDrawCashMoney;// 提现金额
	private Button btnDrawCash;// 提现按钮
	private TextView tvIsRight;
	private EditText etInputUserPwd;// 输入密码
	private String reportData;
	/**
	 * Balance parsed from reportData, kept in hundredths of the amount the user types, since the
	 * checks multiply the entry by 100 before comparing against it.
	 */
	private double blance;
	private UserInfo uInfo;
	private PFDialog mDialog;
	/* 对应网络请求部分参数 */
	private String cardNumber;
	private String cardName;
	private double drawCashMoney;
	private String UserPwd;
	private CashDrawData mcdModel;

	@Override
	public void setEnterSharedElementCallback(SharedElementCallback callback) {
		super.setEnterSharedElementCallback(callback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_base_info);
		initView();
		initData(savedInstanceState);
		uInfo = new UserInfo(WriteUserInfoActivity.this);
		etUserName.setText(uInfo.getUserName());
		// The cast applies to blance before the division, so the hint is in whole units: a blance
		// of 12345.0 becomes 12345 / 100 = 123.
		etDrawCashMoney.setHint("最多可提现￥" + (int)blance / 100);
		setListener();
	}
	
	@SuppressWarnings("static-access")
	private void initData(Bundle savedInstanceState){
		// A recreated activity reads the balance from its saved state, while a fresh launch reads
		// it from the intent extra under the same key.
		if(savedInstanceState == null){
			reportData = (String) getIntent().getSerializableExtra("reportData");
		}else{
			reportData = (String) savedInstanceState.getSerializable("reportData");
		}
		blance = Double.parseDouble(reportData);
	}

	@Override
	public void initView() {
		initTitle(TitleStyle.LEFT, R.string.remaining);
		tvIsRight = (TextView) findViewById(R.id.tv_is_right);
		tvIsRight.setOnClickListener(this);
		etUserName = (TextView) findViewById(R.id.et_user_name);
		etCardNumber = (EditText) findViewById(R.id.et_card_number);
		etOpenCardName = (EditText) findViewById(R.id.et_open_card_name);
		etDrawCashMoney = (EditText) findViewById(R.id.et_draw_cash_money);
		etInputUserPwd = (EditText)findViewById(R.id.et_input_user_pwd);
		titleRightLayout.setOnClickListener(this);
		btnDrawCash = (Button) findViewById(R.id.btn_draw_cash);
		btnDrawCash.setOnClickListener(this);
	}

	@Override
	public void setListener() {
		titleLeftLayout.setOnClickListener(this);
		// Registers the four typed fields with an EnableUtil bound to the draw button; the name
		// field is left out because it is filled from UserInfo rather than typed.
		EnableUtil enableUtil = new EnableUtil(btnDrawCash);
		enableUtil.addEditText(etCardNumber);
		enableUtil.addEditText(etOpenCardName);
		enableUtil.addEditText(etDrawCashMoney);
		enableUtil.addEditText(etInputUserPwd);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		/* 提现 */
		case R.id.btn_draw_cash:
			int resultCode = checkSubmitParam();
			switch (resultCode) {
			case 0:
				// The dialog shows the amount cut to whole units, and the request is sent only
				// from its confirm callback, not from the click itself.
				CashDrawDialog mcdDialog = new CashDrawDialog(this,
						uInfo.getUserName(), "" + (int)drawCashMoney,
						cardNumber);
				mcdDialog
						.setCustomListener(new CashDrawDialog.OnCustomListener() {

							@Override
							public void onSureClick(View view) {
								requsetNetWork();
							}
						});
				mcdDialog.show();
				break;
			case 1:
				ToastUtil.showToast(this, "银行名称中不能含有数字");
				break;
			case 2:
				mDialog = new PFDialog(
						WriteUserInfoActivity.this,
						"提现金额超出余额", "",
						"确定",View.GONE);
				mDialog.setSureListener(new PFDialog.SureListener() {

					@Override
					public void onSureClick(View view) {
						mDialog.dismiss();
					}
				});
				mDialog.show();
				break;
			case 3:
				ToastUtil.showToast(this, "密码长度不对");
				break;
			default:
				break;
			}
			// This runs after the switch for every validation result, so mcdModel is already set
			// by the time the confirm callback leads to onSuccess, which writes the cash id into
			// it; the entered amount goes into cashDrawAcount and the card number into
			// cashDrawAmount.
			mcdModel = new CashDrawData();
			mcdModel.accountName = uInfo.getUserName();
			mcdModel.cashDrawAcount = ""+drawCashMoney;
			mcdModel.cashDrawAmount = cardNumber;
			break;
		/* 提现记录 */
		case R.id.layout_title_right:
			Intent intent = new Intent(this, CashDrawHistoryActivity.class);
			startActivity(intent);
			break;
		/* 帮助 */
		case R.id.tv_is_right:
			mDialog = new PFDialog(
					WriteUserInfoActivity.this,
					"温馨提示",
					"为了用户资金安全，只能使用本人的银行卡，如需帮助，请拨打示例客服电话：400-000-0000",
					"我知道了",View.GONE);
			mDialog.setSureListener(new PFDialog.SureListener() {

				@Override
				public void onSureClick(View view) {
					mDialog.dismiss();
				}
			});
			mDialog.show();
			break;
		default:
			break;
		}
	}

	private void requsetNetWork() {
		HttpClient client = new HttpClient(mContext,
				"https://broker.example:81/broker-api/cash/withdraw") {
			@SuppressWarnings("static-access")
			@Override
			public void onSuccess(Response res) {
				CashDrawModel resultBean = JSON.parseObject(res.getString(),
						CashDrawModel.class);
				ToastUtil
						.showToast(WriteUserInfoActivity.this, resultBean.message);
				mcdModel.cahsSid = resultBean.data.cashSid;
				Intent intent = new Intent(mContext,
						CashDrawSuccessActivity.class);
				intent.putExtra("reportData", mcdModel);
				startActivity(intent);
				// Finishing removes the filled form from the back stack once the success screen is
				// started.
				finish();
			}

			@Override
			protected void onFrozen(BaseResult res) {
				// A frozen result replaces the content with the frozen error view and the server
				// message instead of showing a toast.
				setErrorContentView(BaseActivity.ErrorType.frozen,
						res.message);
			}

			@Override
			public void onFailed(BaseResult result) {
				ToastUtil.showToast(WriteUserInfoActivity.this, "提现失败");
			}

			@Override
			public void onError(HttpException e) {
				ToastUtil.showToast(WriteUserInfoActivity.this, "提现失败");
			}
		};
		client.addParameter("bankCode", cardNumber);// 卡号
		client.addParameter("bankName", cardName);// 银行名称
		// The cast binds only to drawCashMoney and the multiplication runs before the
		// concatenation, so an entry of 12.5 is sent as 12 * 100 = "1200", and any fractional part
		// is dropped.
		client.addParameter("money", ""+(int)drawCashMoney * 100);// 提现余额
		client.addParameter("loginPwd", UserPwd);
		client.post();
	}

	private int checkSubmitParam() {
		cardNumber = etCardNumber.getText().toString().trim();// 卡号
		cardName = etOpenCardName.getText().toString().trim();// 银行名称
		// An empty amount field is parsed as "0", so parseDouble always receives a string in that
		// case.
		drawCashMoney = Double.parseDouble(etDrawCashMoney.getText().toString().trim().length() == 0 ? "0" : etDrawCashMoney.getText().toString().trim());//提现余额
		UserPwd = etInputUserPwd.getText().toString().trim();
		// Checks run in a fixed order and the first match wins: a digit in the bank name gives 1,
		// then an amount whose hundredfold exceeds blance gives 2 (150 against 12000 gives 15000 >
		// 12000), then a bad password length gives 3, and otherwise 0.
		return RegularUtils.checkIncludeDigit(cardName) ? 1 : drawCashMoney
				* 100 > blance ? 2 : !RegularUtils.checkPassLength(UserPwd) ? 3
				: 0;
	}
}
