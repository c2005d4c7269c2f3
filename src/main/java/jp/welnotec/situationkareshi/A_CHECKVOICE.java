/*
 * Builds names from sort, "_voice_check" and each index from start through last inclusive; last
 * below start gives an empty list.
 */
package jp.welnotec.situationkareshi;

import android.content.Context;

import java.util.ArrayList;

public class A_CHECKVOICE {
	public static ArrayList<String> get_checkvoice(Context context,String sort, int start, int last) {
		ArrayList<String> case_array = new ArrayList<String>();

		for(int i=start; i<last+1; i++) {
			case_array.add(sort+"_voice_check"+i);
		}

		return case_array;

	}

}
