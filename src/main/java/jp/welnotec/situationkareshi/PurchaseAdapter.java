/*
 * Binds PurchaseItem entries to rows of the shop list. Each row gets a fixed height taken from the
 * screen width. getView fills in the text and icons, then shows or hides the preview, buy and
 * coin-buy buttons according to the item's purchased flag, type, price and coin cost. Every button
 * carries its row position as a tag and the item's own click listener, so the handler can look the
 * item up again from the list. Icons are resolved by drawable name at run time through
 * getIdentifier.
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
import android.widget.TextView;

import java.util.List;

import tools.Util;

public class PurchaseAdapter extends ArrayAdapter<PurchaseItem> {

	private LayoutInflater inflater;
	/**
	 * Screen width in pixels; the constructor replaces the 640 default with the real display
	 * width.
	 */
	private float g_width = 640;
	private Context g_context;
	/**
	 * One LayoutParams object shared by every inflated row, so all rows get the same height.
	 */
	private AbsListView.LayoutParams params;
	
	public PurchaseAdapter(Context context,int id,List<PurchaseItem> items){
		super(context,id,items);
		g_context = context;
		Point pt = Util.getDisplaySize(context);
		g_width = pt.x;
		// Row height is 0.53 of the display width; for example, a 640 px wide screen gives
		// (int)339.2 = 339 px.
		params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int)(g_width* 0.53f));
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Recycled rows are reused as they are and only new ones are inflated. Every view property
		// set below must therefore be set again on each call, or the row keeps the values of the
		// item it showed before.
		if (view == null) {
			// XMLレイアウトからビューを生成
			view = inflater.inflate(R.layout.purchase_item, null);
			// Inflated with no parent, so the row size comes only from the params set here.
			view.setLayoutParams(params);			
		}
		
		PurchaseItem item = getItem(position);

		if (item != null) {
			// 項目のタイトル
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(item.title);
			title.setTextSize(18);
			// 項目の説明
			TextView description = (TextView) view.findViewById(R.id.description);
			description.setText(item.description);
			// 試聴ボタン
			Button preview = (Button) view.findViewById(R.id.preview_button);
			// The position tag lets PurchaseView's click handlers fetch this item with
			// getItemAtPosition.
			preview.setTag(Integer.valueOf(position)); // 試聴ボタンにtagを設定
			preview.setOnClickListener(item.preview_listener);
			// 購入ボタン
			Button buy = (Button) view.findViewById(R.id.buy_button);
			buy.setOnClickListener(item.listener);
			buy.setTag(Integer.valueOf(position)); // 購入ボタンにtagを設定
			// コインでの購入ボタン
			Button cbuy = (Button) view.findViewById(R.id.coin_buy_button);
			cbuy.setTag(Integer.valueOf(position)); // 購入ボタンにtagを設定
			cbuy.setOnClickListener(item.coin_listener);
			// サブアイコン
			ImageView sub_icon = (ImageView) view.findViewById(R.id.sub_icon);
			
			// Iconの設定
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			String situation_code = A_Data.get_code(g_context);
			// getIdentifier expects a bare resource name, so a stored .png suffix is stripped
			// first.
			String icon_name = item.icon.replace(".png", ""); // pngの場合は取り除く
			icon.setImageResource(g_context.getResources().getIdentifier(icon_name,
					"drawable", g_context.getPackageName()));
			// Without an explicit sub icon, the drawable named after the situation code plus
			// _shop_sub_icon is used.
			if(item.sub_icon != null){
				sub_icon.setImageResource(g_context.getResources().getIdentifier(item.sub_icon,
						"drawable", g_context.getPackageName()));
			}else{
				sub_icon.setImageResource(g_context.getResources().getIdentifier(situation_code+"_shop_sub_icon",
						"drawable", g_context.getPackageName()));
			}
			
			View shop_bought = view.findViewById(R.id.shop_bought);
			// Purchased items show the bought mark and hide both purchase buttons. The preview set
			// visible here can still be hidden further down when there is no voice name.
			if (item.enabled) {
				shop_bought.setVisibility(View.VISIBLE);
				preview.setVisibility(View.VISIBLE);
				buy.setVisibility(View.INVISIBLE);
				cbuy.setVisibility(View.INVISIBLE);
				buy.setText("");
				
			} else {
				shop_bought.setVisibility(View.INVISIBLE);
				preview.setVisibility(View.VISIBLE);
				// Type 0 shows the buy button with its price only when a non-empty price is
				// stored. It shows the coin button only when the coin cost is above zero.
				if (item.type == 0) {
					if (item.price != null && ! item.price.isEmpty()) {
						buy.setVisibility(View.VISIBLE);
						buy.setText(item.price);
					}else{
						buy.setVisibility(View.INVISIBLE);
					}
					buy.setBackgroundResource(R.drawable.shop_buy);
					cbuy.setVisibility((item.coin > 0)?View.VISIBLE:View.INVISIBLE);
					cbuy.setText(String.format(g_context.getString(
							R.string.shop_coin_exchange), item.coin));
				}else if(item.type == 1 || item.type == 4){
					buy.setText("");
					buy.setVisibility(View.VISIBLE);
					buy.setBackgroundResource(R.drawable.shop_tweet);
					cbuy.setVisibility(View.INVISIBLE);
				}else if(item.type == 996){
					buy.setVisibility(View.INVISIBLE);
					if (item.coin > 0) {
						cbuy.setVisibility(View.VISIBLE);
						cbuy.setText(String.format(g_context.getString(
								R.string.shop_coin_exchange), item.coin));
					}else{
						cbuy.setVisibility(View.INVISIBLE);
					}
				}else{
					buy.setVisibility(View.INVISIBLE);
					cbuy.setVisibility(View.INVISIBLE);
				}
				buy.setClickable(true);
			}
			// プレビューボタンの可視／無可視設定
			if (item.voice_name != null && ! item.voice_name.equals("")) {
			} else {
				// This check runs after both branches, so a missing or empty voice_name hides the
				// preview even for purchased items.
				preview.setVisibility(View.INVISIBLE);
			}
		}
		
		return view;
	}

}
