/*
 * Drives the app's money screens under Robolectric, each test reaching a screen the way the app
 * does and checking both what the screen shows and what the BikeServer records. The helpers
 * started and follow take the intent the app itself fired, so each next screen is built with the
 * app's own extras instead of a hand-made intent. Payment answers are set by writing static fields
 * of PayTask and WXAPIFactory through pays, and tearDown writes the unpaid answers back so one
 * test's choice does not leak into the next. Order creation is checked by comparing
 * server.lastOrder before and after a pay click, and server.notifyPaid is called wherever a test
 * needs a balance or deposit to actually change.
 */
package com.fenrimex.team.funnybike;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.alipay.sdk.app.PayTask;
import com.fenrimex.team.funnybike.activity.ChongzhiActivity;
import com.fenrimex.team.funnybike.activity.HomeActivity;
import com.fenrimex.team.funnybike.activity.MineActivity;
import com.fenrimex.team.funnybike.activity.MyPackageActivity;
import com.fenrimex.team.funnybike.activity.MyYaJinActivity;
import com.fenrimex.team.funnybike.activity.MyYueKaActivity;
import com.fenrimex.team.funnybike.activity.PackageListActivity;
import com.fenrimex.team.funnybike.activity.RengouActivity;
import com.fenrimex.team.funnybike.activity.WebActivity;
import com.fenrimex.team.funnybike.activity.WeiShiMingActivity;
import com.fenrimex.team.funnybike.activity.YaJinActivity;
import com.fenrimex.team.funnybike.activity.YueKaActivity;
import com.fenrimex.team.funnybike.activity.YueKaNoneActivity;
import com.fenrimex.team.funnybike.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import server.BikeServer;

