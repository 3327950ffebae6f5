/*
 * Tests the points and account screens against the local server. The flows covered are the
 * wallet's points list with its paging, exchanging points, the message list and its detail page,
 * sharing, about us, the user guide, inviting friends, and the update-plugin classes. Most tests
 * sign USER in through signIn(), which returns the server, so the test can read userInfo and
 * recorded shares and check what the server changed. Screens are chained with open(), which clicks
 * a view and builds the activity that the click started. Two helpers cover multi-step parts:
 * exchangeRow() confirms an exchange dialog and returns the result screen's intent, and shareTo()
 * picks a platform in the share menu.
 */
package com.fenrimex.team.funnybike;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrimex.team.funnybike.activity.AboutUsActivity;
import com.fenrimex.team.funnybike.activity.DuihuanActivity;
import com.fenrimex.team.funnybike.activity.DuihuanResultActivity;
import com.fenrimex.team.funnybike.activity.InviteActivity;
import com.fenrimex.team.funnybike.activity.MessageActivity;
import com.fenrimex.team.funnybike.activity.MessageDetailsActivity;
import com.fenrimex.team.funnybike.activity.MineActivity;
import com.fenrimex.team.funnybike.activity.MyPackageActivity;
import com.fenrimex.team.funnybike.activity.MyScoreActivity;
import com.fenrimex.team.funnybike.activity.PingTaiActivity;
import com.fenrimex.team.funnybike.activity.UsexplainActivity;
import com.fenrimex.team.funnybike.activity.WebActivity;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.bean.Updata;
import com.fenrimex.team.funnybike.bean.UpdateDao;
import com.fenrimex.team.funnybike.update.ActivityStack;
import com.fenrimex.team.funnybike.update.CustomActivityReplaceCB;
import com.fenrimex.team.funnybike.update.CustomUpdateChecker;
import com.fenrimex.team.funnybike.update.CustomUpdateWorker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lzh.framework.updatepluginlib.model.CheckEntity;
import org.lzh.framework.updatepluginlib.model.Update;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import retrofit2.Response;
import server.BikeServer;

import static com.fenrimex.team.funnybike.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points and their exchange, messages, about us, the user guide and inviting friends. */
@RunWith(RobolectricTestRunner.class)
public class PointsMessagesTest {
    private static final String USER = "13800000071";

    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void walletOpensMyPoints() throws Exception {
        BikeServer server = signIn();
        MyPackageActivity wallet = Robolectric.buildActivity(MyPackageActivity.class).setup().get();
        MyScoreActivity score = open(wallet, R.id.linjifen, MyScoreActivity.class);
        TextView total = (TextView) score.findViewById(R.id.yue);
        RecyclerView rows = (RecyclerView) score.findViewById(R.id.recycleView);
        // The first page holds 10 rows; the total shows the server's points followed by "分".
        TestSupport.await("the first page", () -> rows.getAdapter().getItemCount() == 10);
        assertEquals(server.userInfo(USER).get("integral") + "分", total.getText().toString());
    }

    @Test
    public void loadingMorePointsEndsWithNoMoreData() throws Exception {
        signIn();
        MyScoreActivity score = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) score.findViewById(R.id.recycleView);
        BGARefreshLayout refresh = (BGARefreshLayout) score.findViewById(R.id.BGARefreshLayout);
        TestSupport.await("the first page", () -> rows.getAdapter().getItemCount() == 10);
        score.onBGARefreshLayoutBeginLoadingMore(refresh);
        TestSupport.await("the second page", () -> rows.getAdapter().getItemCount() > 10);
        int all = rows.getAdapter().getItemCount();
        // A third load finds nothing more, so it shows the end-of-list toast and leaves the row
        // count as it was.
        score.onBGARefreshLayoutBeginLoadingMore(refresh);
        TestSupport.await("the end of the list", () -> "已无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(all, rows.getAdapter().getItemCount());
    }

    @Test
    public void loadingMoreHoldsTheListAndAsksAgainForAFailedPage() throws Exception {
        signIn();
        MyScoreActivity score = TestSupport.open(MyScoreActivity.class, null);
        PingTaiActivity messages = TestSupport.open(PingTaiActivity.class, null);
        RecyclerView points = (RecyclerView) score.findViewById(R.id.recycleView);
        RecyclerView notices = (RecyclerView) messages.findViewById(R.id.recycleView);
        TestSupport.await("the first pages", () -> points.getAdapter().getItemCount() == 10
                && notices.getAdapter().getItemCount() == 2);
        BGARefreshLayout pages = (BGARefreshLayout) score.findViewById(R.id.BGARefreshLayout);
        // A load attempted while offline fails. The next load, back online, must keep the 10
        // loaded rows and fetch the missing page, which brings the list to 11.
        TestSupport.offline(true);
        TestSupport.loadMore(pages);
        TestSupport.offline(false);
        TestSupport.loadMore(pages);
        assertEquals(11, points.getAdapter().getItemCount());

        BGARefreshLayout messagePages = (BGARefreshLayout) messages.findViewById(R.id.BGARefreshLayout);
        // The message list already holds its 2 messages, so loading more must not add or drop any.
        TestSupport.loadMore(messagePages);
        assertEquals(2, notices.getAdapter().getItemCount());
    }

