/*
 * Adapter for a ListView of PickerItem rows. Each row shows its picker_value; the row at the
 * list's checked position gets a transparent background, and every other row is white.
 */
package jp.welnotec.situationkareshi;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

// ========================================================
// PickerItemAdapter
// ========================================================
public class PickerItemAdapter extends ArrayAdapter<PickerItem> {

	private LayoutInflater inflater;

	/**
	 * コンストラクタ
	 */
	public PickerItemAdapter(Context context, int layoutResourceId,
			List<PickerItem> items) {
		super(context, layoutResourceId, items);

		// レイアウト・インフレーター取得
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	// ------------------------------------------------------------------------
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// The cast means this adapter works only inside a ListView; any other parent throws
		// ClassCastException.
		ListView listView = (ListView)parent;

		if (convertView == null) { // ビューを再利用できなければ新規作成
			// Inflated with no parent, so the layout root's layout parameters are not applied.
			view = inflater.inflate(R.layout.picker_item, null);
		} else {
			view = convertView;
		}

		PickerItem item = getItem(position);

		// For a null item the recycled view is returned unchanged, keeping the previous row's text
		// and colour.
		if (item != null) {

			// 値の表示
			TextView valueView = (TextView) view.findViewById(R.id.picker_value);
			valueView.setText(item.picker_value);

            // Set on every bind, because recycled views keep the colour of the row they last
            // showed.
            if (listView.getCheckedItemPosition() == position) {
                view.setBackgroundColor(Color.TRANSPARENT);
            } else {
                view.setBackgroundColor(Color.WHITE);
            }
        }


		return view;

	}

}
