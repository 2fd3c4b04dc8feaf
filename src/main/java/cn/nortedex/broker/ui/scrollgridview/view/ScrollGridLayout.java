package cn.nortedex.broker.ui.scrollgridview.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.nortedex.broker.ui.scrollgridview.model.SingleItem;
import cn.nortedex.broker.ui.scrollgridview.model.SinglePage;
import cn.nortedex.common.adapter.PagerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A Custom GridLayout，in fact ,it consists of 3 parts
 *     Firstly, it apply the {@link #countPage()} to count the page we need，
 * and {@link #dispenseItems} to put all items into each grid.
 *     Secondly, apply {@link #insertViewPager()} to insert the {@link android.support.v4.view.ViewPager}
 * for the number of page we have counted in described in the step 1.
 *     Finally, combine them in {@link #buildGrid()} function.
 */
public class ScrollGridLayout extends RelativeLayout {
    /** The items we need to display*/
    private List<SingleItem> items;
    /** Pages we need to display*/
    private List<SinglePage> pages;
    /** The context which we need to use */
    private Context context;
    /** Quantity of the page */
    private int pageCount;
    /** Width of the grid*/
    private int width;
    /** Height of the grid */
    private int height;
    /** Usage of ViewPager */
    private ViewPager viewPager;
    /** Layout used for each grid item */
    private int layoutRes;
    /** True if need to show the divider */
    private boolean showDivider;

    /**
     * Constructor of the grid layout, apply a serial of process to finish this action
     *
     *
     * @param items Original input data unit
     * @param width Width of the grid
     * @param height Height of the grid
     * @param layoutRes Layout used for each grid item
     *
     * @Process
     *   Step 1: call countPage() to count page quantity
     *   Step 2：call dispenseItems() to put the item
     *   Step 3: call insertViewPager() to insert the item
     */
    public ScrollGridLayout(Context context, List<SingleItem> items,
                            int width, int height,
                            int layoutRes) {
        super(context);
        this.context = context;
        this.items = items;
        this.width = width;
        this.height = height;
        this.layoutRes = layoutRes;
        this.buildGrid();
    }

    /**
     * Constructor of the grid layout, apply a serial of process to finish this action
     *
     * @param items Original input data unit
     * @param width Width of the grid
     * @param height Height of the grid
     * @param layoutRes Layout used for each grid item
     * @param showDivider true if need to show the divider
     *
     * @Process
     *   Step 1: call countPage() to count page quantity
     *   Step 2：call dispenseItems() to put the item
     *   Step 3: call insertViewPager() to insert the item
     */
    public ScrollGridLayout(Context context, List<SingleItem> items,
                            int width, int height,
                            int layoutRes, boolean showDivider) {
        super(context);
        this.context = context;
        this.items = items;
        this.width = width;
        this.height = height;
        this.layoutRes = layoutRes;
        this.showDivider = showDivider;
        this.buildGrid();
    }

    /**
     * Runs the full build process
     */
    private void buildGrid() {
        //Set the layout params for the view we want to draw.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //Step 1, and count the total page quantity
        countPage();
        //Step 2, put the items into their page.
        dispenseItems();
        //Step 3, insert the view pager
        insertViewPager();
    }

    /**
     * Count the page quantity we need to draw.
     *
     * For example, the width and height of the grid is both
     * 4, but we have 18 items need to display,we would have
     * 2 pages to draw the rest items.
     */
    private void countPage() {
        int res = width * height;
        pageCount = (items.size() + res - 1) / (res);
    }

    /**
     * Each grid would have a certain quantity of items.For example
     * the quantity provided from {link: countPage()} is 3, after the step
     * of dispensing, we would have 3 different kind of page, and each
     * page has a certain quantity of items.The amount to item, for
     * last page, we may not fill up, we only put the reset items.
     */
    private void dispenseItems() {
        pages = new ArrayList<SinglePage>();
        for (int index = 0; index < pageCount; index ++) {
            SinglePage singlePage = new SinglePage();
            int startPosition = width * index * height;
            int endPosition = width * height + startPosition > items.size() ?
                    items.size() : startPosition + width * height;
            List<SingleItem> singleItems = new ArrayList<SingleItem>();
            for (int loop = startPosition; loop < endPosition; loop ++)
                singleItems.add(items.get(loop));
            singlePage.setItems(singleItems);
            pages.add(singlePage);
        }
    }

    /**
     * After each page was finished dispensing, we would insert
     * each page to one {link: ViewPager}, which control the page
     */
    private void insertViewPager() {
        List<View> viewList = new ArrayList<View>();
        for (SinglePage singlePage : pages)
            viewList.add(new CustomGridView(context, width, singlePage, layoutRes, showDivider));

        viewPager = new ViewPager(context);
        viewPager.setAdapter(new PagerViewAdapter(viewList));

        addView(viewPager);
        this.invalidate();
    }
}
