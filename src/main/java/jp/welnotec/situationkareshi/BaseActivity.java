/*
 * Empty Activity subclass with no members of its own.
 */
package jp.welnotec.situationkareshi;

import android.app.Activity;

public class BaseActivity extends Activity  {
}
