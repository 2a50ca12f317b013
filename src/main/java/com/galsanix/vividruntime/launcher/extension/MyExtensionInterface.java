/*
 * Hooks that ExtensionManager passes on to every extension: pause, resume and stop, runtime stop,
 * focus, configuration and orientation changes, activity results and the local view.
 */
package com.galsanix.vividruntime.launcher.extension;

import android.content.Intent;
import android.view.View;

/**
 * 扩展模块接口。ExtensionManager calls these on every extension it created.
 */
public interface MyExtensionInterface {

	void configurationChanged();

	void setOrientation(String orientation);

	void stop();

	void pause();

	void resume();

	void runtime_stop();

	void focusChange(boolean focus);

	void focusChanged(boolean focus);

	void extActivityResult(int requestCode, int resultCode, Intent data);

	void SetLocalView(View v);

	String getExtensionName();
}
