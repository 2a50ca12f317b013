/*
 * Shows a modal image-picker dialog for the engine's thread and blocks that thread until a button
 * answers. show puts a fresh ResultWaiter in listener, has the main-thread handler build the
 * dialog, then waits. The dialog's buttons report through listener, and that answer is what show
 * returns.
 */
package com.galsanix.vividruntime.launcher.extension;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galsanix.vividruntime.launcher.Ids;
import com.galsanix.vividruntime.launcher.LauncherLayouts;
import com.norratro.utils.common.ResultListener;
import com.norratro.utils.common.ResultWaiter;

/**
 * 画像選択の拡張。<br>
 * Its dialog's confirm button (PickerConfirmListener) reports to listener; its cancel button
 * (PickerCancelListener) sends message 2 to handler.
 */
public class MyImagePicker extends AbstractMyExtension {

	/**
	 * Bound to the main looper so the dialog is built on the UI thread, whatever thread calls
	 * show.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showDialog();
				break;
			case 2:
				// キャンセル: true, told apart from the confirm's false
				listener.onResult(true);
				break;
			default:
				break;
			}
		}
	};
	ResultListener listener = null;

	public MyImagePicker(ExtensionManager manager) {
		super(manager);
	}

	/**
	 * 画像選択ダイアログ表示（エンジンのスレッドから呼ばれ、ボタンが押されるまで待機）
	 * 
	 * @return 押されたボタンの結果
	 */
	public boolean show() {
		final ResultWaiter callback = new ResultWaiter();
		// Set before the message is sent, so a button pressed on the main thread finds this call's
		// waiter.
		listener = callback;
		handler.sendMessage(handler.obtainMessage(0, null));

		// 結果が返るまで待機
		return callback.waitResult();
	}

	final void showDialog() {
		View view = LayoutInflater.from(getContext()).inflate(LauncherLayouts.imagePicker, null);
		// Not cancelable, so the back key can't close the dialog unanswered and leave show
		// waiting.
		AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(view).setCancelable(false).create();
		view.findViewById(Ids.pickerConfirm).setOnClickListener(new PickerConfirmListener(this, dialog));
		view.findViewById(Ids.pickerCancel).setOnClickListener(new PickerCancelListener(this, dialog));
		dialog.show();
	}
}
