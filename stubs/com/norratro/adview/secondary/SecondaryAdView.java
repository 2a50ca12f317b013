/*
 * Stand-in for the secondary ad SDK's banner view (MyGgee's ad mode 4): a plain View with only the
 * members the runtime calls. It shows no ads and accepts any values; getVisibility is View's.
 */
package com.norratro.adview.secondary;

import android.content.Context;
import android.view.View;

public class SecondaryAdView extends View {

	public SecondaryAdView(Context context) {
		super(context);
	}

	public int setValues(int key, int value) {
		return 0;
	}
}
