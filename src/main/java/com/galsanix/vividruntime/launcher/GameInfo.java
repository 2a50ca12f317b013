package com.galsanix.vividruntime.launcher;

/**
 * One installed game as RuntimeRegistry keeps it. The game's files are in
 * root/dirName; iconPath is "/res/<dirName>/<icon>", where "/res" stands for the root.
 */
public final class GameInfo {
	public String appId;
	/** directory under the root; the same as appId */
	public String dirName;
	public String rootDir;
	public String title;
	public String developer;
	public String token;
	public String iconPath;
	/** the server's versionCode that was installed */
	public String versionCode;
	/** the version shown to the user (config.xml "version") */
	public String versionName;
}
