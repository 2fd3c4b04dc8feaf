package cn.nortedex.broker.ui.wheelview;

/**
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called whenever the user clicks an item on the wheel.
 */
public interface OnWheelClickedListener {

	/**
	 * Callback method to be invoked when an item in the wheel view is clicked.
	 * <p/>
	 * This listener can be used to get which one item was clicked.
	 *
	 * @param wheel      the wheel view
	 * @param itemIndex  the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