import static com.fenrimex.team.funnybike.TestSupport.await;
import static com.fenrimex.team.funnybike.TestSupport.open;
import static com.fenrimex.team.funnybike.TestSupport.text;
import static com.fenrimex.team.funnybike.TestSupport.toast;
import static com.fenrimex.team.funnybike.TestSupport.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet jobs, each from where the app starts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /** Seed users of these tests: W has a wallet history, deposit and real name; D is new; N has no deposit and an unpaid trip. */
    static final String W = "13800000081", D = "13800000082", N = "13800000083", PWD = "123456";

    /**
     * Fetched again in setUp before every test; the tests read balances, deposits and last orders
     * only through this reference.
     */
    private BikeServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    @After
    public void tearDown() throws Exception {
        // These fields are static, so a test that set "9000" or 0 would otherwise carry that
        // answer into the next test; "6001" matches PayTask's starting value, and -2 is the WeChat
        // value every test is left with.
        pays(PayTask.class, "resultStatus", "6001");
        pays(WXAPIFactory.class, "errCode", -2);
        TestSupport.closeAll();
    }

    /** Sets the payment stand-in's answer, as only test code may. */
    static void pays(Class<?> standIn, String field, Object answer) throws Exception {
        // getDeclaredField finds only a field declared on that class itself, and setAccessible
        // lets a private field such as PayTask.resultStatus be written; passing null as the target
        // works only because the field is static, and an instance field would throw here.
        Field f = standIn.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, answer);
    }

    static void installWeChat() {
        // Registers a package with this name in Robolectric's package manager, so the app's
        // lookups for it succeed; tests that take the WeChat route call this first.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The intent of the screen the app started last, once it is this screen. */
    static Intent started(Class<? extends Activity> screen) throws Exception {
        // Only the head of the queue is peeked, not removed, so await can retry; if another
        // screen's intent is queued ahead, the wait never passes, and an intent without a
        // component fails the check too.
        await(screen.getSimpleName(), () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName());
        });
        // Removes the matched intent, so the next call to started sees whatever the app fired
        // after it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The screen the app started, built with the app's own intent. */
    private static <T extends Activity> T follow(Class<T> screen) throws Exception {
        // The screen is opened with exactly the intent the app built, so its extras reach the new
        // activity.
        return open(screen, started(screen));
    }

    /** Signs in through the app; what the sign-in started is left behind. */
    static void signIn(String mobile) throws Exception {
        // All seed users share PWD, so only the mobile number differs between sign-ins.
        TestSupport.signIn(mobile, PWD);
    }

    /** Lets the refresh layout's delayed end of loading run. */
    static void settle() {
        // Advances the paused main looper's clock by 500 ms and runs the tasks that fall due in
        // that span; a task delayed longer than that would still be pending afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** MineActivity, once user/info has answered. */
    private MineActivity mine() throws Exception {
        MineActivity mine = open(MineActivity.class, null);
        // The masked number only appears once the page has been filled, so it serves as the ready
        // signal.
        await("my page", () -> text(mine, R.id.mobile).contains("****"));
        return mine;
    }

    /** The wallet as MineActivity opens it, once user/info has answered. */
    private MyPackageActivity wallet() throws Exception {
        MineActivity mine = mine();
        mine.findViewById(R.id.linqianb).performClick();
        MyPackageActivity wallet = follow(MyPackageActivity.class);
        // The balance field begins with ¥ only after the wallet has loaded, which is why callers
        // can compare it right away.
        await("the wallet", () -> text(wallet, R.id.yue).startsWith("¥"));
        return wallet;
    }

    /** The home screen, once it has saved the config and main data the money screens read. */
    private HomeActivity home() throws Exception {
        // The device position is set before HomeActivity opens, so it is already in place when
        // home starts.
        TestSupport.placeDevice(30.2702, 120.1505);
        HomeActivity home = open(HomeActivity.class, null);
        // Both preferences are read with an empty default, so the wait ends only when home has
        // written both rengouprice and yajin.
        await("the config", () -> !PreferenceManager.getDefaultSharedPreferences(home).getString("rengouprice", "").isEmpty()
                && !PreferenceManager.getDefaultSharedPreferences(home).getString("yajin", "").isEmpty());
        return home;
    }

    /** Pays on W's screen by Alipay, which answers unpaid, then by WeChat, each way with a new order of its own; the
     * intent of the WeChat result screen. */
    private Intent alipayThenWeChat(Activity screen) throws Exception {
        // Taken before any click, so each later assertNotEquals proves that a pay click created a
        // fresh order.
        String lastOrder = server.lastOrder(W);
        ((RadioButton) screen.findViewById(R.id.zhifub)).setChecked(true);
        screen.findViewById(R.id.btn).performClick();
        // With PayTask left at "6001" the Alipay answer is unpaid, so the screen is expected to
        // show this toast and stay open.
        await("the Alipay answer", () -> "支付失败".equals(toast()));
        String alipayOrder = server.lastOrder(W);
        assertNotEquals(lastOrder, alipayOrder);

        ((RadioButton) screen.findViewById(R.id.weixin)).setChecked(true);
        screen.findViewById(R.id.btn).performClick();
        // The WeChat route does not answer in place: the app starts WXPayEntryActivity, and the
        // caller chooses whether to open the returned intent.
        Intent result = started(WXPayEntryActivity.class);
        assertNotEquals(alipayOrder, server.lastOrder(W));
        return result;
    }

    private String balance(String mobile) {
        // The server keeps the balance as a string, so comparisons against the screen are textual,
        // e.g. "¥" + balance(W) against the yue field; a non-string value would fail this cast.
        return (String) server.userInfo(mobile).get("balance");
    }

    @Test
    public void myWalletAndItsHistory() throws Exception {
        signIn(W);
        MyPackageActivity wallet = wallet();
        assertEquals("¥" + balance(W), text(wallet, R.id.yue));
        assertEquals(server.userInfo(W).get("margin") + "元", text(wallet, R.id.baozhengjin));
        // The points value is fixed by W's seed data, not read from the server.
        assertEquals("60", text(wallet, R.id.jifen));

        wallet.findViewById(R.id.right).performClick();
        PackageListActivity history = follow(PackageListActivity.class);
        RecyclerView rows = history.findViewById(R.id.recycleView);
        // A full first page is 10 rows, newest first: two wallet payments, then a recharge.
        await("the first page", () -> rows.getAdapter().getItemCount() == 10);
        assertTrue(visibleTexts(rows).startsWith("钱包支付\n2024-06-12 09:00:00\n-1.12\n钱包支付\n2024-06-11 09:00:00\n-1.11\n"
                + "钱包充值\n2024-06-10 09:00:00\n+20.00\n"));
    }

    @Test
    public void rechargeWarnsWithoutAmountAndStaysUnpaid() throws Exception {
        signIn(W);
        installWeChat();
        String before = balance(W), lastOrder = server.lastOrder(W);
        MyPackageActivity wallet = wallet();
        wallet.findViewById(R.id.chongzhi).performClick();
        // Built by hand instead of through follow so that create() can run on its own and the
        // button can be pressed before the screen resumes; the controller is added to OPENED just
        // as open() would add it.
        ActivityController<ChongzhiActivity> c = Robolectric.buildActivity(ChongzhiActivity.class, started(ChongzhiActivity.class));
        TestSupport.OPENED.add(c);
        ChongzhiActivity pay = c.create().get();
        // Pressed before any amount exists: the app must show a toast and create no order, which
        // the unchanged lastOrder confirms.
        pay.findViewById(R.id.btn).performClick();
        assertEquals("请选择金额", toast());
        assertEquals(lastOrder, server.lastOrder(W));

        // Only now does the screen resume, and resuming is what loads the three amount options.
        c.start().resume().visible();
        ViewGroup grid = pay.findViewById(R.id.mgv);
        await("the options", () -> grid.getChildCount() == 3);
        assertEquals("充20元\n充50送5元\n充100送20元\n", visibleTexts(grid));
        // The first option is preselected, so 20.0元 is due at once; clicking the second option
        // raises it to 50.0元.
        assertEquals("20.0元", text(pay, R.id.yingfumoney));
        assertEquals(View.GONE, pay.findViewById(R.id.linyou).getVisibility());
        grid.getChildAt(1).performClick();
        assertEquals("50.0元", text(pay, R.id.yingfumoney));

        // errCode is not set to 0 in this test, so the WeChat result screen shows a cancelled
        // payment.
        WXPayEntryActivity result = open(WXPayEntryActivity.class, alipayThenWeChat(pay));
        await("the WeChat answer", () -> text(result, R.id.pay_result).equals("支付取消"));
        result.findViewById(R.id.pay_ensure).performClick();
        // Confirming closes only the result screen: the paying screen stays open with its button
        // enabled, and the balance is unchanged.
        assertTrue(result.isFinishing());
        assertFalse(pay.isFinishing());
        assertTrue(pay.findViewById(R.id.btn).isEnabled());
        assertEquals(before, balance(W));
    }

    @Test
    public void payTheDepositThenRealName() throws Exception {
        signIn(D);
        installWeChat();
        HomeActivity home = home();
        // From home, common_back leads to MineActivity, and from there layout_jindu opens the
        // deposit screen.
        home.findViewById(R.id.common_back).performClick();
        MineActivity mine = follow(MineActivity.class);
        await("my page", () -> text(mine, R.id.mobile).contains("****"));
        mine.findViewById(R.id.layout_jindu).performClick();
        YaJinActivity deposit = follow(YaJinActivity.class);
        // The ¥199.00 shown is the yajin value that home() waited to be saved.
        assertEquals("¥199.00", text(deposit, R.id.money));

        deposit.findViewById(R.id.chongzhi).performClick();
        // With no radio chosen the WeChat route is taken; its result screen is never opened, so
        // the margin stays 0.00.
        started(WXPayEntryActivity.class);
        assertEquals("0.00", server.userInfo(D).get("margin"));

        // With "9000", PayTask returns the order string as its result and the deposit screen
        // finishes.
        pays(PayTask.class, "resultStatus", "9000");
        ((RadioButton) deposit.findViewById(R.id.zhifub)).setChecked(true);
        deposit.findViewById(R.id.chongzhi).performClick();
        await("the Alipay answer", () -> deposit.isFinishing());
        // Only once notifyPaid has run does the server record the margin; the app then goes on to
        // the real-name screen.
        assertTrue(server.notifyPaid(server.lastOrder(D)));
        assertEquals("199.00", server.userInfo(D).get("margin"));
        follow(WeiShiMingActivity.class);
    }

    @Test
    public void myDepositHistoryAndWithdraw() throws Exception {
        signIn(W);
        MyPackageActivity wallet = wallet();
        wallet.findViewById(R.id.linbao).performClick();
        MyYaJinActivity deposit = follow(MyYaJinActivity.class);
        assertEquals("¥199.00", text(deposit, R.id.yue));
        RecyclerView rows = deposit.findViewById(R.id.recycleView);
        await("the history", () -> rows.getAdapter() .getItemCount() == 3);
        // W's deposit history has 3 rows, fewer than a page, so loading more gives the
        // no-more-data toast and the count stays 3.
        assertTrue(visibleTexts(rows).startsWith("缴纳保证金\n2024-06-03 08:00:00\n+199.00\n保证金提现\n"));
        ((BGARefreshLayout) deposit.findViewById(R.id.BGARefreshLayout)).beginLoadingMore();
        await("the next page", () -> "已无更多数据".equals(toast()));
        assertEquals(3, rows.getAdapter().getItemCount());

        deposit.findViewById(R.id.chongzhi).performClick();
        // Withdrawing first asks for confirmation in a popup; sure on that popup is what sends the
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sure).performClick();
        await("the withdrawal", () -> deposit.isFinishing());
        assertEquals("提现成功", toast());
        assertEquals("0.00", server.userInfo(W).get("margin"));
        // The wallet left open below must update its deposit text to 0.00元 without being reopened.
        await("the wallet", () -> text(wallet, R.id.baozhengjin).equals("0.00元"));
    }

    @Test
    public void buyMonthCardThenRenewalIsBlocked() throws Exception {
        signIn(W);
        MyPackageActivity wallet = wallet();
        // W starts without a month card.
        assertEquals("去购买", text(wallet, R.id.yueka));
        wallet.findViewById(R.id.linyueka).performClick();
        YueKaActivity buy = follow(YueKaActivity.class);
        assertEquals("购买月卡", text(buy, R.id.title));
        ViewGroup grid = buy.findViewById(R.id.mgv);
        await("the cards", () -> grid.getChildCount() == 2);
        // Each card reads price, list price, length and discount, e.g. 63.0 is 0.7 × 90.0 for 7折,
        // and 24.0 is 0.8 × 30.0 for 8折.
        assertEquals("24.0元\n30.0元\n1个月\n8折\n63.0元\n90.0元\n3个月\n7折\n", visibleTexts(grid));
        // Picks the three-month card, which the 90 days checked below come from.
        grid.getChildAt(1).performClick();
        pays(PayTask.class, "resultStatus", "9000");
        ((RadioButton) buy.findViewById(R.id.zhifub)).setChecked(true);
        buy.findViewById(R.id.btn).performClick();
        await("the Alipay answer", () -> buy.isFinishing());
        assertEquals("支付成功", toast());
        assertTrue(server.notifyPaid(server.lastOrder(W)));

        // A new wallet screen is opened so that the bought card shows, with 90 days left.
        wallet = wallet();
        assertEquals("剩余90天", text(wallet, R.id.yueka));
        wallet.findViewById(R.id.linyueka).performClick();
        MyYueKaActivity card = follow(MyYueKaActivity.class);
        await("my card", () -> text(card, R.id.last).equals("90天"));
        card.findViewById(R.id.xufei).performClick();
        YueKaNoneActivity renew = follow(YueKaNoneActivity.class);
        assertEquals("续费", text(renew, R.id.title));
        await("the cards", () -> text(renew, R.id.last).equals("月卡剩余90天"));
        // Renewing while 90 days remain must neither create an order nor close the screen; idle()
        // first runs everything already posted to the main looper.
        String order = server.lastOrder(W);
        renew.findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(order, server.lastOrder(W));
        assertFalse(renew.isFinishing());
    }

    @Test
    public void buyInFromMyPage() throws Exception {
        signIn(W);
        installWeChat();
        HomeActivity home = home();
        home.findViewById(R.id.common_back).performClick();
        MineActivity mine = follow(MineActivity.class);
        mine.findViewById(R.id.jiaru).performClick();
        RengouActivity buyIn = follow(RengouActivity.class);
        assertEquals("¥1000", text(buyIn, R.id.price));
        ((EditText) buyIn.findViewById(R.id.count)).setText("2");
        // The count 2 times the price 1000 is shown as ¥2000.0, so the total is worked out as a
        // decimal number.
        assertEquals("¥2000.0", text(buyIn, R.id.total));
        await("the picture", () -> ((ImageView) buyIn.findViewById(R.id.pic)).getDrawable() != null);

        buyIn.findViewById(R.id.xieyi).performClick();
        // The terms link opens WebActivity with the page address in its url extra.
        Intent terms = started(WebActivity.class);
        assertEquals("http://www.bikeshare.example/page/rengou.html", terms.getStringExtra("url"));

        // Neither answer closes the buy-in screen; the WeChat result intent is left unopened.
        alipayThenWeChat(buyIn);
        assertFalse(buyIn.isFinishing());
    }

    @Test
    public void weChatResultLetsThePayingScreenFinish() throws Exception {
        signIn(D);
        installWeChat();
        // errCode 0 makes the WeChat result screen report a successful payment.
        pays(WXAPIFactory.class, "errCode", 0);
        MyPackageActivity wallet = wallet();
        // Read before paying, so the +20 check below does not depend on D's seed balance.
        double before = Double.parseDouble(balance(D));
        wallet.findViewById(R.id.chongzhi).performClick();
        ChongzhiActivity pay = follow(ChongzhiActivity.class);
        await("the options", () -> text(pay, R.id.yingfumoney).equals("20.0元"));
        // The first option is preselected at 20.0元, and with no radio chosen the WeChat route is
        // taken.
        pay.findViewById(R.id.btn).performClick();
        Intent weChat = started(WXPayEntryActivity.class);
        // Marked paid before the result screen opens, so the server balance already includes the
        // 20.
        assertTrue(server.notifyPaid(server.lastOrder(D)));
        WXPayEntryActivity result = open(WXPayEntryActivity.class, weChat);
        await("the WeChat answer", () -> text(result, R.id.pay_result).equals("支付成功"));
        // A successful result does not close the paying screen on its own; pay_ensure closes both
        // screens.
        assertFalse(pay.isFinishing());
        result.findViewById(R.id.pay_ensure).performClick();
        assertTrue(result.isFinishing());
        assertTrue(pay.isFinishing());
        // Compared as numbers within 0.001 because the balance is a decimal string.
        assertEquals(before + 20, Double.parseDouble(balance(D)), 0.001);
        await("the wallet", () -> text(wallet, R.id.yue).equals("¥" + balance(D)));
    }

    @Test
    public void alipayPendingKeepsTheScreenAndPaidClosesIt() throws Exception {
        signIn(D);
        MyPackageActivity wallet = wallet();
        wallet.findViewById(R.id.chongzhi).performClick();
        ChongzhiActivity pay = follow(ChongzhiActivity.class);
        await("the options", () -> text(pay, R.id.yingfumoney).equals("20.0元"));
        ((RadioButton) pay.findViewById(R.id.zhifub)).setChecked(true);

        // "8000" is a pending answer: the screen must stay open with its button enabled for
        // another try.
        pays(PayTask.class, "resultStatus", "8000");
        pay.findViewById(R.id.btn).performClick();
        await("the pending answer", () -> "支付结果确认中".equals(toast()));
        assertFalse(pay.isFinishing());
        assertTrue(pay.findViewById(R.id.btn).isEnabled());

        // The same screen then pays with "9000" and finishes, so a pending answer leaves nothing
        // blocked.
        pays(PayTask.class, "resultStatus", "9000");
        pay.findViewById(R.id.btn).performClick();
        await("the paid answer", () -> pay.isFinishing());
        assertEquals("支付成功", toast());
    }

    @Test
    public void walletHistoryPagesOnAndRefreshesBack() throws Exception {
        signIn(W);
        MyPackageActivity wallet = wallet();
        wallet.findViewById(R.id.right).performClick();
        PackageListActivity history = follow(PackageListActivity.class);
        RecyclerView rows = history.findViewById(R.id.recycleView);
        BGARefreshLayout pull = history.findViewById(R.id.BGARefreshLayout);
        await("the first page", () -> rows.getAdapter().getItemCount() == 10);
        // A failed load-more runs first; the next beginLoadingMore must still fetch page two,
        // taking the list from 10 to 12 rows.
        failLoadMore(pull);
        pull.beginLoadingMore();
        await("the second page", () -> rows.getAdapter().getItemCount() == 12);
        settle();
        // Scrolling makes row 11 bound, so visibleTexts can reach the oldest entry.
        rows.scrollToPosition(11);
        await("the last row", () -> visibleTexts(rows).endsWith("钱包充值\n2024-06-01 09:00:00\n+20.00\n"));
        // The third page is empty: the layout ends loading (settle runs on each poll) and the
        // count stays 12.
        pull.beginLoadingMore();
        assertTrue(pull.isLoadingMore());
        await("the end", () -> {
            settle();
            return !pull.isLoadingMore();
        });
        assertEquals(12, rows.getAdapter().getItemCount());
        pull.beginRefreshing();
        // Refreshing reloads page one only, so the count drops back from 12 to 10.
        await("the refresh", () -> rows.getAdapter().getItemCount() == 10);
    }

    /** A load-more that fails: the network is cut off until the layout has ended loading. */
    static void failLoadMore(BGARefreshLayout pull) throws Exception {
        // The order matters: if offline(false) ran before the load-more request went out, the
        // request would succeed and the retry would not be tested.
        TestSupport.offline(true);
        TestSupport.loadMore(pull);
        TestSupport.offline(false);
    }

    @Test
    public void myDepositHistoryAsksAgainForAFailedPage() throws Exception {
        signIn(W);
        for (int i = 0; i < 4; i++) {
            // W withdraws and pays the deposit again: two more rows each time, 11 in all
            TestSupport.call("user/dextract");
            // Each charge creates an order that notifyPaid marks paid, so every round has a
            // deposit to withdraw again in the next round.
            TestSupport.call("user/charge", "type", "1", "way", "1");
            assertTrue(server.notifyPaid(server.lastOrder(W)));
        }
        // Opened directly rather than from the wallet, so the history loads with the 11 rows
        // already in place.
        MyYaJinActivity deposit = open(MyYaJinActivity.class, null);
        RecyclerView rows = deposit.findViewById(R.id.recycleView);
        await("the first page", () -> rows.getAdapter().getItemCount() == 10);
        failLoadMore(deposit.findViewById(R.id.BGARefreshLayout));
        ((BGARefreshLayout) deposit.findViewById(R.id.BGARefreshLayout)).beginLoadingMore();
        // After the failed attempt, page two still brings the single remaining row, for 10 + 1 =
        // 11.
        await("the second page", () -> rows.getAdapter().getItemCount() == 11);
    }

    @Test
    public void withdrawWithoutDepositIsRefused() throws Exception {
        signIn(N);
        MyPackageActivity wallet = wallet();
        wallet.findViewById(R.id.linbao).performClick();
        MyYaJinActivity deposit = follow(MyYaJinActivity.class);
        // N has no deposit history, so the first load already gives the no-more-data toast.
        await("the empty history", () -> "已无更多数据".equals(toast()));
        deposit.findViewById(R.id.chongzhi).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sure).performClick();
        await("the refusal", () -> "您未缴纳保证金".equals(toast()));
        assertFalse(deposit.isFinishing());
        // A refused withdrawal neither closes the screen nor starts any other screen.
        assertNull(shadowOf(deposit).getNextStartedActivity());
    }
}
