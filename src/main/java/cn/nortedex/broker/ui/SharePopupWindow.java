/*
 * Popup that offers share targets; subclasses supply what each target does. The constructor
 * inflates the layout before initView and setListener, because both look up views in rootView. The
 * support flag must be stored first, since initView reads it to hide the freind and circle
 * entries.
 */
package cn.nortedex.broker.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.nortedex.broker.R;

/**
 * 选择分享形式popup
 */
public abstract class SharePopupWindow extends BasePopupWindow {

    private boolean isWeixinSupport;

    public SharePopupWindow(Context context,boolean isSupport) {
        super(context);
        isWeixinSupport=isSupport;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(
                R.layout.layout_popupwindow_share, null);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        // Hidden entries still get click listeners in setListener, but they cannot be tapped while
        // gone.
        if(!isWeixinSupport){
            rootView.findViewById(R.id.layout_freind).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_circle).setVisibility(View.GONE);
        }
        super.initView();
    }

    private void setListener() {
        rootView.findViewById(R.id.layout_freind).setOnClickListener(this);
        rootView.findViewById(R.id.layout_circle).setOnClickListener(this);
        rootView.findViewById(R.id.layout_share_all).setOnClickListener(this);
        rootView.findViewById(R.id.layout_share_body).setOnClickListener(this);
        rootView.findViewById(R.id.layout_weibo).setOnClickListener(this);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                onCancel();
                break;
            case R.id.layout_share_all:
                // A tap on the share_all area is treated like cancel. layout_share_body has no
                // case here and only reaches the base handler.
                onCancel();
                break;
            case R.id.layout_freind:
                share2Freind();
                break;
            case R.id.layout_circle:
                share2Circle();
                break;
            case R.id.layout_weibo:
                share2Weibo();
                break;
        }
        // Runs after every case, and also for clicks that match no case above.
        super.onClick(v);
    }

    public abstract void share2Freind();

    public abstract void share2Circle();

    public abstract void share2Weibo();

    public abstract void onCancel();
}
