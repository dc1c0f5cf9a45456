/*
 * Exposes indexed string items, their count and a maximum length to callers.
 */
package cn.jalvidex.merchant.adapter;

public interface WheelAdapter
{

	public int getItemsCount();

	public String getItem(int index);

	public int getMaximumLength();

}
