/*
 * Mutable record for one collection entry with only public fields; the two booleans track repeat
 * eligibility and the user's repeat selection.
 */
package jp.welnotec.situationkareshi;

public class CollectionItem {
	public int position;
	public String icon;
	public String folder;
	public String title;
	public int mode;
	public int addon_index;
	public String addon_code;
	public int total_index;
	public String voice_str;
	public boolean enabled;						// リピート対象であるかどうか
	public boolean selected;					// リピート対象としてユーザーに選択されたかどうか
}
