/*
 * Turns each CollectionItem into a list row using one of two layouts. An item whose voice_str is
 * null or empty becomes a white header with its title and an icon. Every other item becomes a row
 * with a play image, a title and a check box. The header icon depends on the code string from
 * A_Data.get_code. The check box state comes from booleans stored through A_Data, keyed by the
 * current list index and the item's voice_str, so each row shows what A_Data holds when that row
 * is built. Disabled items show a placeholder title and lose the check box and play image.
 */
package jp.welnotec.situationkareshi;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class CollectionItemAdapter extends ArrayAdapter<CollectionItem> {
    /**
     * Kept for resource lookups and for the A_Data reads made while each row is built.
     */
    private Context g_context;

    private LayoutInflater inflater;

    public CollectionItemAdapter(Context context, int resourceID, List<CollectionItem> items) {
        super(context, resourceID, items);
        g_context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates a new view on every call and sets every property from the item, so nothing from a
     * previously shown row carries over.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final CollectionItem item = this.getItem(position);
        // Only voice_str decides the layout, so an item with a title but a null or "" voice_str
        // still renders as a header.
        if( item.voice_str == null || item.voice_str.equals( "" )){
            view = inflater.inflate(R.layout.collection_head_layout, null);
            // A clickable row view takes the tap itself, so the list's item-click handling does
            // not fire for headers; disabled item rows are made clickable below for the same
            // effect.
            view.setClickable(true);
            view.setBackgroundColor(Color.WHITE);
            TextView textView = (TextView)view.findViewById(R.id.collection_header);
             textView.setTextColor(Color.BLACK);
                textView.setText(item.title);
                // getDimension returns pixels for the current density, and the cast truncates any
                // fraction.
                textView.setHeight((int) g_context.getResources().getDimension(R.dimen.dm_27dp));

            ImageView head_icon = (ImageView)view.findViewById(R.id.head_icon);
            // Some codes map to a fixed drawable, some build the name code + "_chara" at run time,
            // and the others, including any code not listed, use the drawable named by item.icon.
            String code = A_Data.get_code(g_context);
            if( code.equals("a")){
                head_icon.setImageResource(R.drawable.a_chara);
            }else if(code.equals("b")){
                head_icon.setImageResource(R.drawable.b_chara);
            }else if(code.equals("c")){
                head_icon.setImageResource(R.drawable.c_chara);
            }else if(code.equals("d")){
                head_icon.setImageResource(R.drawable.d_chara);
            }else if(code.equals("e")){
                head_icon.setImageResource(R.drawable.e_chara);
            }else if(code.equals("f")){
                head_icon.setImageResource(R.drawable.f_chara);
            }else if(code.equals("g")){
                head_icon.setImageResource(R.drawable.g_chara);
            }else if(code.equals("h")){
                // For "h", an item.icon of "0" or "" falls back to the fixed drawable and any
                // other value is treated as a drawable name; item.icon must not be null, since
                // equals is called on it.
                if( item.icon.equals("0") || item.icon.equals("")  ) {
                    head_icon.setImageResource(R.drawable.h_chara);
                }else{
                    // getIdentifier looks up the name among this package's drawables at run time
                    // and returns 0 when no drawable has that name.
                    head_icon.setImageResource(g_context.getResources().getIdentifier(item.icon, "drawable",g_context.getPackageName() ) );
                }
            }else if(code.equals("i")){
                head_icon.setImageResource(R.drawable.i_chara);
            }else if(code.equals("j")){
                head_icon.setImageResource(g_context.getResources().getIdentifier(item.icon, "drawable",g_context.getPackageName() ) );
            }else if(code.equals("k")){
                // The name is built from the code itself, so "k" looks up "k_chara".
                head_icon.setImageResource(g_context.getResources().getIdentifier(code+"_chara", "drawable",g_context.getPackageName() ) );
            }else if(code.equals("l")){
                head_icon.setImageResource(g_context.getResources().getIdentifier(code+"_chara", "drawable",g_context.getPackageName() ) );
            }else if(code.equals("m")){
                head_icon.setImageResource(g_context.getResources().getIdentifier(code+"_chara", "drawable",g_context.getPackageName() ) );
            }else if(code.equals("n")){
                head_icon.setImageResource(g_context.getResources().getIdentifier(item.icon, "drawable",g_context.getPackageName() ) );
            }else if(code.equals("o")){
                head_icon.setImageResource(g_context.getResources().getIdentifier(item.icon, "drawable",g_context.getPackageName() ) );
            }else if(code.equals("p")){
                head_icon.setImageResource(g_context.getResources().getIdentifier(item.icon, "drawable",g_context.getPackageName() ) );
            }else if(code.equals("q")){
                head_icon.setImageResource(g_context.getResources().getIdentifier(item.icon, "drawable",g_context.getPackageName() ) );
            }else if(code.equals("r")){
                head_icon.setImageResource(g_context.getResources().getIdentifier(item.icon, "drawable",g_context.getPackageName() ) );
            }else if(code.equals("s")){
                head_icon.setImageResource(R.drawable.s_chara);
            }else if(code.equals("t")){
                head_icon.setImageResource(R.drawable.t_chara);
            }else if(code.equals("u")){
                head_icon.setImageResource(R.drawable.u_chara);
            }else{
                // Any code not matched above takes its icon from item.icon.
                head_icon.setImageResource(g_context.getResources().getIdentifier(item.icon, "drawable",g_context.getPackageName() ) );
            }
        }else {
            view = inflater.inflate(R.layout.collection_item, null);
            ImageView list_play = (ImageView)view.findViewById(R.id.list_play);
            list_play.setSelected(item.selected);

            TextView title = (TextView)view.findViewById(R.id.title);
            // The title's tag is item.position as a String, while the check box tag below is the
            // adapter position as an Integer, and the two can differ.
            title.setTag(item.position + "");
            CheckBox check = (CheckBox)view.findViewById(R.id.check);

            // Check state is kept per list: with g_now_mylist_index 2 and voice_str "v1", the key
            // is "check_list_2_v1", and a missing key reads as false.
            int g_now_mylist_index = A_Data.loadIntData(g_context, "g_now_mylist_index", 0);
            boolean check_boolean = A_Data.loadBooleanData(g_context, "check_list_"+g_now_mylist_index+"_"+item.voice_str, false);
            check.setChecked( check_boolean );
            check.setTag( position );

            // Enabled item rows stay non-clickable so the ListView's own item click reaches them.
            view.setClickable( false );

            // When parent is non-null it is cast without a check, so it must be a ListView or a
            // subclass such as CustomListView.
            if( parent != null ) {
                ListView listview = (ListView) parent;
                boolean anim = false;
                if (listview != null && listview.getCheckedItemPosition() == position) {
                    anim = true;
                } else {
                    anim = false;
                }
                if (anim) {
                    view.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            // Whatever background was set above, every item row ends up white.
            view.setBackgroundColor(Color.WHITE);
            title.setTextColor(Color.BLACK);
            // Item rows are 48dp tall, against 27dp for headers.
            title.setHeight((int) g_context.getResources().getDimension(R.dimen.dm_48dp));

            check.setVisibility(View.VISIBLE);

            if (item.enabled) {
                title.setText(item.title);
                list_play.setVisibility(View.VISIBLE);
                check.setVisibility(View.VISIBLE);
            } else {
                title.setText("？？？？？？");

                check.setVisibility(View.GONE);
                // INVISIBLE keeps the play image's space so titles stay aligned, while the check
                // box is GONE and takes no space.
                list_play.setVisibility(View.INVISIBLE);


                view.setClickable(true);

            }
        }
        return view;
    }
}
