package com.galsanix.vividruntime.launcher.extension;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsanix.vividruntime.launcher.LauncherStrings;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.DialogStyler;
import com.norratro.utils.common.ResultListener;

/**
 * 画像選択の確認ダイアログ。<br>
 * showDialog posts message 1, which shows a dialog with a confirm and a cancel button. Confirm
 * reports onResult(false) to the listener (PickerConfirmListener); cancel posts message 2
 * (PickerCancelListener), which reports onResult(true).
 */
public class MyImagePicker extends AbstractMyExtension implements Handler.Callback {

	final Handler handler = new Handler(Looper.getMainLooper(), this);
	ResultListener listener = null;
	private AlertDialog dialog = null;

	public MyImagePicker(ExtensionManager manager) {
		super(manager);
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	/**
	 * ダイアログ表示
	 */
	public int showDialog(String message) {
		AppLog.debug("showDialog:" + message);
		handler.sendMessage(handler.obtainMessage(1, message));
		return 0;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			TextView text = new TextView(getContext());
			text.setText((String) msg.obj);
			layout.addView(text);
			Button confirm = new Button(getContext());
			confirm.setText(LauncherStrings.okButton);
			layout.addView(confirm);
			Button cancel = new Button(getContext());
			cancel.setText(android.R.string.cancel);
			layout.addView(cancel);

			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			DialogStyler.apply(builder);
			builder.setView(layout);
			builder.setCancelable(false);
			dialog = builder.create();
			confirm.setOnClickListener(new PickerConfirmListener(this, dialog));
			cancel.setOnClickListener(new PickerCancelListener(this, dialog));
			dialog.show();
			return true;
		case 2:
			AppLog.debug("image picker cancelled");
			if (listener != null) {
				listener.onResult(true);
			}
			return true;
		default:
			return false;
		}
	}

	@Override
	public void stop() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
