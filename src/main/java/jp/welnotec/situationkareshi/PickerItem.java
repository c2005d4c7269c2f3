/*
 * Holds one text value that PickerItemAdapter shows as a row.
 */
package jp.welnotec.situationkareshi;

public class PickerItem {
    public PickerItem() {
    }

    public String picker_value;
}
