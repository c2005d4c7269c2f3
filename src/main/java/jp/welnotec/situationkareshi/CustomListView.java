/*
 * A ListView whose item-check, select and setSelected methods are overridden to do nothing, so
 * calls through them leave the list's checked and selected state unchanged.
 */
package jp.welnotec.situationkareshi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomListView extends ListView {

    /**
     * Set once at construction from getSelectedItemPosition; -1 until then.
     */
    int position = -1;

    public CustomListView(Context context) {
        super(context);
        position = getSelectedItemPosition();
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        position = getSelectedItemPosition();
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        position = getSelectedItemPosition();
    }

    // Checking and selection are intentionally disabled
    @Override
    public void setItemChecked(int position, boolean value) {
    }

    @Override
    public void setSelected( boolean selected){
    }

    @Override
    public void setSelection( int position ){
    }


}
