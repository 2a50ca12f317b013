/*
 * Stand-in for the secondary ad SDK's banner view (MyGgee's ad mode 4): a plain View with only the
 * members the runtime calls. It shows no ads and keeps the values it is given; getVisibility is
 * View's.
 */
package com.norratro.adview.secondary;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

public class SecondaryAdView extends View {

	private final SparseIntArray values = new SparseIntArray();

	public SecondaryAdView(Context context) {
		super(context);
	}

	public int setValues(int key, int value) {
		values.put(key, value);
		return 0;
	}
}
