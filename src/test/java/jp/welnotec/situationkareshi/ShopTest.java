/*
 * Robolectric tests of the PurchaseView shop for characters a and b, run against the stub server
 * and the stub billing client. Each test sets up persistent data through A_Data or A_DB and opens
 * the shop with launch. It then clicks rows built fresh from the list adapter and checks the
 * addon_purchase_<code> flags that bought reads. Prices come from the stub BillingClient's product
 * list and coin costs from the coin_price data that setUp waits for, so setUp must finish before
 * any shop opens.
 */
package jp.welnotec.situationkareshi;

import static jp.welnotec.situationkareshi.testutil.Ui.idle;
import static jp.welnotec.situationkareshi.testutil.Ui.touch;
import static jp.welnotec.situationkareshi.testutil.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Collections;
import java.util.List;

import jp.welnotec.situationkareshi.testutil.StubServerRule;
import jp.welnotec.situationkareshi.testutil.TestMedia;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import tools.CanvasSprite;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShopTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Started once before the class's tests, since setUp's home screen fetches from the stub
     * server.
     */
    @ClassRule public static final StubServerRule server = new StubServerRule();

    /** The home screen fetches the coin prices (stubs/server/data/.../coin_price.json). */
    @Before
    public void setUp() throws InterruptedException {
        TestMedia.install();
        A_DB.setDatabase(ctx);
        // Built only so that it fetches and stores coin_price; waitFor fails the test if the value
        // is still empty after its 200 polls, about 10 seconds.
        Robolectric.buildActivity(HomeController.class).setup();
        waitFor(() -> !A_Data.loadStringGData(ctx, "coin_price", "").isEmpty());
    }

    @Test
    public void listsTheCharactersAddonsWithPricesCoinsAndBadges() {
        A_Data.init_data(ctx, "a");
        // Row 1 later shows the bought badge, so this flag survives the init_data call inside
        // launch.
        A_Data.saveBooleanData(ctx, "addon_purchase_a2", true);
        PurchaseView shop = launch("a");
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list(shop).getCount(); i++) {
            titles.append(text(row(shop, i), R.id.title)).append(',');
        }
        assertEquals("甘えモード,照れモード,本気モード,秘密モード,コンプリート,", titles.toString());
        View a1 = row(shop, 0);
        // ¥120 is the stub BillingClient's price for a1, while the coin label comes from the
        // server's coin_price data.
        assertEquals("¥120", text(a1, R.id.buy_button));
        assertEquals("コイン30枚", text(a1, R.id.coin_buy_button));
        assertEquals(View.VISIBLE, a1.findViewById(R.id.coin_buy_button).getVisibility());
        assertEquals(View.INVISIBLE, a1.findViewById(R.id.shop_bought).getVisibility());
        assertEquals(View.VISIBLE, row(shop, 1).findViewById(R.id.shop_bought).getVisibility());
        View a4 = row(shop, 3);
        // a4 has no entry in the stub's product list (only a1, b1 and b2), and its money button is
        // hidden while its coin button stays.
        assertEquals(View.INVISIBLE, a4.findViewById(R.id.buy_button).getVisibility());
        assertEquals("コイン50枚", text(a4, R.id.coin_buy_button));
    }

    @Test
    public void moneyPurchaseStaysLockedUnpaidAndUnlocksWhenTheStorePays() {
        PurchaseView shop = launch("a");
        // The stub answers the billing flow with USER_CANCELED on the main looper; idle runs that
        // answer, and nothing is unlocked.
        row(shop, 0).findViewById(R.id.buy_button).performClick();
        idle();
        assertFalse(bought("a1"));
        assertFalse(bought("a5"));

        shop.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new Purchase("a1", Purchase.PurchaseState.PURCHASED)));
        assertTrue(bought("a1"));
        assertEquals(View.VISIBLE, row(shop, 0).findViewById(R.id.shop_bought).getVisibility());
        assertTrue("every visible type-0 addon bought completes the bundle", bought("a5"));
    }

    @Test
    public void storeErrorLeavesTheShopOpenWithoutPrices_pendingPurchaseUnlocksNothing() {
        A_Data.init_data(ctx, "a");
        // Only created, so the billing client exists but start has not run; ending its connection
        // here makes the stub answer the later product query with SERVICE_DISCONNECTED and no
        // list.
        ActivityController<PurchaseView> opening = Robolectric.buildActivity(PurchaseView.class).create();
        ReflectionHelpers.<BillingClient>getField(opening.get(), "billingClient").endConnection();
        PurchaseView shop = opening.start().resume().visible().get();
        idle();
        assertFalse(shop.isFinishing());
        assertEquals(View.INVISIBLE, row(shop, 0).findViewById(R.id.buy_button).getVisibility());

        shop.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new Purchase("a1", Purchase.PurchaseState.PENDING)));
        assertFalse(bought("a1"));
    }

    @Test
    public void coinExchangeUnlocksAndDeductsOrShowsNoCoinView() {
        // With 100 coins and a4 costing 50 (its row reads コイン50枚), the exchange leaves 100 - 50 =
        // 50.
        A_Data.saveIntDataGB(ctx, "coins", 100);
        PurchaseView shop = launch("a");
        row(shop, 3).findViewById(R.id.coin_buy_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(bought("a4"));
        assertEquals(50, A_Data.loadIntDataGB(ctx, "coins", 0));
        assertEquals("50", shop.movie.coin_text.GetText());

        // 10 coins are fewer than a1's 30, so the test expects a NoCoinView as the last child of
        // the content view and a1 still locked.
        A_Data.saveIntDataGB(ctx, "coins", 10);
        row(shop, 0).findViewById(R.id.coin_buy_button).performClick();
        idle();
        ViewGroup content = shop.findViewById(android.R.id.content);
        NoCoinView noCoin = (NoCoinView) content.getChildAt(content.getChildCount() - 1);
        List<CanvasSprite> sprites = ReflectionHelpers.getField(noCoin, "sprites");
        assertEquals("30", sprites.get(3).GetText());
        assertEquals("10", sprites.get(4).GetText());
        assertFalse(bought("a1"));
        // Sprite rectangles are in a 640-wide space; per converts them to pixels, e.g. 1.6875 if
        // the view fills the 1080 px width of 360dp at xxhdpi.
        float per = noCoin.getWidth() / 640f;
        touch(noCoin, 320 * per, 100 * per);
        assertNotNull("a tap beside the close button keeps it", noCoin.getParent());
        android.graphics.Rect close = sprites.get(2).GetRect();
        touch(noCoin, close.centerX() * per, close.centerY() * per);
        assertNull(noCoin.getParent());
    }

    @Test
    public void shareReviewAndCheckUnlockAndSendTheirIntents() {
        // After this, row 0 sends the share intent, and no visible type-0 addon remains, so a5
        // stays locked.
        A_DB.execute_sql(ctx, "update addon set shop_visible = 1 where addon_code = 'a1'");
        PurchaseView shop = launch("a");
        Intent share = confirm(shop, 0);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(ctx.getString(R.string.twitter_mini_drama_message_a)));
        assertTrue(bought("a2"));
        assertEquals("market://details?id=com.example.voiceapp", confirm(shop, 1).getDataString());
        assertTrue(bought("a3"));
        assertFalse("no visible type-0 addon: no bundle", bought("a5"));

        A_Data.init_data(ctx, "b");
        A_Data.saveBooleanData(ctx, "addon_purchase_b1", true);
        shop = launch("b");
        // Row 2 of b opens the check page and unlocks b3; b1 is bought but b2 is not, so b5 stays
        // locked.
        assertEquals("https://support.example/check.html", confirm(shop, 2).getDataString());
        assertTrue(bought("b3"));
        assertFalse("b2 still unbought: no bundle", bought("b5"));
        row(shop, 3).findViewById(R.id.buy_button).performClick();
        assertEquals("market://details?id=com.example.otherapp", shadowOf(shop).getNextStartedActivity().getDataString());
    }

    @Test
    public void pauseAfterAReturnStopsTheMusicAgain() {
        A_Data.init_data(ctx, "a");
        A_Data.saveStringGData(ctx, "BGM_DATA", "bgm");
        ActivityController<PurchaseView> shop = Robolectric.buildActivity(PurchaseView.class).setup();
        // After a pause and resume the player exists again, and the following pause must clear it.
        shop.pause().resume();
        assertNotNull(ReflectionHelpers.getStaticField(BGM_Controller.class, "player"));
        shop.pause();
        assertNull(ReflectionHelpers.getStaticField(BGM_Controller.class, "player"));
    }

    private PurchaseView launch(String code) {
        A_Data.init_data(ctx, code);
        // setup runs create through visible; idle then delivers the stub billing callbacks posted
        // to the main looper, so prices are set before rows are read.
        PurchaseView shop = Robolectric.buildActivity(PurchaseView.class).setup().get();
        idle();
        return shop;
    }

    /** Taps the row's button, accepts its dialog and returns the intent it started. */
    private Intent confirm(PurchaseView shop, int pos) {
        row(shop, pos).findViewById(R.id.buy_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(shop).getNextStartedActivity();
    }

    private static ListView list(PurchaseView shop) {
        return shop.findViewById(R.id.purchase_view);
    }

    private static View row(PurchaseView shop, int pos) {
        // A null convertView makes the adapter build a new row on each call, so each read or click
        // sees the adapter's current state rather than an on-screen child.
        return list(shop).getAdapter().getView(pos, null, list(shop));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private boolean bought(String code) {
        // An addon counts as bought only when its flag was saved true; an absent flag gives false.
        return A_Data.loadBooleanData(ctx, "addon_purchase_" + code, false);
    }
}
