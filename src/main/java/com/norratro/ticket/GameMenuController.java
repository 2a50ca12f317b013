package com.norratro.ticket;

/** The game data (RPK) side of the ticket screens: install, update, delete and their state. */
public interface GameMenuController {
	public void setListeners(LoadUrlListener listener, DownloadErrorListener error);
	public void setUpdateCallback(UpdateCallback listener);
	public void checkUpdate();
	public void onPause();
	public void autoUpdate(boolean realAuto);
	public void onResume();
	public void onDestroy();
	public void download();
	public void startTrialGame();
	public void update();
	public void uninstall();
	public void resetAccount();
	public boolean isInstalled();
	public boolean isTrial();
	public String getTitle();
	public String getVersionName();
	public String getMenuUrl();
	public LoadUrlListener getLoadListener();
	public boolean hasUpdateError();
}
