/*
 * One guide page: a background image loaded through the application's image loader, four indicator
 * dots with this page's dot highlighted, and an optional enter button. The host activity must
 * implement OnClickEnter, because onAttach casts it and the button click is forwarded there. The
 * setters only store fields that onCreateView reads, so they must be called before the view is
 * created to take effect.
 */
package cn.nortedex.broker.modules.guide.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseFragment;

import com.nostra13.universalimageloader.core.ImageLoader;

/**引导页Fragment
 */
public class ImageFragment extends BrokerBaseFragment {

    /**
     * Host activity, set in onAttach and called when the enter button is clicked.
     */
    private OnClickEnter listener;

    /** 图片引用 **/
    private String mUrl;
    /** 选中点的序号 **/
    private int position;
    /** 是否显示按钮 **/
    private boolean showSure = false;




    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the host activity does not implement OnClickEnter.
        listener = (OnClickEnter) activity;
        super.onAttach(activity);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root view gets no layout params from the container.
        mView = inflater.inflate(R.layout.guide_fragment, null);
        Button sureText = (Button) mView.findViewById(R.id.btn_sure);
        sureText.setVisibility(showSure ? View.VISIBLE : View.GONE);
        sureText.setOnClickListener(this);
        ImageView backImg = (ImageView) mView.findViewById(R.id.img_back);
        ImageLoader loader = BrokerApplication.getInstance().getImageLoader();
        loader.displayImage(mUrl, backImg);
        ImageView pointOneImage = (ImageView) mView.findViewById(R.id.point_one);
        ImageView pointTwoImage = (ImageView) mView.findViewById(R.id.point_two);
        ImageView pointThreeImage = (ImageView) mView.findViewById(R.id.point_three);
        ImageView pointFourImage = (ImageView) mView.findViewById(R.id.point_four);

        // All dots are reset first, then the one matching position is marked. For example,
        // position 3 highlights only the third dot. A position outside 1 to 4 leaves every dot
        // plain.
        pointOneImage.setBackgroundResource(R.drawable.shape_point_normal);
        pointTwoImage.setBackgroundResource(R.drawable.shape_point_normal);
        pointThreeImage.setBackgroundResource(R.drawable.shape_point_normal);
        pointFourImage.setBackgroundResource(R.drawable.shape_point_normal);

        switch (position) {
            case 1 :
                pointOneImage.setBackgroundResource(R.drawable.shape_point_selected);
                break;
            case 2 :
                pointTwoImage.setBackgroundResource(R.drawable.shape_point_selected);
                break;
            case 3:
                pointThreeImage.setBackgroundResource(R.drawable.shape_point_selected);
                break;
            case 4:
                pointFourImage.setBackgroundResource(R.drawable.shape_point_selected);
                break;
            default:
                break;
        }
        return mView;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setShowSure(boolean showSure) {
        this.showSure = showSure;
    }

    public void setImage(String url) {
        mUrl = url;
    }

    /**
     * The enter button is the only view that registers this fragment as its click listener here,
     * so a click means the user chose to enter.
     */
    @Override
    public void onClick(View view) {
        listener.onClickEnter();
    }

    /**
     * Implemented by the hosting activity to react when the enter button is clicked.
     */
    public interface OnClickEnter {
        public void onClickEnter();
    }
}
