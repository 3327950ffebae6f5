/*
 * Drives each customer-service form of the app under Robolectric and then checks what BikeServer
 * recorded for the seed rider through lastAppeal. Before each test, setUp gets a fresh server for
 * the new Robolectric application and then logs the rider in, in that order, so the login reaches
 * that server. Most tests open HomeActivity, tap one entry of its service popup and follow the
 * started form. The photo, pick and scan helpers then play the image picker and the camera. The
 * last tests build forms directly to check refusals and failed uploads, and tearDown waits for
 * pending calls and closes the screens TestSupport.open built.
 */
package com.fenrimex.team.funnybike;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;

import com.fenrimex.team.funnybike.activity.BrowerActivity;
import com.fenrimex.team.funnybike.activity.HomeActivity;
import com.fenrimex.team.funnybike.activity.IssueActivity;
import com.fenrimex.team.funnybike.activity.OpenFaluireActivity;
import com.fenrimex.team.funnybike.activity.OtherQuestionActivity;
import com.fenrimex.team.funnybike.activity.ScanCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.BikeServer;

import static com.fenrimex.team.funnybike.TestSupport.await;
import static com.fenrimex.team.funnybike.TestSupport.fetch;
import static com.fenrimex.team.funnybike.TestSupport.follow;
import static com.fenrimex.team.funnybike.TestSupport.showCode;
import static com.fenrimex.team.funnybike.TestSupport.signIn;
import static com.fenrimex.team.funnybike.TestSupport.startHome;
import static com.fenrimex.team.funnybike.TestSupport.tapService;
import static com.fenrimex.team.funnybike.TestSupport.text;
import static com.fenrimex.team.funnybike.TestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer-service reports, each from HomeActivity's service popup, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceReportTest {
    /** Seed user with deposit and real name, free to ride. */
    static final String S = "13800000092", PWD = "123456";
    /**
     * Every successful submit in these tests is expected to finish the form and leave this as the
     * latest toast.
     */
    static final String DONE = "问题提交成功,稍后我们会联系您";

    /**
     * Kept per test: TestSupport.server starts a new one whenever the Robolectric application
     * differs from the one it last served.
     */
    private BikeServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        signIn(S, PWD);
    }

    @After
    public void tearDown() throws Exception {
        // Waits until the app's OkHttp dispatcher has no running calls before closing screens, so
        // no late answer reaches a closed activity.
        TestSupport.closeAll();
    }

    /** A small PNG in the app's cache dir, as the picker would hand it back. */
    static String photo(String name, int color) throws Exception {
        // The two colours make each file's bytes differ, so the byte comparisons below can tell
        // which picked photo ended up in which uploaded slot.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the written bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Taps the add cell of the photo grid and answers the picker with these files. */
    static void pick(Activity screen, int grid, String... paths) throws Exception {
        GridView cells = screen.findViewById(grid);
        // The add cell is taken to be the grid's last child, so the grid must have laid out at
        // least that one cell first.
        await("the photo grid", () -> cells.getChildCount() > 0);
        cells.getChildAt(cells.getChildCount() - 1).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The form must have asked for content by ACTION_GET_CONTENT; the answer then carries the
        // paths as a string list under SELECTED_PHOTOS.
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(paths))));
    }

    /** Taps 扫码 and shows the camera the code. */
    static void scan(Activity screen, String code) throws Exception {
        screen.findViewById(R.id.sao).performClick();
        ScanCodeActivity scanner = follow(screen, ScanCodeActivity.class);
        // Feeds one camera preview frame holding the code as a QR image; the scanner is expected
        // to close itself after reading it.
        showCode(scanner, code);
        assertTrue(scanner.isFinishing());
    }

    @SuppressWarnings("unchecked")
    static List<String> images(Map<String, Object> appeal, String key) {
        return (List<String>) appeal.get(key);
    }

    @Test
    public void reportABikeFault() throws Exception {
        HomeActivity home = startHome();
        tapService(home, R.id.issue);
        IssueActivity issue = follow(home, IssueActivity.class);
        GridView faults = issue.findViewById(R.id.gridview_check);
        // The fault types fill in asynchronously; tapping before all six are present would hit
        // missing children.
        await("the fault types", () -> faults.getChildCount() == 6);
        faults.getChildAt(1).findViewById(R.id.checkbox).performClick();
        faults.getChildAt(3).findViewById(R.id.checkbox).performClick();
        // The asserted label ties zero-based position 3 to a specific fault type before it is used
        // for the fault_id check.
        assertEquals("轮胎漏气", ((CheckBox) faults.getChildAt(3).findViewById(R.id.checkbox)).getText().toString());
        scan(issue, "100003");
        assertEquals("100003", text(issue, R.id.ma));
        type(issue, R.id.etquestion, "刹车不灵,后轮也没气了");
        String front = photo("front.png", Color.RED), back = photo("back.png", Color.BLUE);
        pick(issue, R.id.gridview_img, front, back);
        issue.findViewById(R.id.submit).performClick();
        await("the report", issue::isFinishing);
        assertEquals(DONE, ShadowToast.getTextOfLatestToast());

        Map<String, Object> filed = server.lastAppeal(S);
        assertEquals("1", filed.get("type"));
        // Expects positions 1 and 3 to be sent as ids 2 and 4, each followed by a comma, giving
        // "2,4,".
        assertEquals("2,4,", filed.get("fault_id"));
        assertEquals("1", filed.get("c_type"));
        assertEquals("100003", filed.get("code"));
        assertEquals("刹车不灵,后轮也没气了", filed.get("content"));
        List<String> img = images(filed, "img");
        assertEquals(2, img.size());
        // The img list must keep pick order: index 0 holds the red front photo and index 1 the
        // blue back photo.
        assertArrayEquals(Files.readAllBytes(new File(front).toPath()), fetch(img.get(0)));
        assertArrayEquals(Files.readAllBytes(new File(back).toPath()), fetch(img.get(1)));
    }

    @Test
    public void askAQuestion() throws Exception {
        HomeActivity home = startHome();
        tapService(home, R.id.submit);
        OtherQuestionActivity question = follow(home, OtherQuestionActivity.class);
        type(question, R.id.q_title, "电子发票");
        type(question, R.id.etquestion, "骑行费用能开电子发票吗?");
        assertEquals("128字", text(question, R.id.last));
        String receipt = photo("receipt.png", Color.GREEN);
        pick(question, R.id.gridview_img, receipt);
        question.findViewById(R.id.submit).performClick();
        await("the question", question::isFinishing);
        assertEquals(DONE, ShadowToast.getTextOfLatestToast());

        Map<String, Object> filed = server.lastAppeal(S);
        assertEquals("6", filed.get("type"));
        assertEquals("电子发票", filed.get("title"));
        assertEquals("骑行费用能开电子发票吗?", filed.get("content"));
        // These match the point startHome passes to placeDevice, 30.2702 and 120.1505, sent as
        // strings.
        assertEquals("30.2702", filed.get("lat"));
        assertEquals("120.1505", filed.get("lng"));
        assertArrayEquals(Files.readAllBytes(new File(receipt).toPath()), fetch(images(filed, "img").get(0)));
    }

    @Test
    public void reportAnUnlockFailure() throws Exception {
        HomeActivity home = startHome();
        tapService(home, R.id.opensuo);
        OpenFaluireActivity report = follow(home, OpenFaluireActivity.class);
        type(report, R.id.ma, "100002");
        type(report, R.id.etquestion, "扫码后车锁没有打开");
        report.findViewById(R.id.submit).performClick();
        await("the report", report::isFinishing);
        assertEquals(DONE, ShadowToast.getTextOfLatestToast());

        Map<String, Object> filed = server.lastAppeal(S);
        assertEquals("3", filed.get("type"));
        assertEquals("2", filed.get("c_type"));
        assertEquals("100002", filed.get("code"));
        assertEquals("扫码后车锁没有打开", filed.get("content"));
    }

    @Test
    public void reportAProblemAtReturn() throws Exception {
        // Starting a trip for the signed-in session before HomeActivity opens makes its trip check
        // answer ONTRIP, the state this form belongs to.
        TestSupport.call("car/scan", "code", "100005");
        HomeActivity home = startHome();
        assertEquals(HomeActivity.ONTRIP, home.carStatus);
        tapService(home, R.id.brower);
        BrowerActivity report = follow(home, BrowerActivity.class);
        // The form fills its address itself, and the exact same text must reach the server
        // unchanged.
        String address = text(report, R.id.ma);
        assertFalse(address.isEmpty());
        type(report, R.id.etquestion, "停车点已满,车停在路边");
        pick(report, R.id.gridview_img, photo("fault.png", Color.RED));
        pick(report, R.id.gridview_list, photo("parked.png", Color.BLUE));
        report.findViewById(R.id.submit).performClick();
        await("the report", report::isFinishing);
        assertEquals(DONE, ShadowToast.getTextOfLatestToast());

        Map<String, Object> filed = server.lastAppeal(S);
        assertEquals("4", filed.get("type"));
        assertEquals(home.journal_id, filed.get("relation_id"));
        assertEquals(address, filed.get("address"));
        assertEquals("停车点已满,车停在路边", filed.get("content"));
        for (String kind : new String[]{"attach_img", "img"}) {
            List<String> shots = images(filed, kind);
            assertEquals(1, shots.size());
            byte[] jpeg = fetch(shots.get(0));
            // Both PNG inputs must arrive as JPEG, checked by the FF D8 start-of-image marker, so
            // the return form re-encodes what it uploads.
            assertTrue(kind, jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        }
    }

    @Test
    public void aReportWhosePostFailedSendsOnlyTheNextSubmitsPhotos() throws Exception {
        TestSupport.call("car/scan", "code", "100005");
        HomeActivity home = startHome();
        tapService(home, R.id.brower);
        BrowerActivity report = follow(home, BrowerActivity.class);
        type(report, R.id.etquestion, "停车点已满,车停在路边");
        pick(report, R.id.gridview_img, photo("fault.png", Color.RED));
        pick(report, R.id.gridview_list, photo("parked.png", Color.BLUE));
        report.findViewById(R.id.submit).performClick();
        // The app's tasks run one at a time until the uploads start; the post that follows them waits on the main
        // looper, so cutting the network once the last upload is in fails the post alone.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs the main looper one task at a time, up to 750 rounds of about 20 ms, until the app
        // logs under path_list; idling it fully would let the post run too.
        for (int i = 0; i < 750 && ShadowLog.getLogsForTag("path_list").isEmpty(); i++) {
            if (main.isIdle()) {
                Thread.sleep(20);
            } else {
                main.runOneTask();
            }
        }
        // Only sleeps here, without running the looper, until the upload-success log appears; the
        // post stays queued meanwhile.
        for (int i = 0; i < 750 && ShadowLog.getLogsForTag("成功1").isEmpty(); i++) {
            Thread.sleep(20);
        }
        // offline points the proxy port at 1 and evicts pooled connections, so the queued post
        // fails while the uploads already went through.
        TestSupport.offline(true);
        await("the failed post", () -> "未知错误".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.offline(false);
        // The failed post must have filed nothing.
        assertNull(server.lastAppeal(S));

        report.findViewById(R.id.submit).performClick();
        await("the report", report::isFinishing);
        Map<String, Object> filed = server.lastAppeal(S);
        // After a second submit, each list holds exactly one image, so the photos uploaded by the
        // failed attempt are not sent again.
        assertEquals(1, images(filed, "attach_img").size());
        assertEquals(1, images(filed, "img").size());
    }

    @Test
    public void emptyFieldsAreRefusedWithTheFormsMessages() throws Exception {
        // Built directly rather than through open(), so closeAll does not close these forms.
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class).setup().get();
        assertRefused(issue, "请输入车辆编码");
        type(issue, R.id.ma, "100003");
        assertRefused(issue, "请输入备注内容");

        OpenFaluireActivity unlock = Robolectric.buildActivity(OpenFaluireActivity.class).setup().get();
        assertRefused(unlock, "请输入车辆编码");
        type(unlock, R.id.ma, "100003");
        assertRefused(unlock, "请输入备注内容");

        OtherQuestionActivity question = Robolectric.buildActivity(OtherQuestionActivity.class).setup().get();
        assertRefused(question, "请输入标题");
        type(question, R.id.q_title, "发票");
        assertRefused(question, "请输入内容");

        Intent trip = new Intent(RuntimeEnvironment.getApplication(), BrowerActivity.class).putExtra("id", "1");
        // With a trip id but no details extra, the address stays empty and is the first refusal;
        // adding details fills it.
        assertRefused(Robolectric.buildActivity(BrowerActivity.class, trip).setup().get(), "请输入地址");
        BrowerActivity ret = Robolectric.buildActivity(BrowerActivity.class, trip.putExtra("details", "湖滨路1号")).setup().get();
        assertRefused(ret, "请输入备注内容");
        type(ret, R.id.etquestion, "车停在路边");
        // The two photo grids are checked in turn: fault photo first, then placement photo.
        assertRefused(ret, "请选择车辆故障图片");
        pick(ret, R.id.gridview_img, photo("fault.png", Color.RED));
        assertRefused(ret, "请选择车辆放置图片");
        // None of the refusals may reach the server.
        assertNull(server.lastAppeal(S));
    }

    private static void assertRefused(Activity form, String message) {
        // Clears earlier toasts so a message left from a previous call cannot satisfy the check.
        ShadowToast.reset();
        form.findViewById(R.id.submit).performClick();
        // Runs the queued click work so the refusal toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aFailedUploadFilesNothing() throws Exception {
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class).setup().get();
        // The form is filled only after its six fault types are present, as in reportABikeFault.
        await("the fault types", () -> ((GridView) issue.findViewById(R.id.gridview_check)).getChildCount() == 6);
        type(issue, R.id.ma, "100003");
        type(issue, R.id.etquestion, "车铃坏了");
        pick(issue, R.id.gridview_img, photo("bell.png", Color.RED));
        // With the server stopped, the photo upload fails before any report can be posted.
        server.stop();
        issue.findViewById(R.id.submit).performClick();
        await("the failure", () -> "上传oss服务器失败".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog shown for the submit must be dismissed again on failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(issue.isFinishing());
        assertNull(server.lastAppeal(S));
    }
}
