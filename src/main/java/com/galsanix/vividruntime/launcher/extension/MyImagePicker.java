package com.galsanix.vividruntime.launcher.extension;

import android.os.Handler;
import android.os.Looper;

import com.norratro.utils.common.ResultListener;

/**
 * 画像選択の拡張。<br>
 * Its dialog's confirm button (PickerConfirmListener) reports to listener; its cancel button
 * (PickerCancelListener) sends message 2 to handler.
 */
public class MyImagePicker extends AbstractMyExtension {

	final Handler handler = new Handler(Looper.getMainLooper());
	ResultListener listener = null;

	public MyImagePicker(ExtensionManager manager) {
		super(manager);
	}
}
