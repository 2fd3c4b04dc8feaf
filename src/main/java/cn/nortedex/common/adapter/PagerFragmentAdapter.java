/*
 * Supplies ViewPager pages straight from a list of fragments held by reference, so the page count
 * and the pages follow whatever that list holds when the pager asks.
 */
package cn.nortedex.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 类描述：以 Fragment 列表为页面的 ViewPager 适配器，列表按引用保存
 */
public class PagerFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public PagerFragmentAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
