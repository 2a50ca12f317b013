/*
 * Runs MyGgee's purchase calls on a game started against a fresh PlatformServer in each test. A
 * call that opens a screen is run through game.fromEngine, which returns a Future. The test takes
 * the screen's intent from game.nextScreen, builds each activity with Robolectric, and drives
 * buttons, list rows and the page's "vividruntime" JavaScript bridge. It hands each page result
 * back with receiveResult, gives the final result code to game.returnToGame, and only then awaits
 * the Future. Calls that open no screen return their code at once. Codes seen: 0 success, -5 bad
 * parameter, -6 server failure, -7 token error, -8 no activity, -9 cancel, -32768 unknown.
 */
package com.norratro.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norratro.core.AppSettings;
import com.norratro.stub.PlatformServer;
import com.norratro.vividruntime.gg_1553.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** MyGgee's purchase calls on a running game. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {
    private PlatformServer server;
    private RunningGame game;
    private String token;

    @Before
    public void startGame() throws Exception {
        server = new PlatformServer();
        server.start();
        // The access token of a user the server knows, used by every call that should succeed.
        token = server.getUser("player@example.com").accessToken;
        game = RunningGame.start(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The item info screen opens with the game's data; a purchase the server marks paid returns 0. */
    @Test
    public void purchaseStartSetItemCodePaidReturnsItemCode() throws Exception {
        // The item is marked paid before the page completes, so the completion counts as a
        // purchase.
        server.markPaid("item001");
        Future<Integer> call = game.fromEngine(() -> game.ggee.purchaseStartSetItemCode(token, "item001", "icons"));
        Intent screen = game.nextScreen();
        assertEquals(ItemInfoActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(token, screen.getStringExtra("accessToken"));
        assertEquals(AppSettings.getInstance().getServiceId(), screen.getIntExtra("serviceId", -1));
        // "icons" becomes root/appId/icons/, with slashes added on both sides of the name.
        assertEquals(game.root + "/" + AppSettings.getInstance().getAppId() + "/icons/", screen.getStringExtra("iconDir"));
        assertEquals(AppSettings.getInstance().getAppId(), screen.getStringExtra("appId"));
        assertTrue(screen.getBooleanExtra("isOrientationPortrait", false));

        ItemInfoActivity info = Robolectric.buildActivity(ItemInfoActivity.class, screen).setup().get();
        info.findViewById(R.id.purchaseBuyButton).performClick();
        // The buy button starts the purchase page for a result, and that result comes back to the
        // info screen.
        Intent pageIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        WebPurchaseActivity page = Robolectric.buildActivity(WebPurchaseActivity.class, pageIntent).setup().get();
        WebView web = page.findViewById(R.id.purchaseWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(
                "http://127.0.0.1:18553/game/1.0.0/view/item/purchase.html?accessToken=" + token));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&itemCode=item001"));

        ((WebPurchaseActivity.JsObj) shadowOf(web).getJavascriptInterface("vividruntime")).complete("item001");
        // The page can finish after the bridge call returns, so its finishing is polled.
        RunningGame.waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The page's OK is passed to the info screen by hand, and the info screen then finishes.
        shadowOf(info).receiveResult(pageIntent, Activity.RESULT_OK, null);
        assertTrue(info.isFinishing());
        game.returnToGame(screen, shadowOf(info).getResultCode());

        assertEquals(0, (int) RunningGame.await(call));
        // Once the call returns 0, the getters hold the bought item code and the payment id the
        // server gave.
        assertEquals("item001", game.ggee.getItemCode());
        assertEquals("tx-0001", game.ggee.getPaymentId());
    }

    /** The list screen shows the game's items with their icons; leaving it unpaid is a cancel (-9). */
    @Test
    public void purchaseStartSetItemListUnpaidIsCancel() throws Exception {
        // The icon is stored as <itemCode>.png in the icons folder, and that is the path the row's
        // bitmap is checked against.
        File icon = new File(game.root + "/" + AppSettings.getInstance().getAppId() + "/icons/item002.png");
        icon.getParentFile().mkdirs();
        Files.copy(new File("stubs/sample-game/icon.png").toPath(), icon.toPath());
        // A one-item list; the JSON reaches the screen unchanged as itemListJson.
        String list = "[{\"itemCode\":\"item002\",\"name\":\"Shield\",\"price\":\"200\"}]";
        Future<Integer> call = game.fromEngine(() -> game.ggee.purchaseStartSetItemList(token, list, "icons"));
        Intent screen = game.nextScreen();
        assertEquals(ItemListActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(list, screen.getStringExtra("itemListJson"));

        ItemListActivity items = Robolectric.buildActivity(ItemListActivity.class, screen).setup().get();
        ListView listView = items.findViewById(R.id.purchaseItemList);
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Shield", ((TextView) row.findViewById(R.id.purchaseRowName)).getText().toString());
        assertEquals("200", ((TextView) row.findViewById(R.id.purchaseRowPrice)).getText().toString());
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.purchaseRowIcon)).getDrawable()).getBitmap();
        assertEquals(icon.getPath(), shadowOf(bitmap).getCreatedFromPath());

        // The row click opens the page for item002, which was never marked paid, so the page's
        // result keeps the list open.
        listView.performItemClick(row, 0, 0);
        Intent pageIntent = shadowOf(items).getNextStartedActivityForResult().intent;
        WebPurchaseActivity page = openPage(pageIntent);
        complete(page, "item002");
        RunningGame.waitFor(page::isFinishing);
        shadowOf(items).receiveResult(pageIntent, shadowOf(page).getResultCode(), null);
        assertFalse("an unpaid page returns to the list", items.isFinishing());
        // Leaving the list with back is what makes the call return -9.
        items.onBackPressed();
        game.returnToGame(screen, shadowOf(items).getResultCode());
        assertEquals(-9, (int) RunningGame.await(call));
    }

    /**
     * purchaseStart lets the page list the items (icon dir given with slashes); the page's end
     * with a token the server does not know shows the membership error and ends with -7.
     */
    @Test
    public void purchaseStartWithUnknownTokenIsNoMembership() throws Exception {
        // "expired" is a token the server does not know. "/icons/" resolves to the same iconDir as
        // "icons".
        Future<Integer> call = game.fromEngine(() -> game.ggee.purchaseStart("expired", "/icons/"));
        Intent screen = game.nextScreen();
        assertEquals(game.root + "/" + AppSettings.getInstance().getAppId() + "/icons/", screen.getStringExtra("iconDir"));
        ItemListActivity items = Robolectric.buildActivity(ItemListActivity.class, screen).setup().get();
        // With no item list given, the list screen starts the page by itself, and the page URL
        // carries no itemCode.
        Intent pageIntent = shadowOf(items).getNextStartedActivityForResult().intent;
        WebPurchaseActivity page = openPage(pageIntent);
        assertFalse(lastUrl(page).contains("itemCode="));
        complete(page, "item001");
        // The error dialog appears only after the server has answered, so its appearance is
        // polled.
        RunningGame.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.purchase_error_membership), shadowOf(dialog).getMessage().toString());
        // Confirming the dialog finishes the page; the page's result then goes through the list
        // screen to the game.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RunningGame.idle();
        assertTrue(page.isFinishing());
        shadowOf(items).receiveResult(pageIntent, shadowOf(page).getResultCode(), null);
        game.returnToGame(screen, shadowOf(items).getResultCode());
        assertEquals(-7, (int) RunningGame.await(call));
    }

    /** Error codes: a list that does not parse is unknown (-32768); a server failure at the end is -6. */
    @Test
    public void purchaseErrorsMapToResultCodes() throws Exception {
        // "not json" makes the list screen finish during setup, and the call returns -32768.
        Future<Integer> call = game.fromEngine(() -> game.ggee.purchaseStartSetItemList(token, "not json", "icons"));
        Intent screen = game.nextScreen();
        ItemListActivity items = Robolectric.buildActivity(ItemListActivity.class, screen).setup().get();
        assertTrue(items.isFinishing());
        game.returnToGame(screen, shadowOf(items).getResultCode());
        assertEquals(-32768, (int) RunningGame.await(call));

        call = game.fromEngine(() -> game.ggee.purchaseStartSetItemCode(token, "item001", "icons"));
        screen = game.nextScreen();
        // Here the page is built straight from the screen intent, without going through the info
        // screen.
        WebPurchaseActivity page = openPage(screen);
        // The server goes down only after the page has loaded, so only the completion step fails.
        server.setDown(true);
        complete(page, "item001");
        RunningGame.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(page.getString(R.string.purchase_error_network),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        game.returnToGame(screen, shadowOf(page).getResultCode());
        assertEquals(-6, (int) RunningGame.await(call));
    }

    /** Empty token, code, list or icon dir is -5 at once; with no running activity every call is -8. */
    @Test
    public void badParametersAndNoActivity() throws Exception {
        assertEquals(-5, game.ggee.purchaseStart("", "icons"));
        assertEquals(-5, game.ggee.purchaseStart(token, ""));
        assertEquals(-5, game.ggee.purchaseStartSetItemCode(token, "", "icons"));
        assertEquals(-5, game.ggee.purchaseStartSetItemList(token, "[]", ""));
        assertEquals(-5, game.ggee.purchaseStartSetItemList(token, "", "icons"));
        // An empty third argument with count 2 gives -5, while the calls below with an empty third
        // argument and count 0 reach the server.
        assertEquals(-5, game.ggee.purchaseGetPurchaseHistory(token, "item001", "", 2));
        // None of the rejected calls started a screen.
        assertNull(shadowOf(game.launcher).getNextStartedActivityForResult());
        // Once the launcher is destroyed, even calls that open no screen return -8.
        game.controller.pause().stop().destroy();
        assertEquals(-8, game.ggee.purchaseStartSetItemCode(token, "item001", "icons"));
        assertEquals(-8, game.ggee.purchaseisPurchased(token, "item001"));
        assertEquals(-8, game.ggee.purchaseSetBackgroundImage(new byte[1], 1, 0));
    }

    /** Item info through the getters and the purchase data XML; token errors -7, server down or 5xx -6. */
    @Test
    public void isPurchasedAndPurchaseHistory() throws Exception {
        // An unpaid item still returns 0: purchased is false and the item code is "".
        assertEquals(0, game.ggee.purchaseisPurchased(token, "item001"));
        assertFalse(game.ggee.purchaseisPurchasedGetPurchased());
        assertEquals("", game.ggee.purchaseisPurchasedGetItemCode());
        server.markPaid("item001");
        assertEquals(0, game.ggee.purchaseisPurchased(token, "item001"));
        assertTrue(game.ggee.purchaseisPurchasedGetPurchased());
        // After markPaid, this getter returns tx-0001, the same id getPaymentId gave in the first
        // test.
        assertEquals("tx-0001", game.ggee.purchaseisPurchasedGetItemCode());
        // The order date has the form yyyy-MM-dd HH:mm:ss.
        assertTrue(game.ggee.purchaseisPurchasedGetOrderDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        assertEquals(0, game.ggee.purchaseGetPurchaseHistory(token, "item001", "tx-0001", 1));
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><purchaseData><item code=\"item001\" paid=\"true\"/></purchaseData>",
                game.ggee.purchaseGetItemPaymentHistoryGetXML());
        // The server's first recorded payment.getPurchaseData request carried platform=ios.
        assertEquals("ios", server.requests("payment.getPurchaseData").get(0).get("platform"));

        assertEquals(-7, game.ggee.purchaseGetPurchaseHistory("unknown", "item001", "", 0));
        // A server that is set down and a server that is stopped both give -6.
        server.setDown(true);
        assertEquals(-6, game.ggee.purchaseisPurchased(token, "item001"));
        assertEquals(-6, game.ggee.purchaseGetPurchaseHistory(token, "item001", "", 0));
        server.stop();
        assertEquals(-6, game.ggee.purchaseisPurchased(token, "item001"));
    }

    /** The image (or the file slice) is the purchase screen's background, tiled in mode 1; a missing file gives none. */
    @Test
    public void backgroundImageOfPurchaseScreens() throws Exception {
        byte[] png = Files.readAllBytes(new File("stubs/sample-game/icon.png").toPath());
        assertEquals(0, game.ggee.purchaseSetBackgroundImage(png, png.length, 1));
        // The background is read from the decor view of the info screen that openInfoScreen
        // opened.
        BitmapDrawable tiled = (BitmapDrawable) openInfoScreen().getWindow().getDecorView().getBackground();
        assertEquals(Shader.TileMode.REPEAT, tiled.getTileModeX());

        File pak = new File(game.root, "res.pak");
        // 10 bytes of padding, then the PNG, then 5 trailing bytes. Offset 10 with length
        // png.length picks out exactly the PNG.
        byte[] slice = new byte[10 + png.length + 5];
        System.arraycopy(png, 0, slice, 10, png.length);
        Files.write(pak.toPath(), slice);
        assertEquals(0, game.ggee.purchaseSetBackgroundImageFile(pak.getPath(), 10, png.length, "png", 0));
        // Setting a new background recycles the previous bitmap.
        assertTrue(tiled.getBitmap().isRecycled());
        BitmapDrawable plain = (BitmapDrawable) openInfoScreen().getWindow().getDecorView().getBackground();
        // Mode 0 sets no tile mode, and the bitmap keeps the PNG's own width.
        assertNull(plain.getTileModeX());
        assertEquals(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth(), plain.getBitmap().getWidth());

        // A missing file still returns 0, but the background is cleared to null.
        assertEquals(0, game.ggee.purchaseSetBackgroundImageFile(game.root + "/missing.png", 0, 0, "png", 1));
        assertNull(PurchaseController.getBackgroundDrawable());
    }

    /** Opens the item info screen through the engine's call and leaves it; back is a cancel (-9). */
    private ItemInfoActivity openInfoScreen() throws Exception {
        // back leads to a cancel (-9). The finished activity is still returned so its window
        // background can be read.
        Future<Integer> call = game.fromEngine(() -> game.ggee.purchaseStartSetItemCode(token, "item001", "icons"));
        Intent screen = game.nextScreen();
        ItemInfoActivity info = Robolectric.buildActivity(ItemInfoActivity.class, screen).setup().get();
        info.onBackPressed();
        game.returnToGame(screen, shadowOf(info).getResultCode());
        assertEquals(-9, (int) RunningGame.await(call));
        return info;
    }

    private static WebPurchaseActivity openPage(Intent intent) {
        return Robolectric.buildActivity(WebPurchaseActivity.class, intent).setup().get();
    }

    private static String lastUrl(WebPurchaseActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.purchaseWebView)).getLastLoadedUrl();
    }

    /** The purchase page's script calls the bridge at the end of its flow. */
    private static void complete(WebPurchaseActivity page, String itemCode) {
        // The page's bridge is registered under the name "vividruntime".
        WebView web = page.findViewById(R.id.purchaseWebView);
        ((WebPurchaseActivity.JsObj) shadowOf(web).getJavascriptInterface("vividruntime")).complete(itemCode);
    }
}
