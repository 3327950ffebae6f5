/*
 * Checks the home screen's less common branches against the local server that TestSupport.server()
 * starts: an account with no deposit or no real-name check, a return refused outside the riding
 * area or while the bike is locked for a stop, and a user who is not signed in. Each test gets to
 * its state through the static helpers of HomeJobsTest, which sign in, start the launcher screen,
 * wait for dialogs and popups, and read the activities it started. The outcome is then checked on
 * screen and, where it matters, through the API.
 */
package com.fenrimex.team.funnybike;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.fenrimex.team.funnybike.activity.HomeActivity;
import com.fenrimex.team.funnybike.activity.LoginActivity;
import com.fenrimex.team.funnybike.activity.WeiShiMingActivity;
import com.fenrimex.team.funnybike.activity.YaJinActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.fenrimex.team.funnybike.HomeJobsTest.LAT;
import static com.fenrimex.team.funnybike.HomeJobsTest.LNG;
import static com.fenrimex.team.funnybike.HomeJobsTest.NO_DEPOSIT;
import static com.fenrimex.team.funnybike.HomeJobsTest.NO_NAME;
import static com.fenrimex.team.funnybike.HomeJobsTest.PWD;
import static com.fenrimex.team.funnybike.HomeJobsTest.answer;
import static com.fenrimex.team.funnybike.HomeJobsTest.api;
import static com.fenrimex.team.funnybike.HomeJobsTest.dialog;
import static com.fenrimex.team.funnybike.HomeJobsTest.home;
import static com.fenrimex.team.funnybike.HomeJobsTest.marker;
import static com.fenrimex.team.funnybike.HomeJobsTest.next;
import static com.fenrimex.team.funnybike.HomeJobsTest.popup;
import static com.fenrimex.team.funnybike.HomeJobsTest.ride;
import static com.fenrimex.team.funnybike.HomeJobsTest.tap;
import static com.fenrimex.team.funnybike.HomeJobsTest.trip;
import static com.fenrimex.team.funnybike.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The branches the home screen's jobs rest on: account and trip states, refused returns, no session. */
@RunWith(RobolectricTestRunner.class)
public class HomeBranchesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.placeDevice(LAT, LNG);
        // Every media file the player opens gets a 300 ms length and no preparation delay, so the
        // screen's sounds can play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void tripCheckAsksForDepositThenRealName() throws Exception {
        TestSupport.signIn(NO_DEPOSIT, PWD);
        HomeActivity home = home();
        Dialog prompt = dialog("暂未缴纳保证金");
        // Moves the device a minute later and gives the screen two more seconds to handle the fix;
        // the same deposit prompt must still be showing, not closed or replaced.
        HomeJobsTest.laterFix(30.2712, 120.1520);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("a later fix asks again", prompt.isShowing());
        answer("暂未缴纳保证金", "确     定");
        next(home, YaJinActivity.class);
        // Closes the first screen, so the second sign-in starts a new launcher screen whose own
        // trip check brings up the real-name prompt.
        TestSupport.closeAll();

        TestSupport.signIn(NO_NAME, PWD);
        HomeActivity verified = home();
        answer("暂未实名认证", "确     定");
        next(verified, WeiShiMingActivity.class);
    }

    @Test
    public void returnOutsideAreaForcedLeavesUnpaidOrder() throws Exception {
        ride();
        // Must follow ride(), which moves the device next to the bike; this point lies outside the
        // riding area, so the return is refused.
        TestSupport.placeDevice(30.2900, 120.1500);
        HomeActivity home = home();
        home.findViewById(R.id.huanche).performClick();
        answer("是否还车？", "确     定");
        PopupWindow progress = popup();
        // The refusal dialog also offers the unlock button, and the return's progress popup has to
        // be gone by the time it shows.
        assertTrue(TestSupport.visibleTexts(dialog("您不在骑行区域内").getWindow().getDecorView()).contains("开     锁"));
        assertFalse(progress.isShowing());

        answer("您不在骑行区域内", "继续还车");
        dialog("您有未支付的订单,是否支付");
        // Forcing the return still ends the ride but leaves the trip's order unpaid, which shows
        // as journal_status 1.
        assertEquals(1, trip().journal_status);
    }

    @Test
    public void returnWhileLockedForAStopOffersUnlock() throws Exception {
        ride();
        // Locks the running trip for a stop through the API before the screen opens, so the return
        // meets a bike that is temporarily locked.
        api().Lock(trip().journal_id + "", "1").execute();
        HomeActivity home = home();
        home.findViewById(R.id.huanche).performClick();
        answer("是否还车？", "确     定");
        PopupWindow progress = popup();
        dialog("临时锁车");
        assertFalse(progress.isShowing());
        answer("临时锁车", "开     锁");
        TestSupport.await("the unlock", () -> "开锁成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("骑行中", trip().car_status_name);
    }

    @Test
    public void signedOutEveryEntryAsksToLogIn() throws Exception {
        HomeActivity home = home();
        // With no session, the return button stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.huanche).getVisibility());
        // Each of these entries must open the login screen instead of doing its job; next()
        // removes each started intent, so every pass checks only its own click.
        for (int id : new int[]{R.id.sao, R.id.kefu, R.id.common_right}) {
            home.findViewById(id).performClick();
            next(home, LoginActivity.class);
        }
        // A bike's reserve button, once it reads as ready, also leads to login.
        View pop = tap(home, marker(home, "0&!&0"));
        TestSupport.await("the reserve button", () -> "预约用车".equals(text(pop, R.id.btn)));
        pop.findViewById(R.id.btn).performClick();
        next(home, LoginActivity.class);
    }
}
