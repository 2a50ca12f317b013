package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.VideoView;

import com.norratro.utils.common.AppLog;
import com.norratro.vividruntime.gg_1553.R;

import java.util.ArrayList;

/**
 * Plays the movie file named by the intent ("path", or the intent's data). Back or menu pauses it
 * and opens the option dialog; the end of the movie or an error closes it.
 */
public class MovieActivity extends Activity {
	/** the option row layout */
	static int optionItemLayout = R.layout.movie_option_item;

	private VideoView videoView;
	private AlertDialog optionDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setOnCompletionListener(new MovieCompletionListener(this));
		videoView.setOnErrorListener(new MovieErrorListener(this));
		String path = getIntent().getStringExtra("path");
		AppLog.debug("MovieActivity path:" + path);
		if (path != null) {
			videoView.setVideoPath(path);
		} else if (getIntent().getData() != null) {
			videoView.setVideoURI(getIntent().getData());
		}
		videoView.start();
	}

	/** The option dialog: close, back to the movie, and the menu (which reopens it). */
	final void openOption() {
		videoView.pause();
		ArrayList items = new ArrayList();
		items.add(getString(LauncherStrings.movie_close));
		items.add(getString(LauncherStrings.movie_revert));
		items.add(getString(LauncherStrings.movie_menu));
		MovieDialogClickListener listener = new MovieDialogClickListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setAdapter(new MovieOptionAdapter(this, this, items), listener);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				optionDialog = null;
				resumeMovie();
			}
		});
		optionDialog = builder.show();
	}

	final void dismissOptionDialog() {
		if (optionDialog != null) {
			optionDialog.dismiss();
			optionDialog = null;
		}
	}

	final void resumeMovie() {
		videoView.start();
	}

	final void closeMovie() {
		videoView.stopPlayback();
		finish();
	}

	final void onMovieCompleted() {
		closeMovie();
	}

	final void onMovieError() {
		closeMovie();
	}

	@Override
	public void onBackPressed() {
		openOption();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOption();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
