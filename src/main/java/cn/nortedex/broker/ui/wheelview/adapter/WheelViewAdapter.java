package cn.nortedex.broker.ui.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter interface for the wheel widget.
 */
public interface WheelViewAdapter {

	/**
	 * Gets the quantity of items we need to display.
	 *
	 * @return the quantity of items, since we have implements
	 * empty items, sometimes the items amount we show may not
	 * the same as we have.
	 */
	int getItemsCount();

	/**
	 * Gets the view which we actually display
	 *
	 * @param index the index of current item in adapter
	 * @param convertView
	 * @param container
	 *
	 * @return the view of current index item.
	 *
	 * We need to take the index into account, since we need to
	 * display the special or unique item.
	 */
	View getItem(int index, View convertView, ViewGroup container);

	/**
	 * Gets the empty items we need to show, in order to match the total
	 * amount
	 *
	 * According to the method we used to solve the item center problem,
	 * we can display the empty item for dumpy, in order to center the
	 * selected item, we add the empty item on first and last place, so
	 * when swip the first or last item, it would be in the center.
	 *
	 * @param convertView
	 * @param container
	 *
	 * @return
	 */
	View getEmptyItem(View convertView, ViewGroup container);

	/**
	 * Register the operations sets, we need to interact with the data set
	 *
	 * @param observer
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister the operations sets, we need to interact with the data set
	 *
	 * @param observer
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
