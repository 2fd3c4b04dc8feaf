package cn.nortedex.broker.ui.wheelview;

/**
 *
 * 轮盘组件的数据来源，提供各项的文字。
 */
public interface WheelAdapter {

	/**
	 * Gets items count
	 *
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Gets a wheel item by index
	 *
	 * @param index the item position in adapter
	 * @return the wheel item text or null
	 */
	public String getItem(int index);
	
	/**
	 * Gets maximum item length. It is used to determine the wheel width
	 *
	 * @return the maximum length of item text
	 */
	public int getMaximumLength();
}
