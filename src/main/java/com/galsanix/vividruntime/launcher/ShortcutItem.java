/*
 * One entry in the shortcut list: app id, title, subtitle, and an icon loaded at construction from
 * the game's registered icon file and scaled to 72 by 72 pixels. Entries sort by title.
 * createIntent builds the shortcut intent from the app id, title and icon.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.galsanix.vividruntime.tools.ShortcutIntents;

import java.io.FileInputStream;

public final class ShortcutItem implements Comparable {
	// memb
	final LauncherShortcut shortcut;

	public String appId;
	public String title;
	public String subtitle;
	public Bitmap icon;

    // ctor.
	ShortcutItem(LauncherShortcut shortcut, String appId,
			String title, String subtitle) {
		this.shortcut = shortcut;
		// If this block throws, the fields assigned before the failure keep their values and the
		// rest stay null.
		try {
			this.appId = appId;
			this.title = title;
			this.subtitle = subtitle;
			this.icon = loadBitmap(shortcut.getApplicationContext(), appId);
		} catch (final Exception ex) {
		}
	}
	
	/**
	 * Returns null when the game is not registered or when opening, decoding or scaling the file
	 * fails; the stream is closed on every path.
	 */
	static private Bitmap loadBitmap(final Context context, final String appId) {
        FileInputStream fis = null;
        try {
            final GameInfo gameInfo = RuntimeRegistry.getGameInfo(context, appId);
            if ( gameInfo == null ) {
            	return null;
            }
            // Every "/res" in the path is replaced by the game's root. For example, "/res/a/icon.png"
            // becomes "<root>/a/icon.png".
            final String iconUrl = gameInfo.iconPath.replace(
                    "/res",
                    gameInfo.rootDir);
            fis = new FileInputStream(iconUrl);
            // decodeStream gives null for unreadable data; getWidth then throws into the catch,
            // which leaves the icon null.
            final Bitmap image = BitmapFactory.decodeStream(fis);
            final int width = image.getWidth();
            final int height = image.getHeight();
            final Matrix matrix = new Matrix();
            // Each side is scaled to 72 pixels separately, so aspect ratio is not kept; for
            // example, 144 by 96 gives sx 0.5 and sy 0.75.
            final float sx = (float) 72 / width;
            final float sy = (float) 72 / height;
            matrix.postScale(sx, sy);
            return Bitmap.createBitmap(image, 0, 0, width, height,
                    matrix, true);
        }
        catch (final Exception ex) {
            return null;
        }
        finally {
        	if ( fis != null ) {
        		try {
                    fis.close();
                }
                catch (final Exception ex2) {
                }
        	}
        }
	}

	public final String getAppId() {
		return appId;
	}
	
	public final Intent createIntent() {
		return ShortcutIntents.create(shortcut.getApplicationContext(),
				appId, title, icon);
	}
	
	@Override
	public final int compareTo(Object object) {
		// Ordering uses the title alone, with String.compareTo's case-sensitive comparison.
		return title.compareTo(((ShortcutItem)object).title);
	}
	
}
