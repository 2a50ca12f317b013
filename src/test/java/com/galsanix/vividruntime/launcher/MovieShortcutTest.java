/*
 * Robolectric tests for the movie player activity and the shortcut picker. The movie tests build
 * MovieActivity with a path extra, read the playback state from the VideoView shadow, and drive
 * the options dialog that back press opens. The shortcut test installs two games and checks the
 * picker's list order, icon size, row view and the result intent it returns.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.norratro.testing.TestDevice;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

/** MovieActivity and LauncherShortcut. */
@RunWith(RobolectricTestRunner.class)
public class MovieShortcutTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestDevice.install();
    }

    /**
     * Starts MovieActivity through setup with the path as its only extra.
     */
    private static MovieActivity play(String path) {
        return Robolectric.buildActivity(MovieActivity.class, new Intent().putExtra("path", path)).setup().get();
    }

    /**
     * The VideoView is taken as the first child of the content root.
     */
    private static ShadowVideoView video(Activity activity) {
        return shadowOf((VideoView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /**
     * Clicks a row of the latest dialog and idles so the click handling runs, then returns that
     * dialog so callers can check that it closed.
     */
    private static AlertDialog clickOption(int row) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(row);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Back press pauses playback and shows three options. Row 2 closes the dialog and shows a
     * different one, and row 1 of that one closes it with playback back at START and the activity
     * still open. After a second back press, row 0 finishes the activity.
     */
    @Test
    public void moviePlaysAndItsOptionDialogClosesRevertsOrReopens() {
        MovieActivity movie = play("/sdcard/intro.mp4");
        ShadowVideoView video = video(movie);
        assertEquals("/sdcard/intro.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        movie.onBackPressed();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = options.getListView();
        String[] texts = new String[3];
        for (int i = 0; i < 3; i++) {
            // Each row's text is read from a fresh adapter view through Ids.movieOptionText.
            texts[i] = ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(Ids.movieOptionText)).getText().toString();
        }
        assertEquals("[Close, Back to the movie, Menu]", Arrays.toString(texts));

        AlertDialog first = clickOption(2);
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(first.isShowing());
        AlertDialog second = clickOption(1);
        assertFalse(second.isShowing());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertFalse(movie.isFinishing());

        movie.onBackPressed();
        clickOption(0);
        assertTrue(movie.isFinishing());
    }

    /**
     * Both the completion listener and the error listener finish the activity; null is passed as
     * the media player and 1, 0 as the error codes.
     */
    @Test
    public void completionAndErrorsCloseTheMovie() {
        MovieActivity completed = play("/sdcard/a.mp4");
        video(completed).getOnCompletionListener().onCompletion(null);
        assertTrue(completed.isFinishing());
        MovieActivity failed = play("/sdcard/missing.mp4");
        video(failed).getOnErrorListener().onError(null, 1, 0);
        assertTrue(failed.isFinishing());
    }

    /**
     * Games are installed B before A, and the list still shows A Game first, with 72 by 72 icons.
     * Clicking a row finishes with RESULT_OK and an intent carrying the name, the icon and a
     * launch intent for IntentReceiverActivity with the appid.
     */
    @Test
    public void shortcutListShowsGamesByTitleAndGivesTheShortcutIntent() throws Exception {
        Games.install(app, "game.b", "B Game", "portrait");
        Games.install(app, "game.a", "A Game", "portrait");
        LauncherShortcut picker = Robolectric.buildActivity(LauncherShortcut.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ShortcutItem first = (ShortcutItem) list.getAdapter().getItem(0);
        assertEquals("A Game", first.title);
        assertEquals("B Game", ((ShortcutItem) list.getAdapter().getItem(1)).title);
        assertEquals(72, first.icon.getWidth());
        assertEquals(72, first.icon.getHeight());
        TextView row = list.getAdapter().getView(0, null, list).findViewById(Ids.shortcutTitle);
        assertEquals("A Game", row.getText().toString());

        // A null view at position 0 is enough to select A Game.
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent shortcut = shadowOf(picker).getResultIntent();
        assertEquals("A Game", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(72, ((Bitmap) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(IntentReceiverActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("game.a", launch.getStringExtra("appid"));
    }
}
