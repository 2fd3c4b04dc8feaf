/*
 * Base fragment that pairs a pager of child fragments with an optional radio-button group and a
 * sliding indicator bar. A subclass fills list and then calls one of the init methods. These wire
 * the pager, attach the adapter and page listener, size the bar from the page count, and jump to
 * remindPage. Both a swipe and a checked button end in setCurrentItem, which slides the bar from
 * currentX to the new page's slot and checks the matching button, for pages 0 to 2 only.
 */
package cn.nortedex.broker.base;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.nortedex.broker.R;
import cn.nortedex.common.adapter.PagerFragmentAdapter;
import cn.nortedex.common.ui.CustomRadioButton;
import cn.nortedex.common.ui.CustomRadioGroup;
import cn.nortedex.common.ui.PFViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewPagerFragment extends BrokerBaseFragment implements CustomRadioGroup.IOnCheckChangedListener {
    protected List<Fragment> list = new ArrayList<Fragment>();
    protected PFViewPager pager;
    protected PagerFragmentAdapter myPagerAdapter;
    protected CustomRadioGroup radioGroup;
    protected ImageView view;
    /**
     * Display width in pixels; each page owns a slot of layoutWidth / pageCount along it for the
     * bar.
     */
    protected int layoutWidth;
    /**
     * The bar's current x offset in pixels, including the dx inset; the next slide starts from
     * here.
     */
    protected int currentX = 0;
    /**
     * Updated only from page-selection callbacks, not by direct setCurrentItem calls.
     */
    protected int currIndex = 0;
    /**
     * Inset in pixels of the bar inside its slot, applied on each side.
     */
    protected int dx = 0;
    /**
     * Page shown first by init, placed without animation.
     */
    protected int remindPage;
    protected int pageCount;
    protected CustomRadioButton radioButtonOne;
    protected CustomRadioButton radioButtonTwo;
    protected CustomRadioButton radioButtonThree;
    protected CustomRadioButton radioButtonFour;
    /**
     * 这个是点击的时候是否平滑滚动，true表示平滑滚动，false直接切换，默认是true；
     */
    private boolean smoothScroll;

    /**
     * Reads the display width first, since initScrollBar and setCurrentItem divide it by the page
     * count. The steps run in a fixed order: the pager must exist before initFragment attaches the
     * adapter, and pageCount and the bar must be set before setCurrentItem uses them.
     */
    protected void init(boolean scrollable, boolean smoothScroll) {
        layoutWidth = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
        currentX = dx;
        this.smoothScroll = smoothScroll;
        initViewPager(scrollable);
        initFragment();
        initScrollBar();

        setCurrentItem(remindPage, 0);
    }

    /**
     * Same sequence with swiping and smooth clicks on, but it leaves layoutWidth and currentX as
     * they already are.
     */
    protected void init() {
        smoothScroll = true;
        initViewPager(true);
        initFragment();
        initScrollBar();

        setCurrentItem(remindPage, 0);
    }

    protected void initViewPager(boolean scrollable) {
        pager = (PFViewPager) mView.findViewById(R.id.viewpager);
        pager.setScroll(scrollable);
        // The radio group is optional. When it is found, the first three buttons are looked up; a
        // lookup or cast failure is caught and printed so the pager still works.
        try {
            radioGroup = (CustomRadioGroup) mView.findViewById(R.id.radiogroup);
            if (radioGroup != null) {
                radioGroup.setOnCheckedChangeListener(this);
                radioButtonOne = (CustomRadioButton) mView.findViewById(R.id.radioButtonOne);
                radioButtonTwo = (CustomRadioButton) mView.findViewById(R.id.radioButtonTwo);
                radioButtonThree = (CustomRadioButton) mView.findViewById(R.id.radioButtonThree);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initScrollBar() {
        // pageCount comes from list, so list must be filled before this runs; an empty list makes
        // the integer division below throw ArithmeticException.
        pageCount = list.size();
        view = (ImageView) mView.findViewById(R.id.view_bar);
        // The bar is one slot wide minus dx on both sides and 5 px high, e.g. 1080 px, 3 pages and
        // dx 20 give 360 - 40 = 320 px.
        view.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth / pageCount - dx * 2, 5));
    }

    protected void initFragment() {
        myPagerAdapter = new PagerFragmentAdapter(getChildFragmentManager(), list);
        pager.setAdapter(myPagerAdapter);
        pager.setOnPageChangeListener(new MyOnPagerChangerLister());
    }

    protected void setCurrentItem(int index, int duration) {
        AnimationSet animationSet = new AnimationSet(true);
        // The target is the slot's left edge plus dx: with 1080 px, 3 pages and dx 20, index 2
        // lands at 720 + 20 = 740.
        TranslateAnimation translateAnimation = new TranslateAnimation(currentX, layoutWidth * index / pageCount + dx, 0, 0);
        animationSet.addAnimation(translateAnimation);
        // Filling before and after keeps the bar drawn at the animation's end, since a translate
        // animation does not move the view's laid-out position.
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);
        // Moves of more than one slot happen at once, and this test ignores dx. From page 0
        // (currentX 20) to index 2, |20 - 720| = 700 > 360, so the duration is 0; to index 1, 340
        // <= 360, so it animates.
        if (Math.abs(currentX - layoutWidth * index / pageCount) > layoutWidth / pageCount) {
            animationSet.setDuration(0);
        } else
            animationSet.setDuration(duration);
        view.startAnimation(animationSet);
        // If the page changes, the pager calls onPageSelected, which re-enters this method with a
        // 100 ms duration.
        pager.setCurrentItem(index);
        // Stored after the animation starts so that the next move begins where this one ends.
        currentX = layoutWidth * index / pageCount + dx;
        // Only indices 0 to 2 map to buttons; other pages leave the group's check unchanged.
        if (radioGroup != null)
            switch (index) {
                case 0:
                    radioButtonOne.setChecked(true);
                    break;
                case 1:
                    radioButtonTwo.setChecked(true);
                    break;
                case 2:
                    radioButtonThree.setChecked(true);
                    break;
                default:
                    break;
            }

    }

    /*
     * 单选按钮切换时切换页面
     */
    @Override
    public void onCheckedChanged(CustomRadioGroup group, int checkId) {
        // Maps each known button id to its page; any other id is ignored.
        switch (checkId) {
            case R.id.radioButtonOne:
                doWhenCheckedChange(0);
                break;
            case R.id.radioButtonTwo:
                doWhenCheckedChange(1);
                break;
            case R.id.radioButtonThree:
                doWhenCheckedChange(2);
                break;
            default:
                break;
        }
    }

    protected void doWhenCheckedChange(int page) {
        // Honors smoothScroll; the bar follows through onPageSelected when the page actually
        // changes.
        pager.setCurrentItem(page, smoothScroll);
    }

    /**
     * The bar moves only on page selection; drag progress and scroll-state changes are ignored.
     */
    private class MyOnPagerChangerLister implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            // Records the selected page before the bar animates to it.
            currIndex = index;
            setCurrentItem(index, 100);
        }
    }

}
