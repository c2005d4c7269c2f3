/*
 * Fills one home page with the characters whose addon_category row has this page number, in
 * category_index order. Each row becomes a HomeCategoryItem with code, title, actor, icon and the
 * listener that takes its taps, and HomeItemAdapter shows the list.
 */
package jp.welnotec.situationkareshi;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * One page of the home list: the characters of addon_category on this page.
 */
public class HomeFragment extends Fragment {

    private HomeFragmentClickListener controller;

    /** The page goes into the arguments, so a page the system recreates keeps it. */
    public static HomeFragment newInstance(int position, HomeFragmentClickListener controller) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        // The listener is not kept in the arguments. On a page the system recreates it is null,
        // and load_items falls back to the activity.
        fragment.controller = controller;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.home_fragment, container, false);
        list.setAdapter(new HomeItemAdapter(getActivity(), R.layout.home_cell_name, load_items()));
        return list;
    }

    private ArrayList<HomeCategoryItem> load_items() {
        ArrayList<HomeCategoryItem> items = new ArrayList<HomeCategoryItem>();
        A_DB.check_db(getActivity());
        SQLiteDatabase db = A_DB.mDbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from addon_category where page = ? order by category_index;",
                new String[]{String.valueOf(getArguments().getInt("position"))});
        while (c.moveToNext()) {
            HomeCategoryItem item = new HomeCategoryItem();
            item.code = c.getString(c.getColumnIndex("addon_type"));
            // The name of the title column comes from a string resource, not a fixed name.
            item.title = c.getString(c.getColumnIndex(getString(R.string.tb_cateogry)));
            item.actor = c.getString(c.getColumnIndex("actor"));
            // Looks for a drawable named "<code>_chara"; getIdentifier returns 0 when there is
            // none.
            item.icon = getResources().getIdentifier(item.code + "_chara", "drawable", getActivity().getPackageName());
            // False for the first row of the page, true for every row after it.
            item.enable_header = !items.isEmpty();
            // The fallback cast fails unless the activity implements HomeFragmentClickListener.
            item.listener = controller != null ? controller : (HomeFragmentClickListener) getActivity();
            items.add(item);
        }
        c.close();
        db.close();
        return items;
    }
}
