/*
 * Builds each home row from a HomeCategoryItem: a title button with item.code as its tag, the
 * actor name, an icon loaded with Picasso, and a divider shown only when enable_header is set.
 * Widths are fractions of the display width captured in the constructor, and a button tap goes to
 * the item's listener.
 */
package jp.welnotec.situationkareshi;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeItemAdapter extends ArrayAdapter<HomeCategoryItem> {
    private Context g_context;
    private Point point;

    private LayoutInflater inflater;

    public HomeItemAdapter(Context context, int resourceID, List<HomeCategoryItem> items) {
        super(context, resourceID, items);
        g_context = context;
        // The display size is read once, so every row is sized from the width at construction.
        point = A_Util.getDisplaySize(context);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View cellView = inflater.inflate(R.layout.home_cell_name, null);

        final HomeCategoryItem item = getItem(position);

        Button button = (Button) cellView.findViewById(R.id.title);
        TextView name = (TextView) cellView.findViewById(R.id.name);
        ImageView icon = (ImageView) cellView.findViewById(R.id.icon);
        View line_view = cellView.findViewById(R.id.line_view);
        line_view.setVisibility( item.enable_header ?  View.VISIBLE : View.INVISIBLE );

        button.setText(item.title);
        button.setTag(item.code);

        name.setText(item.actor);

        // Picasso loads the drawable resource id in item.icon into the icon view asynchronously.
        Picasso.with(getContext())
                .load(item.icon)
                .into(icon);

        // The ratios add up to 1; a 1080 px display gives a 594 px title, a 324 px name and a 162
        // px icon.
        float a_title_ratio = (float)0.55;
        float a_talent_ratio = (float)0.30;
        float a_icon_ratio = (float)0.15;

        int talent_width = (int) (point.x * a_talent_ratio);
        int icon_width = (int) (point.x * a_icon_ratio);
        int title_width = (int) (point.x * a_title_ratio);

        name.setLayoutParams(new LinearLayout.LayoutParams(talent_width, ViewGroup.LayoutParams.MATCH_PARENT));
        button.setLayoutParams(new LinearLayout.LayoutParams(title_width, ViewGroup.LayoutParams.MATCH_PARENT));

        //ここでセルの高さを設定してます。
        cellView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, icon_width));
        // The icon is square, icon_width on each side, which matches the row height set just
        // above.
        icon.setLayoutParams(new LinearLayout.LayoutParams(icon_width, icon_width));

        // item.listener must be set, or a tap throws NullPointerException.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.listener.on_click_chara(view);
            }
        });

        return cellView;
    }
}
