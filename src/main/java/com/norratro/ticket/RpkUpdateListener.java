/*
 * Update callback for TicketGameMenu. When an RPK update is available, it replaces the share
 * buttons with the update buttons.
 */
package com.norratro.ticket;

import android.view.View;
import android.widget.LinearLayout;

import com.norratro.utils.common.AppLog;
import com.norratro.vividruntime.gg_1553.R;

final class RpkUpdateListener implements UpdateCallback {
	final TicketGameMenu owner;

	RpkUpdateListener(TicketGameMenu owner) {
		this.owner = owner;
	}

    @Override
    public final void onUpdateAvailable() {
        AppLog.debug("RPK Update");
        // Both layouts must exist in the activity's current content view. Otherwise findViewById
        // returns null and setVisibility throws.
        final LinearLayout updateButtons = (LinearLayout) owner.activity.findViewById(R.id.ggee_menu_main_layout_update_visible); // 非表示→表示へ
        updateButtons.setVisibility(View.VISIBLE);
        final LinearLayout shareButtons = (LinearLayout) owner.activity.findViewById(R.id.ggee_menu_main_layout_share_visible); // 表示→非表示へ
        shareButtons.setVisibility(View.GONE);
    }
}
