/*
 * Event listener interface with a single callback, onCustomCompletion, taking an int handle.
 */
package jp.welnotec.situationkareshi;

import java.util.EventListener;

public interface A_OnCompletionListener extends EventListener {
    public void onCustomCompletion(int handle);
}
