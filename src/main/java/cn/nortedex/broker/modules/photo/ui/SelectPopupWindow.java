/*
 * Builds a popup menu offering take photo, pick photo and cancel, and routes each choice to an
 * abstract hook that a subclass implements. The constructor inflates the menu layout and registers
 * the popup itself as the click listener for the three entries. It then installs the layout as
 * content with full width, wrapped height, focus, the AnimBottom animation style and a translucent
 * backdrop. Showing and dismissing the popup are left to the caller.
 */
package cn.nortedex.broker.modules.photo.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.nortedex.broker.R;

public abstract class SelectPopupWindow extends PopupWindow implements
		OnClickListener {

	private View mMenuView;

	public SelectPopupWindow(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_popupwindow, null);

		initView();

		setListener();

		setParams();

	}

	private void initView() {

	}

	private void setListener() {
		mMenuView.findViewById(R.id.layout_take_photo).setOnClickListener(this);
		mMenuView.findViewById(R.id.layout_pick_photo).setOnClickListener(this);
		mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	private void setParams() {

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// Alpha 0xb0 gives a black backdrop that is about 69% opaque.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_take_photo:
			onTake();
			break;
		case R.id.layout_pick_photo:
			onPick();
			break;
		case R.id.btn_cancel:
			onCancel();
			break;
		default:
			break;
		}
	}

	public abstract void onTake();

	public abstract void onPick();

	public abstract void onCancel();

}
