/*
 * Shows a configurable dialog as a plain Fragment. The caller fills the public fields before the
 * fragment is attached, and onCreateView inflates the dialog layout. Once the activity is created,
 * view_did_load copies those fields onto the buttons, title, message, optional list, extra view
 * and option-driven layout changes. Buttons with no listener of their own, and dismiss, close the
 * dialog by popping the fragment back stack, so the fragment is expected to be shown through a
 * transaction that adds a back stack entry. Changing a field after view_did_load has run does not
 * update the views.
 */
package jp.welnotec.situationkareshi;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Map;

public class A_DialogFragment extends Fragment {
    /**
     * Root of the inflated layout, kept so view_did_load and set_simple_view can look up child
     * views; it stays null until onCreateView has run.
     */
    private View my_view;

    //必須項目
    public String title = null;
    public String message = null;
    /**
     * A null text hides the OK button, but the button still gets its click listener.
     */
    public String ok_button_text = null; // OK,CANCELボタンは一応単数のみ対応
    /**
     * A null text hides the cancel button and skips its listener setup entirely.
     */
    public String cancel_button_text = null;

    //任意項目
    public String[] items; //  simpleViewリスト
    /**
     * The view is added as a child of the layout's view container, so it must not already have a
     * parent, or addView throws.
     */
    public View    view = null; //  View追加済みViewを入れれば勝手に追加してくれる

    //オプション項目 直接設定
    public  View.OnClickListener                 ok_listener        = null;
    public  View.OnClickListener                 cancel_listener   = null;
    /**
     * Each recognised key (type, title_text_align, message_text_align, dialog_position,
     * keyboard_appear) adjusts the layout in view_did_load; any other key is ignored.
     */
    public  Map<String, String>                  option              = null;
    /**
     * Attached to the list rows; a null value leaves the rows without a click callback.
     */
    public  AdapterView.OnItemClickListener      select_listener  = null;

