/*
 * Row data for HomeItemAdapter, including the listener its button calls.
 */
package jp.welnotec.situationkareshi;

public class HomeCategoryItem {
	public String actor;
	public String title;
	public int icon;
	public String code;
	public boolean enable_header;
    public HomeFragmentClickListener listener;
}
