/*
 * Shows a non-cancelable dialog with a transparent window background, built from the dialog_alerts
 * layout, in one of three forms: a text message, a single-choice list or a caller-supplied view,
 * each with optional positive and cancel buttons. Every public dialog_message overload stores its
 * arguments in fields and then calls show_alert. show_alert inflates a fresh layout, fills it from
 * those fields, applies the entries of the option map, and sets and shows the result. A button
 * whose text is null is hidden, and a button without a listener only dismisses. Because state
 * lives in fields, each overload nulls the fields that would make show_alert draw another form.
 */
package jp.welnotec.situationkareshi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

public class A_DialogAlert extends Dialog {
    private Activity mActivity;
    private Context mContext;

    private String d_title = null;
    private String d_message = null;
    private String positive_button_text = null;
    private String cancel_button_text = null;
    private View view = null;
    private View.OnClickListener positive_listener = null;
    private View.OnClickListener cancel_listener = null;
    private Map<String, String> option = null;
    public String[] items;
    public AdapterView.OnItemClickListener select_listener = null;

    protected A_DialogAlert(Context context) {
        super(context);
        // Removes the default window background so that only the inflated layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Neither the back key nor a touch outside closes it; only a button or a dismiss call
        // does.
        this.setCancelable(false);

        /*** 線を消す ***/
        int titleDividerId = getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View titleDivider = findViewById(titleDividerId);
        // findViewById gives null when the theme has no such divider, and then nothing is changed.
        if (titleDivider != null) {
            // タイトルの下の線を消す(透明色にする)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // setBackground exists from API 16; older releases need setBackgroundDrawable.
                titleDivider.setBackground(new ColorDrawable(Color.TRANSPARENT));
            } else {
                titleDivider.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    /**
     * Short form of the full message overload with no cancel listener and no options, so a visible
     * cancel button only dismisses.
     */
    public void dialog_message(Activity _activity, String _title, String _message, String _positive_text, String _cancel_text, View.OnClickListener _positive_listener) {
        dialog_message(_activity, _title, _message, _positive_text, _cancel_text, _positive_listener, null, null);
    }

    /**
     * items and view are cleared here, so an instance that is reused drops the list or view
     * from an earlier call.
     */
    public void dialog_message(Activity _activity, String _title, String _message, String _positive_text, String _cancel_text, View.OnClickListener _positive_listener, View.OnClickListener _cancel_listener, Map<String, String> _option) {
        mActivity = _activity;
        d_title = _title;
        d_message = _message;
        view = null;
        items = null;
        positive_button_text = _positive_text;
        cancel_button_text = _cancel_text;
        cancel_listener = _cancel_listener;
        positive_listener = _positive_listener;
        option = _option;
        show_alert(_activity);
    }

    /**
     * In the list form both button texts are null, so both buttons are hidden and closing is left
     * to select_listener or to a dismiss call on this dialog.
     */
    public void dialog_message(Activity _activity, String _title, String[] _items, AdapterView.OnItemClickListener _select_listener, Map<String, String> _option) {
        mActivity = _activity;
        d_title = _title;
        d_message = null;
        view = null;
        positive_button_text = null;
        cancel_button_text = null;
        select_listener = _select_listener;
        items = _items;
        option = _option;
        show_alert(_activity);
    }

    /**
     * _view is added into the layout's view container, so it must not already have a parent,
     * because addView throws for a child attached elsewhere.
     */
    public void dialog_message(Activity _activity, String _title, View _view, String _positive_text, String _cancel_text, View.OnClickListener _positive_listener, View.OnClickListener _cancel_listener, Map<String, String> _option) {
        mActivity = _activity;
        d_title = _title;
        d_message = null;
        view = _view;
        items = null;
        positive_button_text = _positive_text;
        cancel_button_text = _cancel_text;
        positive_listener = _positive_listener;
        cancel_listener = _cancel_listener;
        option = _option;
        show_alert(_activity);
    }

    private void show_alert(Activity _activity) {
        // Set here because set_simple_view and the keyboard focus listener read mContext.
        mContext = _activity;

        LayoutInflater _inflater = LayoutInflater.from(_activity);
        View _dialog_view  = _inflater.inflate(R.layout.dialog_alerts, null);

        Button _positive = (Button)_dialog_view.findViewById(R.id.positive_button);
        // A caller-supplied listener replaces the default dismiss, so it has to call dismiss
        // itself if the dialog should close.
        if(positive_listener != null) {
            _positive.setOnClickListener(positive_listener);
        } else {
            _positive.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        if(positive_button_text != null){
            _positive.setText(positive_button_text);
        } else {
            _positive.setVisibility(View.GONE);
        }

        Button _cancel = (Button)_dialog_view.findViewById(R.id.cancel_button);
        if(cancel_button_text == null) {
            _cancel.setVisibility(View.GONE);
        } else {
            _cancel.setText(cancel_button_text);
            if(cancel_listener != null) {
                _cancel.setOnClickListener(cancel_listener);
            } else {
                _cancel.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }

        FontFitTextView _title = (FontFitTextView)_dialog_view.findViewById(R.id.title);
        // A null title or message becomes empty text.
        if(d_title != null){
            _title.setText(d_title);
        } else {
            _title.setText("");
        }

        TextView _message = (TextView)_dialog_view.findViewById(R.id.message);

        if(d_message != null){
            _message.setText(d_message);
        } else {
            _message.setText("");
        }

        // The list appears only in the list form; set_simple_view makes its ListView visible.
        if(items != null){
            set_simple_view(_dialog_view);
        }

        // Added before the option loop so that a keyboard_appear value can name an EditText inside
        // this view.
        if(view != null) {
            RelativeLayout _view = (RelativeLayout)_dialog_view.findViewById(R.id.view);
            _view.addView(view);
        }

        if(option != null) {
            for (String _key : option.keySet()) {
                String _value = option.get(_key);

                // The value is a height-to-width ratio read from the existing layout params. For
                // example, a width of 600 px and "1.5" give a height of 900. base therefore needs
                // a fixed pixel width in the layout, and a value that is not a number makes
                // parseFloat throw.
                if ( _key.equals("type")) {
                    View _base = _dialog_view.findViewById(R.id.base);
                    RelativeLayout.LayoutParams _lp = (RelativeLayout.LayoutParams) _base.getLayoutParams();
                    _lp.height = (int)(_lp.width * Float.parseFloat(_value));
                    _base.setLayoutParams(_lp);
                } else if ( _key.equals("title_text_align")) {
                    if ( _value.equals("center") ) {
                        _title.setGravity(Gravity.CENTER);
                    } else if ( _value.equals("left") ) {
                        _title.setGravity(Gravity.LEFT);
                    } else if ( _value.equals("right") ) {
                        _title.setGravity(Gravity.RIGHT);
                    } else if ( _value.equals("center_horizontal") ) {
                        _title.setGravity(Gravity.CENTER_HORIZONTAL);
                    } else if ( _value.equals("center_vertical") ) {
                        _title.setGravity(Gravity.CENTER_VERTICAL);
                    } else {
                        _title.setGravity(Gravity.CENTER);
                    }
                } else if ( _key.equals("message_text_align")) {
                    if ( _value.equals("center") ) {
                        _message.setGravity(Gravity.CENTER);
                    } else if ( _value.equals("left") ) {
                        _message.setGravity(Gravity.LEFT);
                    } else if ( _value.equals("right") ) {
                        _message.setGravity(Gravity.RIGHT);
                    } else if ( _value.equals("center_horizontal") ) {
                        _message.setGravity(Gravity.CENTER_HORIZONTAL);
                    } else if ( _value.equals("center_vertical") ) {
                        _message.setGravity(Gravity.CENTER_VERTICAL);
                    } else {
                        _message.setGravity(Gravity.CENTER);
                    }
                } else if ( _key.equals("dialog_position")) {
                    // The rules are added to base's existing params. "top" and "bottom" also
                    // center it horizontally, and any other value centers it in the parent.
                    if(_value.equals("top")) {
                        View _base = _dialog_view.findViewById(R.id.base);
                        RelativeLayout.LayoutParams _lp = (RelativeLayout.LayoutParams)_base.getLayoutParams();
                        _lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        _lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        _base.setLayoutParams(_lp);
                    } else if(_value.equals("bottom")) {
                        View _base = _dialog_view.findViewById(R.id.base);
                        RelativeLayout.LayoutParams _lp = (RelativeLayout.LayoutParams)_base.getLayoutParams();
                        _lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        _lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        _base.setLayoutParams(_lp);
                    } else {
                        View _base = _dialog_view.findViewById(R.id.base);
                        RelativeLayout.LayoutParams _lp = (RelativeLayout.LayoutParams)_base.getLayoutParams();
                        _lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        _base.setLayoutParams(_lp);
                    }
                } else if ( _key.equals("keyboard_appear")) {
                    // The value is an id name in this package. It must resolve to an EditText in
                    // the inflated layout or in the added view; otherwise edit is null and the
                    // next call throws.
                    int id = mContext.getResources().getIdentifier(_value, "id", mContext.getPackageName());
                    EditText edit=(EditText)_dialog_view.findViewById(id);

                    edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            InputMethodManager _inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Shows the keyboard while the field has focus and hides it when focus
                            // leaves.
                            if (hasFocus == false)
                                _inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            else {
                                _inputManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                            }
                        }
                    });

                    // Focus is requested before the dialog is attached, so the listener cannot
                    // raise the keyboard yet; the window's soft input state raises it as the
                    // dialog shows.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    edit.requestFocus();
                }
            }
        }

        // Runs on every call, so calling an overload again on a showing dialog swaps in the new
        // layout.
        this.setContentView(_dialog_view);
        this.show();
    }

    /**
     * Fills the ListView from items through an adapter that forces black text, and passes row
     * clicks to select_listener. show_alert calls this only when items is non-null.
     */
    private void set_simple_view(View _view) {

        ArrayAdapter<String> _adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The color is set on every bind, so recycled rows also stay black whatever color
                // the theme gives.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(Color.BLACK);
                return view;
            }
        };

        for (String _item:items) {
            _adapter.add(_item);
        }

        ListView _list_view = (ListView)_view.findViewById(R.id.list_view);
        _list_view.setVisibility(View.VISIBLE);

        // Turning off the scrolling cache and using a transparent cache color hint let the list
        // draw over the dialog without a filled background while it scrolls.
        _list_view.setScrollingCacheEnabled(false);
        _list_view.setCacheColorHint(0);
        _list_view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        _list_view.setClickable(true);
        _list_view.setFocusable(true);
        _list_view.setFocusableInTouchMode(true);
        _list_view.setSoundEffectsEnabled(false);
        _list_view.setItemsCanFocus(true);
        _list_view.setVerticalScrollBarEnabled(false);

        _list_view.setAdapter(_adapter);
        // select_listener may be null, and then rows have no click handling.
        _list_view.setOnItemClickListener(select_listener);
    }
}
