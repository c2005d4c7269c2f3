/*
 * Adds nothing of its own to A_PurchaseActivity; its constructor and onCreate only call the
 * superclass.
 */
package jp.welnotec.situationkareshi;

import android.os.Bundle;

public class PurchaseBaseView extends A_PurchaseActivity {

	public PurchaseBaseView() {
		super();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
