/*
 * Base launcher that starts games through Android intents. launchDirectRuntime opens a launch URI
 * made of the app's URI scheme, "launch" and the game id. If that fails for any reason, it falls
 * back to openStorePage, which opens the store listing for this app or for another game.
 * handleLink and launchByGameId do nothing here, and setMenuVisible and launchGame are left to
 * subclasses.
 */
package com.norratro.ticket;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norratro.core.AppSettings;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.PermissionChecker;

public abstract class AbstractTicketLauncher implements TicketActionListener {
	private Context appContext;

	protected AbstractTicketLauncher(Context context) {
		this.appContext = context;
	}

	@Override
	public void handleLink(String url) {};

	@Override
	public final void launchDirectRuntime(String gameId, String[] args) {
		try {
			AppLog.debug("launchDirectRuntime:" + gameId);
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(AppSettings.getInstance().getUriScheme() + "://launch/" + gameId + "/"));

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The "playtype" extra is what TicketGameMenu.initMenu checks to skip the menu and
			// call launchGame at once. NEW_TASK lets the start work when appContext is not an
			// Activity.
			intent.putExtra("playtype", "direct");
			if (args != null) {
				intent.putExtra("arguments", args);
			}
			appContext.startActivity(intent);
		} catch (Exception e) {
			openStorePage(gameId);
		}
	};

	@Override
	public void launchByGameId(String gameId) {};

	@Override
	public final void openStorePage(String gameId)  {
		try {
			Intent intent;
			if (AppSettings.getInstance().getSelfGameId().equals(gameId)) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppSettings.getInstance().getStoreUrlPrefix() + appContext.getPackageName()));
			} else {
				final String path = PermissionChecker.getStorePathSegment(appContext);
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppSettings.getInstance().getStoreUrlPrefix() + path + gameId));
			}
			appContext.startActivity(intent);
		} catch(Exception e) {

		}
	}
}