    @Test
    public void exchangePointsShowsSuccessAndClosesBackToWallet() throws Exception {
        BikeServer server = signIn();
        MyScoreActivity score = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
        DuihuanActivity exchange = open(score, R.id.chongzhi, DuihuanActivity.class);
        // The server stores points and balance as strings, so they are parsed before the
        // arithmetic.
        int points = Integer.parseInt((String) server.userInfo(USER).get("integral"));
        double balance = Double.parseDouble((String) server.userInfo(USER).get("balance"));

        // Row 0 trades 50 points for 1.00: on the server, points drop by 50 and the balance rises
        // by 1; for example 300 and 2.5 become 250 and 3.5.
        Intent result = exchangeRow(exchange, 0, "确认50积分兑换¥1.00?");
        assertEquals("1", result.getStringExtra("type"));
        assertEquals(String.valueOf(points - 50), server.userInfo(USER).get("integral"));
        assertEquals(balance + 1, Double.parseDouble((String) server.userInfo(USER).get("balance")), 0.001);

        DuihuanResultActivity done = Robolectric.buildActivity(DuihuanResultActivity.class, result).setup().get();
        assertEquals(View.VISIBLE, done.findViewById(R.id.layout_sucess).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.failed).getVisibility());
        // The success screen's button closes the exchange, points and result screens together.
        done.findViewById(R.id.look).performClick();
        assertTrue(exchange.isFinishing() && score.isFinishing() && done.isFinishing());
    }

    @Test
    public void tooFewPointsShowsTheServersMessage() throws Exception {
        BikeServer server = signIn();
        DuihuanActivity exchange = Robolectric.buildActivity(DuihuanActivity.class).setup().get();
        Object points = server.userInfo(USER).get("integral");

        // Row 1 asks for 200 points; the server refuses, its message is shown as a toast, and the
        // points stay as they were.
        Intent result = exchangeRow(exchange, 1, "确认200积分兑换¥5.00?");
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        assertEquals(points, server.userInfo(USER).get("integral"));
        DuihuanResultActivity failed = Robolectric.buildActivity(DuihuanResultActivity.class, result).setup().get();
        assertEquals(View.VISIBLE, failed.findViewById(R.id.failed).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.layout_sucess).getVisibility());
    }

    @Test
    public void messagesListRefreshesAndOpensAPageToShare() throws Exception {
        BikeServer server = signIn();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        MessageActivity centre = open(mine, R.id.right, MessageActivity.class);
        PingTaiActivity list = open(centre, R.id.pingtai, PingTaiActivity.class);
        assertEquals("平台消息", ((TextView) list.findViewById(R.id.title)).getText().toString());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycleView);
        TestSupport.await("the messages", () -> rows.getAdapter().getItemCount() == 2);
        // Opening the list marks the messages read, so the server's unread count becomes "0".
        assertEquals("0", server.userInfo(USER).get("msg_count"));

        BGARefreshLayout refresh = (BGARefreshLayout) list.findViewById(R.id.BGARefreshLayout);
        refresh.beginRefreshing();
        TestSupport.await("the refresh to end",
                () -> refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
        assertEquals(2, rows.getAdapter().getItemCount());

        // A manual measure and layout creates the row views, so the first row's text can be read
        // and the row clicked.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertTrue(TestSupport.visibleTexts(rows.getChildAt(0)).startsWith("夏季骑行提示"));
        rows.getChildAt(0).performClick();
        MessageDetailsActivity details = TestSupport.follow(list, MessageDetailsActivity.class);
        WebView web = (WebView) details.findViewById(R.id.webview);
        String page = "http://www.bikeshare.example/page/msg7102.html";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        String link = "http://www.bikeshare.example/page/notice.html";
        // A link tapped inside the page is handled by the client, which returns true, and is
        // loaded in the same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());

        details.findViewById(R.id.common_icon_right).performClick();
        Intent share = shareTo(details, "QQ");
        // The shared text is the message title, a line break, then the page address.
        assertEquals("夏季骑行提示\n" + page, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUsShowsVersionAndContacts() throws Exception {
        signIn();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        AboutUsActivity about = open(mine, R.id.guanyu, AboutUsActivity.class);
        TextView company = (TextView) about.findViewById(R.id.company);
        TestSupport.await("the config", () -> company.getText().length() > 0);
        // The five fields, joined with line breaks, must match the config in order: version, name,
        // phone, email and company.
        assertEquals("V1.0\n有趣单车\n0571-00000000\nservice@bikeshare.example\n有趣单车科技有限公司",
                text(about, R.id.version) + "\n" + text(about, R.id.wexin) + "\n" + text(about, R.id.mobile) + "\n"
                        + text(about, R.id.email) + "\n" + company.getText());
    }

    @Test
    public void userGuideOpensEachPage() throws Exception {
        signIn();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        UsexplainActivity guide = open(mine, R.id.zhinan, UsexplainActivity.class);
        ListView entries = (ListView) guide.findViewById(R.id.lv);
        TestSupport.await("the guide", () -> entries.getAdapter().getCount() == 2);
        assertEquals("如何用车", entries.getAdapter().getItem(0));
        assertEquals("如何还车", entries.getAdapter().getItem(1));
        // Clicks the second entry, which opens the web screen with that entry's title and its
        // page.
        entries.performItemClick(null, 1, 1);
        WebActivity web = TestSupport.follow(guide, WebActivity.class);
        assertEquals("如何还车", text(web, R.id.title));
        assertEquals("http://www.bikeshare.example/page/guide2.html",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void inviteSharesMyCodeAndReportsIt() throws Exception {
        BikeServer server = signIn();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        InviteActivity invite = open(mine, R.id.haoyou, InviteActivity.class);
        assertEquals("PT71YQ", text(invite, R.id.code));
        invite.findViewById(R.id.btn).performClick();
        Intent share = shareTo(invite, "QQ");
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("邀请码:PT71YQ"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The server records the share as platform "1" and the invite code; the await lets that
        // report arrive in the background.
        TestSupport.await("the share reported", () -> server.shares(USER).contains("1:PT71YQ"));
    }

    @Test
    public void updateClassesCheckTheServersVersion() throws Exception {
        // No user is signed in here; the version list comes straight from the API.
        TestSupport.server();
        List<Updata> versions = new ArrayList<>();
        ApiServiceSupport.getInstance().getUserAction().Version().enqueue(new WrapperCallback<UpdateDao>() {
            @Override
            public void onSuccess(UpdateDao value, Response response) {
                versions.addAll(value.getEntity());
            }

            @Override
            public void onFailed(String str) {
            }

            @Override
            public void onHttpFailed(String str) {
            }
        });
        TestSupport.await("the version", () -> !versions.isEmpty());
        Update newest = new Update();
        newest.setVersionCode(versions.get(0).versionCode);
        // The checker reports an update only when the offered version code is greater than the
        // server's newest: the same code gives false, the code plus one gives true.
        assertFalse(new CustomUpdateChecker().check(newest));
        newest.setVersionCode(versions.get(0).versionCode + 1);
        assertTrue(new CustomUpdateChecker().check(newest));
        // An anonymous subclass, so the protected check can be called on an empty CheckEntity.
        assertEquals("mock data", new CustomUpdateWorker() {
            String answer() throws Exception {
                return check(new CheckEntity());
            }
        }.answer());

        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(Activity.class).get();
        // After two activities are pulled onto the stack, replacing the first returns the second.
        ActivityStack.pull(first);
        ActivityStack.pull(second);
        assertSame(second, new CustomActivityReplaceCB().replace(first));
    }

    private static BikeServer signIn() throws Exception {
        TestSupport.signIn(USER, "123456");
        return TestSupport.server();
    }

    /** Clicks the view and builds the screen the click started. */
    private static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        // follow() builds the screen of the given class from the intent the click started.
        return TestSupport.follow(from, screen);
    }

    /** Exchanges the row's item, confirming the dialog that asks with the given text; the result screen's intent. */
    private static Intent exchangeRow(DuihuanActivity exchange, int row, String question) throws Exception {
        RecyclerView rows = (RecyclerView) exchange.findViewById(R.id.recycleView);
        TestSupport.await("the items", () -> rows.getAdapter().getItemCount() == 2);
        rows.measure(0, 0);
        // Laid out at 480×800 so both item rows exist as child views before one is clicked.
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(row).findViewById(R.id.duihuan).performClick();
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        // The confirmation is the latest dialog; its text must ask the expected exchange before
        // the confirm button is pressed.
        assertEquals(question, ((TextView) ask.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        ask.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent[] result = new Intent[1];
        // Polls until the screen starts an activity, taking it out of the queue, and requires it
        // to be the result screen.
        TestSupport.await("the result screen", () -> (result[0] = shadowOf(exchange).getNextStartedActivity()) != null);
        assertEquals(DuihuanResultActivity.class.getName(), result[0].getComponent().getClassName());
        return result[0];
    }

    /** Picks the platform in the share menu that is showing; the text the share stand-in hands to Android. */
    private static Intent shareTo(Activity activity, String platform) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The menu is the latest popup; the platform is found by its visible label.
        TestSupport.find(menu.getContentView(), platform).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share comes out as a chooser intent, and the share itself is the intent inside it.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
