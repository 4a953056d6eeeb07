package app.shop4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import app.city.LevelScene;
import app.shop.ShopItem;
import cn.solvario.sdk.ChargeActivity;
import cn.solvario.sdk.Sdk;
import cn.solvario.server.AccountServer;
import com.ralsadex.hyt.unionpay.plugin.PayActivity;
import com.ralsadex.hyt.unionpay.plugin.PayActivityTest;
import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.net.BaseRequest;
import com.ralsadex.hyt.unionpay.plugin.server.BillingServer;
import sprite.Scene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.MenuCalls;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class ShopPurchaseSceneTest {

    private Play play;
    private BillingServer billing;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
        if (billing != null) {
            billing.stop();
            BaseRequest.setServerUrl(null);
        }
    }

    private static GridView grid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = grid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The HUD's 充值 (node 28) opens the recharge dialog; waits for its pay list. */
    private ShopPurchaseScene openRecharge() throws Exception {
        LevelScene world = (LevelScene) play.current();
        play.tap(world.controller.viewTemplate, 28);
        Scene popups = play.game().mapState;
        play.until("the recharge dialog with the pay list", 10,
                () -> GameStep.find(popups, ShopPurchaseScene.class) != null
                        && GameStep.find(popups, ShopPurchaseScene.class).interactive
                        && play.game().loginRewardData.catalog.size() > 0 && play.idle());
        return GameStep.find(popups, ShopPurchaseScene.class);
    }

    /** The SDK's payment screen the game started: the first channel, then confirm. */
    private ChargeActivity chargeScreen() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        play.until("the SDK payment screen (toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")", 20,
                () -> shadowOf(play.controller.get()).peekNextStartedActivity() != null
                        || shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(play.controller.get()).peekNextStartedActivity() != null
                ? shadowOf(play.controller.get()).getNextStartedActivity() : shadowOf(app).getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), intent.getComponent().getClassName());
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        GridView channels = grid(charge.getWindow().getDecorView());
        Sdk.waitUntil(() -> channels.getAdapter() != null && channels.getAdapter().getCount() > 0);
        channels.performItemClick(null, 0, 0);
        Sdk.click(charge.getWindow().getDecorView(), 80001);
        return charge;
    }

    /**
     * Job 25: the HUD's recharge button opens the recharge dialog with the server's pay list
     * (6416) in its rows; the player picks the second pay point and pays: the SDK's payment screen
     * bills that pay point, and the game asks the server for the result (6417). Diamonds come only
     * from the server: none while the bank has not taken the money, the picked pay point's
     * diamonds once the order is paid and reported.
     */
    @Test
    public void diamondsComeOnlyForAPaidOrder() throws Exception {
        play = new Play();
        billing = new BillingServer();
        BaseRequest.setServerUrl(billing.start());
        play.accounts.setOrderListener(billing);
        billing.addUser(PayActivityTest.BANK_USER, PayActivityTest.BANK_PASSWORD, PayActivityTest.BANK_MOBILE,
                "6222020200112233445");
        MenuCalls.payments(play.server, play.accounts);
        play.start();
        play.toWorld();
        GameServer.Role role = play.server.roles().get(0);
        int diamonds = role.values[GameServer.DIAMONDS];
        assertEquals(diamonds, play.game().player.resources.getValue(0));

        ShopPurchaseScene shop = openRecharge();
        ShopItem picked = (ShopItem) play.game().loginRewardData.catalog.get(1);
        assertEquals("300钻石 30元", ((app.layout.ButtonView) shop.page.nodeAt(21)).text.value);
        assertTrue(shop.page.nodeAt(17).visible);

        // Pick the second pay point and pay: the SDK screen opens and the game asks for the
        // result at once; the bank has taken nothing yet, so the server pays no diamonds.
        play.tap(shop.page, 21);
        play.tap(shop.page, 17);
        ChargeActivity charge = chargeScreen();
        play.until("the purchase result", 10, () -> shop.userData == 0 && play.game().stateIndex == -1
                && play.idle());
        assertEquals(diamonds, role.values[GameServer.DIAMONDS]);
        assertEquals(diamonds, play.game().player.resources.getValue(0));

        // The bank takes the money; the SDK reports the paid order to the account server.
        Sdk.waitUntil(() -> shadowOf(charge).peekNextStartedActivity() != null);
        AccountServer.Order order = play.accounts.orders().get(0);
        assertEquals(30, order.amount);
        assertEquals(picked.id.toString(), order.orderNo);
        assertEquals("300钻石", order.productName);
        billing.setPaid(order.orderId, true);
        PayActivity bank = PayActivityTest.opened(charge, billing);
        PayActivityTest.signIn(bank, billing, true);
        PayActivityTest.pay(bank, billing, true);
        Sdk.waitUntil(() -> PayActivityTest.showing(bank, R.id.tcl_pay_succ_back_mer));
        bank.findViewById(R.id.tcl_pay_succ_back_mer).performClick();
        Sdk.waitUntil(() -> order.reported);

        // The next result the game asks for brings the diamonds of the paid order, once.
        play.tap(shop.page, 17);
        play.until("the purchase result", 10, () -> play.idle() && play.game().stateIndex == -1
                && play.game().player.resources.getValue(0) != diamonds);
        assertEquals(diamonds + 300, role.values[GameServer.DIAMONDS]);
        assertEquals(diamonds + 300, play.game().player.resources.getValue(0));
        assertEquals(2, play.game().player.resources.getValue(12));
    }

    /**
     * Job 25: before a row is picked, the HUD's recharge dialog's pay button (17) pays the pay
     * point its description tells of (the pay list's first row): the SDK's order is that point's
     * price and product. A picked row then gives the description its own.
     */
    @Test
    public void thePayButtonPaysTheDescribedPointUntilARowIsPicked() throws Exception {
        play = new Play();
        billing = new BillingServer();
        BaseRequest.setServerUrl(billing.start());
        play.accounts.setOrderListener(billing);
        MenuCalls.payments(play.server, play.accounts);
        play.start();
        play.toWorld();

        ShopPurchaseScene shop = openRecharge();
        app.layout.GameLayer description = (app.layout.GameLayer) shop.page.nodeAt(18);
        assertEquals("充值6元获得60钻石", description.text.value);

        play.tap(shop.page, 17);
        ChargeActivity charge = chargeScreen();
        Sdk.waitUntil(() -> shadowOf(charge).peekNextStartedActivity() != null);
        AccountServer.Order order = play.accounts.orders().get(0);
        assertEquals(6, order.amount);
        assertEquals("60钻石", order.productName);

        play.until("the purchase result", 10, () -> shop.userData == 0 && play.game().stateIndex == -1
                && play.idle());
        play.tap(shop.page, 21);
        ShopItem picked = (ShopItem) play.game().loginRewardData.catalog.get(1);
        assertEquals(picked.desc.value, description.text.value);
        assertEquals("30", play.game().store.payAmount.value);
    }
}
