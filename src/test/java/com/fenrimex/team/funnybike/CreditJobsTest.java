/*
 * Exercises the credit screens: the score, all records, negative records, appeals and question
 * progress. Each screen is reached either by tapping through HomeActivity and MineActivity with
 * follow(), or by building it directly. Appeals and questions are posted through call() after
 * signing in and before a screen opens, so they show on its first load. The paging tests drive
 * BGARefreshLayout load-more and switch offline mode on and off to check how pages are fetched
 * after a failure and at the last page. After each test, tearDown hands cleanup to
 * TestSupport.closeAll.
 */
package com.fenrimex.team.funnybike;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.fenrimex.team.funnybike.activity.HomeActivity;
import com.fenrimex.team.funnybike.activity.JinDuActivity;
import com.fenrimex.team.funnybike.activity.JinduDetailsActivity;
import com.fenrimex.team.funnybike.activity.MineActivity;
import com.fenrimex.team.funnybike.activity.NagetiveActivity;
import com.fenrimex.team.funnybike.activity.ShenSuListActivity;
import com.fenrimex.team.funnybike.activity.WebActivity;
import com.fenrimex.team.funnybike.activity.XinYongActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static com.fenrimex.team.funnybike.TestSupport.await;
import static com.fenrimex.team.funnybike.TestSupport.call;
import static com.fenrimex.team.funnybike.TestSupport.follow;
import static com.fenrimex.team.funnybike.TestSupport.signIn;
import static com.fenrimex.team.funnybike.TestSupport.text;
import static com.fenrimex.team.funnybike.TestSupport.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The credit and appeal-progress jobs, each from where the app starts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreditJobsTest {
    /** Seed user with twelve credit records, three of them negative (the newest: 违规停车 -5 on 2024-07-12). */
    static final String C = "13800000091", PWD = "123456";

    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
    }

    /**
     * Both helpers rely on every list screen here using the same recycleView id; count reads the
     * adapter's item count, not the laid-out children.
     */
    static RecyclerView rows(Activity a) {
        return a.findViewById(R.id.recycleView);
    }

    static int count(Activity a) {
        return rows(a).getAdapter().getItemCount();
    }

    /** The rider asks the service this many questions, 问题1 first. */
    static void askQuestions(int questions) throws Exception {
        // Questions are posted from 1 up, and lists show the newest first, so 问题1 ends up as the
        // last row.
        for (int i = 1; i <= questions; i++) {
            // Type 6 appeals carry a title and show in the progress list; the type 3 appeals
            // posted by other tests appear in the appeals list and are kept out of progress.
            call("user/appeal", "type", "6", "title", "问题" + i, "content", "内容" + i);
        }
    }

    @Test
    public void creditScoreRecordsAndRules() throws Exception {
        signIn(C, PWD);
        HomeActivity home = TestSupport.startHome();
        home.findViewById(R.id.common_back).performClick();
        MineActivity mine = follow(home, MineActivity.class);
        // The account screen must show a score of 90 before the credit screen is opened.
        await("my account", () -> text(mine, R.id.xinyong).equals("信用度 90>"));
        mine.findViewById(R.id.xinyong).performClick();
        XinYongActivity credit = follow(mine, XinYongActivity.class);
        // The first page holds ten of the user's twelve records.
        await("the first page of records", () -> count(credit) == 10);
        assertEquals("90", text(credit, R.id.score));
        // The evaluation time is expected to be today's date, so the expected text is built from
        // the current date.
        assertEquals("评估时间:" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(credit, R.id.time));
        String shown = visibleTexts(rows(credit));
        // Rows are newest first, and the first one is the newest negative record.
        assertTrue(shown, shown.startsWith("信用扣分\n2024-07-12 08:00:00\n-5\n"));

        credit.findViewById(R.id.guize).performClick();
        WebActivity rules = follow(credit, WebActivity.class);
        assertEquals("规则解读", text(rules, R.id.title));
        assertEquals("http://www.bikeshare.example/page/credit.html",
                shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void negativeRecordsAndMyAppeals() throws Exception {
        signIn(C, PWD);
        // The appeal is posted before MineActivity is built, so the appeals list includes it on
        // its first load.
        call("user/appeal", "type", "3", "content", "扫码后车锁没有打开", "c_type", "2", "code", "100001");
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.xinyong).performClick();
        XinYongActivity credit = follow(mine, XinYongActivity.class);
        credit.findViewById(R.id.fumian).performClick();
        NagetiveActivity negative = follow(credit, NagetiveActivity.class);
        // All three negative records fit on one page, newest first.
        await("the negative records", () -> count(negative) == 3);
        String shown = visibleTexts(rows(negative));
        assertTrue(shown, shown.startsWith("违规停车\n2024-07-12 08:00:00\n-5\n未锁车\n2024-07-06 08:00:00\n-5\n"));

        negative.findViewById(R.id.right).performClick();
        ShenSuListActivity appeals = follow(negative, ShenSuListActivity.class);
        await("my appeals", () -> count(appeals) == 1);
        // The regex strips the trailing timestamp line, which is set when the appeal is posted; a
        // type 3 appeal with c_type 2 is shown with the title 开锁失败.
        assertEquals("开锁失败\n处理中\n扫码后车锁没有打开\n", visibleTexts(rows(appeals)).replaceAll("\\d{4}-.*\n$", ""));
        // Clicking the first laid-out child opens the detail screen for that appeal.
        rows(appeals).getChildAt(0).performClick();
        JinduDetailsActivity detail = follow(appeals, JinduDetailsActivity.class);
        await("the appeal", () -> text(detail, R.id.title1).equals("开锁失败"));
        assertEquals("扫码后车锁没有打开", text(detail, R.id.content1));
    }

    @Test
    public void appealProgressFromTheServicePopup() throws Exception {
        signIn(C, PWD);
        call("user/appeal", "type", "6", "title", "发票怎么开", "content", "骑行费用的发票如何申请?");
        call("user/appeal", "type", "3", "content", "车锁打不开", "c_type", "2", "code", "100001");
        HomeActivity home = TestSupport.startHome();
        TestSupport.tapService(home, R.id.jindu);
        JinDuActivity progress = follow(home, JinDuActivity.class);
        // Only the type 6 question is listed; the type 3 appeal posted alongside it is left out,
        // so the count is one.
        await("my questions", () -> count(progress) == 1);
        String row = visibleTexts(rows(progress));
        assertTrue(row, row.startsWith("发票怎么开\n处理中\n骑行费用的发票如何申请?\n"));
        rows(progress).getChildAt(0).performClick();
        JinduDetailsActivity detail = follow(progress, JinduDetailsActivity.class);
        await("the question", () -> text(detail, R.id.title1).equals("发票怎么开"));
        assertEquals("骑行费用的发票如何申请?", text(detail, R.id.content1));
        // The row's last line must equal the detail screen's time, which ties the row and the
        // detail to the same record.
        assertTrue(row, row.endsWith(text(detail, R.id.time1) + "\n"));
    }

    @Test
    public void loadingMoreStopsAtTheLastPage() throws Exception {
        signIn(C, PWD);
        XinYongActivity credit = Robolectric.buildActivity(XinYongActivity.class).setup().get();
        BGARefreshLayout creditPages = credit.findViewById(R.id.BGARefreshLayout);
        await("the first page of records", () -> count(credit) == 10);
        creditPages.beginLoadingMore();
        // The second page brings the last two records: 10 + 2 = 12.
        await("the second page", () -> count(credit) == 12);
        // The main looper is advanced 300 ms so the finished load settles; the next load-more must
        // leave the count at 12 because there is no third page.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        TestSupport.loadMore(creditPages);
        assertEquals(12, count(credit));

        askQuestions(11);
        // This appeal must stay out of progress, so 11 questions give pages of 10 and 1.
        call("user/appeal", "type", "3", "content", "车锁打不开", "c_type", "2", "code", "100001");
        JinDuActivity progress = Robolectric.buildActivity(JinDuActivity.class).setup().get();
        BGARefreshLayout questionPages = progress.findViewById(R.id.BGARefreshLayout);
        await("the first page of questions", () -> count(progress) == 10);
        questionPages.beginLoadingMore();
        await("the eleventh question", () -> count(progress) == 11);
        // Scrolling to index 10 lays out the last row so that visibleTexts can see it.
        rows(progress).scrollToPosition(10);
        await("the last row", () -> visibleTexts(rows(progress)).contains("问题1\n"));
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        signIn(C, PWD);
        askQuestions(11);
        XinYongActivity credit = TestSupport.open(XinYongActivity.class, null);
        JinDuActivity progress = TestSupport.open(JinDuActivity.class, null);
        await("the first pages", () -> count(credit) == 10 && count(progress) == 10);
        // For each list, a load-more fails while offline, and the next one online must fetch that
        // same second page. Credit ends at 10 + 2 = 12 and progress at 10 + 1 = 11; a skipped page
        // would leave both at 10.
        for (Activity list : new Activity[]{credit, progress}) {
            BGARefreshLayout pages = list.findViewById(R.id.BGARefreshLayout);
            TestSupport.offline(true);
            TestSupport.loadMore(pages);
            TestSupport.offline(false);
            TestSupport.loadMore(pages);
        }
        assertEquals(12, count(credit));
        assertEquals(11, count(progress));
    }

    @Test
    public void aLoadMoreAfterAFailedFirstPageShowsItsPage() throws Exception {
        signIn(C, PWD);
        askQuestions(11);
        TestSupport.offline(true);
        JinDuActivity progress = TestSupport.open(JinDuActivity.class, null);
        // The first load fails while offline and shows this toast, leaving the list empty.
        await("the failed first page", () -> "未知错误".equals(TestSupport.toast()));
        TestSupport.offline(false);
        ((BGARefreshLayout) progress.findViewById(R.id.BGARefreshLayout)).beginLoadingMore();
        await("the second page", () -> count(progress) == 1);
    }

    @Test
    public void aLoadMoreStartsNoOtherUntilItEnds() throws Exception {
        signIn(C, PWD);
        call("user/appeal", "type", "3", "content", "扫码后车锁没有打开", "c_type", "2", "code", "100001");
        NagetiveActivity negative = TestSupport.open(NagetiveActivity.class, null);
        ShenSuListActivity appeals = TestSupport.open(ShenSuListActivity.class, null);
        await("the first pages", () -> count(negative) == 3 && count(appeals) == 1);
        // Both lists fit on one page (3 rows and 1 row), so a load-more must neither add nor
        // repeat rows.
        for (Activity list : new Activity[]{negative, appeals}) {
            BGARefreshLayout pages = list.findViewById(R.id.BGARefreshLayout);
            TestSupport.loadMore(pages);
        }
        assertEquals(3, count(negative));
        assertEquals(1, count(appeals));
    }

    @Test
    public void noNegativeRecordsShowsThePlaceholder() throws Exception {
        // This account has no negative records, so the placeholder must appear with some text and
        // the list must stay empty.
        signIn("13800000002", PWD);
        NagetiveActivity negative = Robolectric.buildActivity(NagetiveActivity.class).setup().get();
        View none = negative.findViewById(R.id.wufumian);
        await("the placeholder", () -> none.getVisibility() == View.VISIBLE);
        assertFalse(visibleTexts(none).isEmpty());
        assertEquals(0, count(negative));
    }
}
