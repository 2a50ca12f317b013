/*
 * Exercises how a game start is routed. IntentReceiverActivity sends it to GameMenuActivity, to
 * Launcher or back to itself. GameMenuActivity shows the game's icon and title, starts Launcher,
 * asks before switching games and builds the direct-launch intents. Each test starts from two
 * registered portrait games with 144x96 icons and from cleared per-process launch state. It reads
 * the next started activity from the Robolectric shadow to see where an intent went.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsanix.vividruntime.tools.ShortcutIntents;
import com.norratro.testing.TestDevice;
import com.norratro.ticket.util.TicketHelper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** IntentReceiverActivity and GameMenuActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {
    @Before
    public void setUp() throws Exception {
        TestDevice.install();
        // Clearing the app id and the gameLaunched flag left by earlier tests keeps the first
        // route of game.one in a test from being taken as a repeat launch.
        Games.newProcess();
        Games.install(RuntimeEnvironment.getApplication(), "game.one", "Game One", "portrait");
        Games.install(RuntimeEnvironment.getApplication(), "game.two", "Game Two", "portrait");
    }

    private static Intent main(String appId) {
        return new Intent(Intent.ACTION_MAIN).putExtra("appid", appId);
    }

    /** Where IntentReceiverActivity sends intent; it always finishes. */
    private static Intent route(Intent intent) {
        // Only create() runs, so the finishing check shows that the receiver decides and finishes
        // within onCreate.
        IntentReceiverActivity receiver = Robolectric.buildActivity(IntentReceiverActivity.class, intent).create().get();
        assertTrue(receiver.isFinishing());
        return shadowOf(receiver).getNextStartedActivity();
    }

    @Test
    public void receiverRoutesToMenuOrLauncherAndRestartsARepeat() {
        // A plain start of game.one goes to the menu, while playtype direct skips the menu and
        // goes to Launcher with the app id kept.
        assertEquals(GameMenuActivity.class.getName(), route(main("game.one")).getComponent().getClassName());
        Intent direct = route(main("game.two").putExtra("playtype", "direct"));
        assertEquals(Launcher.class.getName(), direct.getComponent().getClassName());
        assertEquals("game.two", direct.getStringExtra("appid"));

        // game.one was already routed earlier in this test with no newProcess in between, so the
        // receiver restarts itself. assertEquals on getFlags means exactly NEW_TASK and
        // RESET_TASK_IF_NEEDED, with no other flag set.
        Intent repeat = route(main("game.one"));
        assertEquals(IntentReceiverActivity.class.getName(), repeat.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, repeat.getFlags());
    }

    private static GameMenuActivity menu(Intent intent) {
        // setup() takes the activity through create, start and resume, so the menu's views exist
        // when the test reads them.
        return Robolectric.buildActivity(GameMenuActivity.class, intent).setup().get();
    }

    @Test
    public void menuShowsTheGameAndItsIconStartsLauncherWithTheSameIntent() {
        GameMenuActivity activity = menu(main("game.one").putExtra("arguments", new String[] {"x"}));
        // The orientation comes from the orientation attribute in config.xml. A width of 144 shows
        // that the icon.png written by Games.install is loaded at its own size.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        ImageView icon = activity.findViewById(Ids.game_icon);
        assertEquals(144, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        // The title view is taken as the second child of the icon's parent, so this lookup depends
        // on that layout.
        TextView title = (TextView) ((ViewGroup) icon.getParent()).getChildAt(1);
        assertEquals("Game One", title.getText().toString());

        icon.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), started.getComponent().getClassName());
        // The arguments extra of the menu's intent reaches Launcher unchanged, and the menu
        // finishes once it has started Launcher.
        assertArrayEquals(new String[] {"x"}, started.getStringArrayExtra("arguments"));
        assertTrue(activity.isFinishing());
    }

    /** A game the ticket app installed under its own root, started from its shortcut (the app id only). */
    @Test
    public void shortcutStartTakesTheRegisteredGamesRoot() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File root = new File(TicketHelper.getRootDir(app));
        root.mkdirs();
        // The game is unpacked under the default root, then moved into the ticket app's root and
        // registered again there. The shortcut intent carries only the app id, so the game can be
        // found only through that second registration, as the extData check below confirms.
        assertTrue(Games.install(app, "game.ticket", "Ticket Game", "portrait").renameTo(new File(root, "game.ticket")));
        RuntimeRegistry.addGame(app, root.getPath(), "game.ticket", null, null, null);
        Intent shortcut = ShortcutIntents.create(app, "game.ticket", "Ticket Game", null).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        GameMenuActivity activity = menu(route(shortcut));
        ImageView icon = activity.findViewById(Ids.game_icon);
        assertEquals(144, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        icon.performClick();
        Launcher game = Robolectric.buildActivity(Launcher.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertFalse(game.isFinishing());
        assertEquals(root.getPath(), LaunchConfig.getInstance().getExtData());

        // The shortcut picker's list is the first child of the content view. Its item at index 2
        // has a 72-pixel-wide icon, half the 144 of the games' icon files.
        LauncherShortcut picker = Robolectric.buildActivity(LauncherShortcut.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(72, ((ShortcutItem) list.getAdapter().getItem(2)).icon.getWidth());
    }

    @Test
    public void unregisteredOrMissingAppIdStartsLauncherDirectly() {
        // An app id with no registered game and an intent without any app id both skip the menu
        // and go straight to Launcher.
        for (Intent intent : new Intent[] {main("not.installed"), new Intent(Intent.ACTION_MAIN)}) {
            GameMenuActivity activity = menu(intent);
            assertEquals(Launcher.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void newIntentForAnotherGameAsksToSwitch() {
        ActivityController<GameMenuActivity> controller =
                Robolectric.buildActivity(GameMenuActivity.class, main("game.one")).setup();
        GameMenuActivity activity = controller.get();
        Intent other = main("game.two");
        // A new intent for the game already shown raises no dialog. Only an intent naming another
        // game asks, with that game's title in the message.
        controller.newIntent(main("game.one"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        controller.newIntent(other);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Game Two"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The main looper is idled so that any work the button click posted runs before the
        // outcome is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After a refusal, the same intent asks again, and accepting finishes the menu and starts
        // game.two.
        controller.newIntent(other);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("game.two", shadowOf(activity).getNextStartedActivity().getStringExtra("appid"));
    }

    @Test
    public void directLaunchesRestartThroughTheReceiver() {
        GameMenuActivity activity = menu(main("game.one").putExtra("arguments", new String[] {"a"}));
        // When the menu's intent has arguments, a direct launch goes back through the receiver
        // with playtype direct and those arguments, and the menu's arguments are cleared. In the
        // second case, without arguments, Launcher starts directly.
        GameMenuActivity.launchDirectRuntime(activity, "game.one");
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntentReceiverActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("direct", restart.getStringExtra("playtype"));
        assertArrayEquals(new String[] {"a"}, restart.getStringArrayExtra("arguments"));
        assertNull(activity.menu.getArguments());

        activity = menu(main("game.one"));
        GameMenuActivity.launchDirectRuntime(activity, "game.one");
        assertEquals(Launcher.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Market starts hand Launcher two arguments: the app id followed by gototop, or an empty
        // id followed by signin.
        GameMenuActivity.launchDirectMarket(activity, "game.two");
        assertArrayEquals(new String[] {"game.two", "gototop"},
                shadowOf(activity).getNextStartedActivity().getStringArrayExtra("arguments"));
        GameMenuActivity.launchDirectMarketLogin(activity);
        assertArrayEquals(new String[] {"", "signin"}, shadowOf(activity).getNextStartedActivity().getStringArrayExtra("arguments"));
    }
}
