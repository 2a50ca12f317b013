/*
 * Runs the ad wall of a game started through com.norratro.purchase.RunningGame, after TicketLoader
 * has started once. Each test gets a fresh PlatformServer, and the offers of both offer classes
 * and SponsorPayProvider's feed response are reset before the game starts, since these are static
 * and would carry over between tests. The wall is reached through adViewSetType(2) followed by
 * adViewSetVisibility(1), which starts AdWallActivity; its list is the first child of the content
 * view. Clicks on items are judged by the static accepted lists those classes record, including a
 * signature that hmacSha1Hex recomputes.
 */
package com.norratro.adview.adwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.g;
import com.galsanix.vividruntime.launcher.Ids;
import com.galsanix.vividruntime.ticketloader.TicketLoader;
import com.norratro.core.AppSettings;
import com.norratro.purchase.RunningGame;
import com.norratro.stub.PlatformServer;
import com.norratro.testing.TestDevice;

import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The ad wall of a running game, its SDKs set up at the ticket app's start. */
@RunWith(RobolectricTestRunner.class)
public class AdWallTest {
    private PlatformServer server;
    private RunningGame game;

    @Before
    public void start() throws Exception {
        server = new PlatformServer();
        server.start();
        com.flurry.android.b.clearOffers();
        com.b.a.a.a.a.f.clearOffers();
        SponsorPayProvider.feedResponse = null;
        TestDevice.install();
        // TicketLoader is set up and the looper idled before the game starts, so its start work
        // has run by then.
        Robolectric.buildActivity(TicketLoader.class).setup();
        RunningGame.idle();
        game = RunningGame.start(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void adWallListsOffersAndAcceptsThroughTheirProvider() throws Exception {
        // Returns 0 and puts the ad view in the mode that openWall then shows.
        assertEquals(0, game.ggee.adViewSetType(2));
        ActivityController<AdWallActivity> wall = openWall();
        // Nothing was added, so the list is empty. The wall is torn down so the next openWall
        // builds a fresh one.
        assertEquals("no offers, no items", 0, list(wall).getAdapter().getCount());
        wall.pause().stop().destroy();

        // Every offer shares this one bitmap, so assertSame can prove the row shows the offer's
        // own icon.
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        com.flurry.android.b.addOffer(new g(7, "Quest", "Clear stage 1", icon, 50, 100));
        com.flurry.android.b.addOffer(new g(8, "Raid", "Win a raid", icon, 150, 100));
        com.b.a.a.a.a.f.addOffer(new com.b.a.a.a.a.d("Survey", "Answer 5 questions", icon, "30 coins"));
        // The login cookie is set before the wall is opened again, and the accepted pub0 below is
        // checked against that signed-in session.
        CookieManager.getInstance().setCookie(AppSettings.getInstance().getCookieUrl(), server.loginCookieFor("player@example.com"));
        wall = openWall();
        ListView list = list(wall);
        // Rows fill in after the wall opens: two offers from the first class and one from the
        // second make 3.
        RunningGame.waitFor(() -> list.getAdapter().getCount() == 3);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Quest", ((TextView) first.findViewById(Ids.title)).getText().toString());
        assertEquals("Clear stage 1", ((TextView) first.findViewById(Ids.description)).getText().toString());
        // The payout text is the offer's fifth argument, 50. For the second class the payout is
        // the given string, "30 coins".
        assertEquals("50", ((TextView) first.findViewById(Ids.payout)).getText().toString());
        assertSame(icon, ((BitmapDrawable) ((ImageView) first.findViewById(Ids.icon)).getDrawable()).getBitmap());
        View third = list.getAdapter().getView(2, null, list);
        assertEquals("Survey", ((TextView) third.findViewById(Ids.title)).getText().toString());
        assertEquals("30 coins", ((TextView) third.findViewById(Ids.payout)).getText().toString());

        list.performItemClick(first, 0, 0);
        // Raid asks for 150 against its 100, so only the Quest click is recorded.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("an amount over the limit is not accepted", 1, com.flurry.android.b.accepted.size());
        Map<String, String> accepted = com.flurry.android.b.accepted.get(0);
        assertEquals("7", accepted.get("offerId"));
        assertTrue(new String(Base64.decode(accepted.get("pub0"), 0)).matches("[0-9a-f]{32}"));   // the signed-in session
        assertEquals("50", accepted.get("amount"));
        assertEquals(server.getAppId(), accepted.get("pub1"));
        assertEquals("1", accepted.get("pub2"));
        // pub4 is the HMAC-SHA1 in hex of amount, pub0, pub1, pub2 and pub3 joined with no
        // separator. If pub3 is absent, Java concatenation puts the text "null" in its place.
        assertEquals(hmacSha1Hex(accepted.get("amount") + accepted.get("pub0") + accepted.get("pub1")
                + accepted.get("pub2") + accepted.get("pub3")), accepted.get("pub4"));

        // The third row belongs to the second offer class, which records the accepted offer's
        // title and the app id.
        list.performItemClick(third, 2, 2);
        assertEquals("Survey", com.b.a.a.a.a.d.accepted.get(0).get("title"));
        assertEquals(server.getAppId(), com.b.a.a.a.a.d.accepted.get(0).get("pub1"));
    }

    /** MyGgee's adViewSetVisibility(1) in ad wall mode starts the wall for the app and its cookie URL. */
    private ActivityController<AdWallActivity> openWall() {
        assertEquals(0, game.ggee.adViewSetVisibility(1));
        RunningGame.idle();
        // The wall's intent is taken from the launcher, and it must carry the app id, the cookie
        // URL and the game's title.
        Intent intent = shadowOf(game.launcher).getNextStartedActivity();
        assertEquals(AdWallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.getAppId(), intent.getStringExtra("appid"));
        assertEquals(AppSettings.getInstance().getCookieUrl(), intent.getStringExtra("cookie_url"));
        assertEquals("Sample Game", intent.getStringExtra("title"));
        // setup takes the wall through to resume; the idle then runs its posted work.
        ActivityController<AdWallActivity> wall = Robolectric.buildActivity(AdWallActivity.class, intent).setup();
        RunningGame.idle();
        return wall;
    }

    private static ListView list(ActivityController<AdWallActivity> wall) {
        // The wall's only content is its list, which is the first child of the content view.
        return (ListView) ((ViewGroup) wall.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String hmacSha1Hex(String value) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("YOUR_HMAC_SECRET_KEY".getBytes("UTF-8"), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        // Each of the 20 digest bytes becomes two lowercase hex digits, giving 40 characters.
        for (byte b : mac.doFinal(value.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
