/*
 * Menu screen built on SnsMenu that hands game actions to a TicketActionListener and drives a
 * GameMenuController. initMenu must run before the other calls. It stores the activity, controller
 * and launcher, then launches at once for a direct-play intent or sets up the SNS menu otherwise.
 * It also starts the shortcut-prompt loop and registers MenuLoadListener and RpkUpdateListener
 * with the controller, and those read these package-visible fields directly.
 */
package com.norratro.ticket;

import android.app.Activity;
import android.os.Handler;
import android.widget.ImageView;

import com.norratro.sns.SnsMenu;
import com.norratro.ticket.util.TicketHelper;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.DialogStyler;
import com.norratro.vividruntime.gg_1553.R;

public final class TicketGameMenu extends SnsMenu {
	Activity activity;
	TicketActionListener launcher;
	GameMenuController menuController;

	/**
	 * Uses the Looper of the thread that builds this object. Tasks posted here touch views, so
	 * build this object on the UI thread.
	 */
	Handler handler = new Handler();

	// gameId
	private String gameId;
	// メニュー表示済み？
	private boolean menuShown = false;
	// ショートカット確認リトライカウント
	private int retryCount = 0;

	private LoadUrlListener dataListener = new MenuLoadListener(this);
	private UpdateCallback updateListener = new RpkUpdateListener(this);

	/**
	 * Calls showShortcutPromptOnce on every call. While menuShown is true and retryCount is below
	 * 10, it also reschedules itself one second later. With menuShown already true, the check runs
	 * 11 times: the first call plus 10 retries, after which retryCount is 10. With menuShown
	 * false, the check runs once.
	 */
	final void checkShortcutLoop() {
		if (menuShown && retryCount < 10) {
			AppLog.debug("makeshortcut loop cnt:" + retryCount);
			retryCount++;
			handler.postDelayed(new MakeShortcutRetryTask(this), 1000L); // 1秒間隔でLoop
		}
		AppLog.debug("TicketLoaderUtil.makeShortcutCheck start");

		TicketHelper.showShortcutPromptOnce(this.activity, handler);
	}

	@Override
	final public void refresh() {
		menuController.checkUpdate();
	}

	/**
	 * メニュー表示
	 */
	final public void showMenu(Activity activity) {
		showSns(activity, menuController.getMenuUrl());
	}

	final public void initMenu(Activity activity, String startId, String url, GameMenuController menuController, TicketActionListener launcher, boolean readyVisible) {
		try {
			this.activity = activity;
			this.menuController = menuController;
			this.launcher = launcher;
			gameId = startId;

			if (this.activity.getIntent().hasExtra("playtype")) { // ダイレクトプレイから入ってきたときはすぐにゲームを起動
				this.launcher.launchGame();
			} else {
				initSns(this.activity, gameId, url, this.menuController.getLoadListener(), this.menuController.getMenuUrl(), readyVisible);
                final ImageView icon = (ImageView) this.activity.findViewById(R.id.ggee_menu_main_btn_appli); // アイコン
                icon.setImageResource(R.drawable.appli_icon);
			}
		} catch(Exception e) {
			AppLog.error("TicketGameMenu init error e:" + e);
		}

		// Runs even when the setup above threw, so the shortcut check and the controller wiring
		// still happen.
		checkShortcutLoop();

		menuController.setListeners(dataListener, null);
		menuController.setUpdateCallback(updateListener);
		menuController.autoUpdate(false);
	}

	@Override
	public final void handleLink(String url) {
		launcher.openStorePage(url);
	}

	public final void setMenuShown(boolean flag) {
		menuShown = flag;
	}

	@Override
	public final void finishActivity() {
		activity.finish();
	}

	/**
	 * Example: with gameId "A" and no launch args, launchByGameId("A") calls launchGame. Any other
	 * id, or pending args, goes to launchDirectRuntime. The args are cleared first, so each set is
	 * passed only once.
	 */
	@Override
	public final void launchByGameId(String gameId) {
		if (this.gameId.equals(gameId) && getLaunchArgs() == null) {
			launcher.launchGame();
		} else {
			final String[] args = getLaunchArgs();
			clearLaunchArgs();
			launcher.launchDirectRuntime(gameId, args);
		}
	}

	@Override
	public final void launchGame() {
		launcher.launchGame();
	}

	@Override
    public final void showGameInitMessage() {
        DialogStyler.show(handler, activity, R.string.ggee_jacket_webview_game_init_message2, new RetryClickListener(this));
    }

	@Override
	public final void reloadMenu() {
		menuController.download();
	}
}
