// Stand-in for the AdsMogo ad SDK's banner layout (com.adsmogo.adview.AdsMogoLayout):
// an empty LinearLayout that loads and shows no ads.
package com.adsmogo.adview;

import android.content.Context;
import android.widget.LinearLayout;

public class AdsMogoLayout extends LinearLayout {

	public AdsMogoLayout(Context context) {
		super(context);
	}

	/**
	 * @param key the AdsMogo app key; unused here.
	 */
	public AdsMogoLayout(Context context, String key) {
		super(context);
	}
}
