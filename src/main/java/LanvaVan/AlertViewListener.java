package LanvaVan;

/**
 * Told when the OK button of an AlertView is pressed.
 */
public interface AlertViewListener {
    void alertview_click_ok();
}