    //以下いじらない
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        my_view = inflater.inflate(R.layout.dialog_fragment, container, false);
        return my_view;
    }


    //全ての初期化が完了した時にレイアウト変更する
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists and the fragment is attached to its activity, which the
        // option handling needs for getActivity().
        view_did_load();



    }


    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onStart(){
        super.onStart();
    }
    @Override
    public void onPause(){
        super.onPause();
    }
    @Override
    public void onStop(){
        super.onStop();
    }

    //View追加ダイアログの実行
    private void view_did_load(){

        //view周りの準備
        Button ok_button = (Button)my_view.findViewById(R.id.ok_button);

        //OK button の設定
        //タップしたら閉じる
        if(ok_listener != null){
            ok_button.setOnClickListener(ok_listener);
        }else{
            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pops the most recent back stack entry, which closes this dialog only when it
                    // was the last transaction added.
                    getFragmentManager().popBackStack();
                }
            });
        }
        //ボタンのテキスト変更
        if(ok_button_text != null){
            ok_button.setText(ok_button_text);
        }else{
            // GONE removes the button from the layout, so a dialog with neither button text shows
            // no buttons at all.
            ok_button.setVisibility(View.GONE);
        }





        //cancel button の設定
        //存在しないなら削除
        Button cancel_button = (Button)my_view.findViewById(R.id.cancel_button);
        if(cancel_button_text == null){
            cancel_button.setVisibility(View.GONE);
        }else{
        //存在するなら変更
            cancel_button.setText(cancel_button_text);
            if(cancel_listener!=null){
               // 設定されていればそのまま変更
                cancel_button.setOnClickListener(cancel_listener);
            }else{
                //キャンセルを押したら閉じる
                cancel_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragmentManager().popBackStack();
                    }
                });
            }
        }


        //テキスト類の打ち込み
        FontFitTextView title_v = (FontFitTextView)my_view.findViewById(R.id.title);
        if(title!=null){
            title_v.setText(title);
        }else{
            // A null title shows an empty string rather than whatever text the layout defines for
            // this view.
            title_v.setText("");
        }
        TextView mes_v = (TextView)my_view.findViewById(R.id.message);
        if(message!=null){
            mes_v.setText(message);
        }else{

            mes_v.setText("");
        }




        //項目があればシンプルView
        if(items!=null){
            // Each string in items becomes one row; an empty array still makes the list visible,
            // just with no rows.
            set_simple_view();
        }

        //追加Viewがあれば追加
        if(view!=null){
          RelativeLayout view_layout = (RelativeLayout)my_view.findViewById(R.id.view);
            view_layout.addView(view);
        }


        //オプションがあるなら
        if(option != null){
           // Options are applied in the map's iteration order; each key changes a different
           // setting, so that order does not change the result.
           for(String key : option.keySet()){
               String string = option.get(key);

               if(key.equals("type")){
                   //type なら
                   ImageView base_im = (ImageView)my_view.findViewById(R.id.base);
                   RelativeLayout.LayoutParams param=(RelativeLayout.LayoutParams)base_im.getLayoutParams();
                   // The height is a ratio of the width taken from the layout params, not the
                   // measured width: with width 600 and value "0.5" the height becomes 300. A
                   // value that is not a number makes parseFloat throw NumberFormatException.
                   param.height = (int)(param.width * Float.parseFloat(string));
                   base_im.setLayoutParams(param);
               }else if(key.equals("title_text_align")){
                   if(string.equals("center")){
                       title_v.setGravity(Gravity.CENTER);
                   }else if(string.equals("left")){
                       title_v.setGravity(Gravity.LEFT);
                   }else if(string.equals("right")){
                       title_v.setGravity(Gravity.RIGHT);
                   }else if(string.equals("center_horizontal")){
                       title_v.setGravity(Gravity.CENTER_HORIZONTAL);
                   }else if(string.equals("center_vertical")){
                       title_v.setGravity(Gravity.CENTER_VERTICAL);
                   }else{
                       // Any unrecognised alignment falls back to CENTER, the same as "center".
                       title_v.setGravity(Gravity.CENTER);
                   }
               }else if(key.equals("message_text_align")){
                   if(string.equals("center")){
                       mes_v.setGravity(Gravity.CENTER);
                   }else if(string.equals("left")){
                       mes_v.setGravity(Gravity.LEFT);
                   }else if(string.equals("right")){
                       mes_v.setGravity(Gravity.RIGHT);
                   }else if(string.equals("center_horizontal")){
                       mes_v.setGravity(Gravity.CENTER_HORIZONTAL);
                   }else if(string.equals("center_vertical")){
                       mes_v.setGravity(Gravity.CENTER_VERTICAL);
                   }else{
                       mes_v.setGravity(Gravity.CENTER);
                   }
               }else if(key.equals("dialog_position")){
                   if(string.equals("top")){
                       ImageView base_im = (ImageView)my_view.findViewById(R.id.base);
                       RelativeLayout.LayoutParams param=(RelativeLayout.LayoutParams)base_im.getLayoutParams();
                       // Rules are added to the existing params, so they combine with any rules
                       // the layout already sets on the base image.
                       param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                       param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                       base_im.setLayoutParams(param);
                   }else if(string.equals("bottom")){
                       ImageView base_im = (ImageView)my_view.findViewById(R.id.base);
                       RelativeLayout.LayoutParams param=(RelativeLayout.LayoutParams)base_im.getLayoutParams();
                       param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                       param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                       base_im.setLayoutParams(param);
                   }else{
                       ImageView base_im = (ImageView)my_view.findViewById(R.id.base);
                       RelativeLayout.LayoutParams param=(RelativeLayout.LayoutParams)base_im.getLayoutParams();
                       // Any value other than top or bottom centres the base image in its parent.
                       param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                       base_im.setLayoutParams(param);
                   }
               }else if(key.equals("keyboard_appear")) {
                   // The option value is an id name resolved at runtime against the app's package,
                   // so it must name an EditText in this layout.
                   EditText edit = (EditText) my_view.findViewById(getActivity().getResources().getIdentifier(string,"id",getActivity().getPackageName()));
                   edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                       @Override

                       public void onFocusChange(View v, boolean hasFocus) {
                           InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                                   .getSystemService(Context.INPUT_METHOD_SERVICE);
                           if (hasFocus) {
                               // SHOW_FORCED opens the keyboard when the field gains focus; losing
                               // focus hides it through the field's window token.
                               inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                           } else {
                               inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                           }


                       }
                   });
                   // Requesting focus right after installing the listener lets the listener fire
                   // when the field takes focus, opening the keyboard as the dialog appears.
                   edit.requestFocus();
               }
           }
        }
    }
    //抜けだす
    public void dismiss(){
        // Closes the dialog the same way as the default button action; it must be called while the
        // fragment is attached, since getFragmentManager returns null otherwise.
        getFragmentManager().popBackStack();
    }


    //単純なViewからリストを作る
    private void set_simple_view(){
        // Rows use the platform's single-line text layout, so each string is shown as-is in one
        // TextView.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);

        for(String text : items){
            adapter.add(text);
        }

        ListView listView = (ListView)my_view.findViewById(R.id.list_view);
        // The list is made visible only here, so it appears only when items was set.
        listView.setVisibility(View.VISIBLE);
        listView.setScrollingCacheEnabled(false);
        listView.setCacheColorHint(0);
        // Single choice mode lets at most one row be checked at a time.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setClickable(true);
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        listView.setSoundEffectsEnabled(false);
        listView.setItemsCanFocus(true);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(select_listener);


    }
}
