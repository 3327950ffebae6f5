/*
 * Drives the account screens under Robolectric against a BikeServer from TestSupport, starting
 * each flow from the screen that opens it and checking both the UI and the user record the server
 * holds. setUp fetches the server and the default SharedPreferences, where the app keeps token,
 * login, pwd and is_login. The helpers click views, wait for toasts and answer the photo picker,
 * and each step idles the main looper so that posted work runs before the next assertion. The
 * first tests follow whole jobs, and the later ones check input validation, the SMS countdown and
 * session expiry.
 */
package com.fenrimex.team.funnybike;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrimex.team.funnybike.activity.ChangeMobileActivity;
import com.fenrimex.team.funnybike.activity.ChangePwdActivity;
import com.fenrimex.team.funnybike.activity.ForgetPasswordActivity;
import com.fenrimex.team.funnybike.activity.HomeActivity;
import com.fenrimex.team.funnybike.activity.LoginActivity;
import com.fenrimex.team.funnybike.activity.MineActivity;
import com.fenrimex.team.funnybike.activity.MyInfoActivity;
import com.fenrimex.team.funnybike.activity.WeiShiMingActivity;
import com.fenrimex.team.funnybike.activity.YiShiMingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import server.BikeServer;

import static com.fenrimex.team.funnybike.TestSupport.await;
import static com.fenrimex.team.funnybike.TestSupport.fetch;
import static com.fenrimex.team.funnybike.TestSupport.follow;
import static com.fenrimex.team.funnybike.TestSupport.open;
import static com.fenrimex.team.funnybike.TestSupport.text;
import static com.fenrimex.team.funnybike.TestSupport.toast;
import static com.fenrimex.team.funnybike.TestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each from where the app starts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /** Seed users: A verified with deposit, S deposit only, P and F plain, I a profile; NEW is not registered. */
    static final String A = "13800000061", S = "13800000062", P = "13800000063", F = "13800000064", I = "13800000065",
            NEW = "13800000069", PWD = "123456";
    /** A 1x1 PNG, the picture the tests pick. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP438AAAAQBAYDFKhhdAAAAAElFTkSuQmCC";

    private BikeServer server;
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // The assertions read the keys the app writes here: token, login, pwd and is_login.
        sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, whether it passed or failed.
        TestSupport.closeAll();
    }

    /** Back on a screen: it resumes. */
    private void back(Activity a) {
        // Only controllers listed in TestSupport.OPENED are found, and any other screen is left
        // alone. Pausing and then resuming replays what the activity does when the user comes back
        // to it.
        for (ActivityController<?> c : TestSupport.OPENED) {
            if (c.get() == a) c.pause().resume();
        }
        // Runs what onResume posted before the caller asserts.
        idle();
    }

    private HomeActivity home() {
        // Placed before the home screen is created, so it has a location from its first start.
        TestSupport.placeDevice(30.2702, 120.1505);
        return open(HomeActivity.class, null);
    }

    /** Signed in, from the home screen's title bar to "Mine", loaded. */
    private MineActivity mine(String mobile) throws Exception {
        TestSupport.signIn(mobile, PWD);
        HomeActivity home = home();
        // The title bar's back button opens Login when signed out and Mine when signed in, as the
        // first test shows.
        click(home, R.id.common_back);
        MineActivity mine = follow(home, MineActivity.class);
        // Mine fills in the mobile only after its user-info answer, so the helper waits for that
        // text.
        await("Mine", () -> text(mine, R.id.mobile).length() > 0);
        return mine;
    }

    static void idle() {
        // Runs every main-looper task that is due now. Delayed tasks wait for idleFor, as in the
        // countdown test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Clicks and waits for the toast. */
    static void says(Activity a, int button, String message) throws Exception {
        // Cleared first so that an earlier toast with the same text cannot satisfy the wait.
        ShadowToast.reset();
        click(a, button);
        await("\"" + message + "\"", () -> message.equals(toast()));
    }

    /** Answers the photo picker the screen opened with a picture file. */
    static byte[] pick(Activity a, String name) throws Exception {
        // The picture is written to the activity's cache dir so the picker's answer points at a
        // real file the screen can upload.
        byte[] png = Base64.decode(PNG, Base64.DEFAULT);
        File file = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        // Answers the most recent startActivityForResult with RESULT_OK and the path list under
        // SELECTED_PHOTOS. It must follow the click that opened the picker, or there is no started
        // intent to answer. It returns the bytes so callers can compare them with what the server
        // stored.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        return png;
    }

    static boolean shows(ImageView view, int mipmap) {
        // Two drawables loaded from the same resource share a constant state, which is how this
        // tells which mipmap an ImageView shows.
        return view.getDrawable().getConstantState()
                .equals(view.getResources().getDrawable(mipmap).getConstantState());
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void logInFromTheHomeScreen() throws Exception {
        HomeActivity home = home();
        click(home, R.id.common_back);
        LoginActivity login = follow(home, LoginActivity.class);
        // An empty form is rejected with a toast, and a wrong password is rejected by the server;
        // in neither case is the session marked signed in.
        says(login, R.id.btn, "用户名和密码不得为空");
        type(login, R.id.mobile, A, R.id.pwd, "654321");
        says(login, R.id.btn, "手机号或密码错误");
        assertFalse(sp.getBoolean("is_login", false));

        type(login, R.id.pwd, PWD);
        click(login, R.id.btn);
        await("login", login::isFinishing);
        // After success, the stored token matches the server's token for A, and the mobile and
        // password are stored too.
        assertEquals(server.userInfo(A).get("token"), sp.getString("token", ""));
        assertEquals(A, sp.getString("login", ""));
        assertEquals(PWD, sp.getString("pwd", ""));
        assertTrue(sp.getBoolean("is_login", false));
        // the home screen knows the user now: its title bar opens "Mine"
        click(home, R.id.common_back);
        MineActivity mine = follow(home, MineActivity.class);
        // The masked number keeps the first three and last four digits: 13800000061 shows
        // "138****0061".
        await("Mine", () -> text(mine, R.id.mobile).equals("138****0061"));
    }

    @Test
    public void registerWithSmsCodeAndInviter() throws Exception {
        HomeActivity home = home();
        click(home, R.id.common_back);
        LoginActivity login = follow(home, LoginActivity.class);
        click(login, R.id.register);
        // Register switches the same LoginActivity into register mode, with the title 注册, rather
        // than opening a new screen.
        assertEquals("注册", text(login, R.id.title));
        type(login, R.id.mobile, NEW);
        says(login, R.id.btn_code, "发送成功，请注意查收短信");
        // server.lastCode returns the code the server issued for that number, so the test types
        // the real code.
        type(login, R.id.code, server.lastCode(NEW), R.id.pwd, "abc123", R.id.master_id, "AC61ZL");
        click(login, R.id.btn);
        await("registered", login::isFinishing);
        Map<String, Object> user = server.userInfo(NEW);
        // The inviter code typed into master_id is stored on the new user as invite_code.
        assertEquals("AC61ZL", user.get("invite_code"));
        assertEquals(user.get("token"), sp.getString("token", ""));
        assertTrue(sp.getBoolean("is_login", false));
    }

    @Test
    public void forgotPasswordThenLogIn() throws Exception {
        HomeActivity home = home();
        click(home, R.id.common_back);
        LoginActivity login = follow(home, LoginActivity.class);
        click(login, R.id.forget);
        ForgetPasswordActivity forget = follow(login, ForgetPasswordActivity.class);
        type(forget, R.id.mobile, F);
        says(forget, R.id.btn_code, "发送成功，请注意查收短信");
        type(forget, R.id.code, server.lastCode(F), R.id.pwd, "new456", R.id.new_pwd, "new456");
        click(forget, R.id.btn_sure);
        await("reset", forget::isFinishing);

        // Back on the login screen, the mobile and new password from the reset screen are filled
        // in, so logging in needs no typing.
        back(login);
        assertEquals(F, text(login, R.id.mobile));
        assertEquals("new456", text(login, R.id.pwd));
        click(login, R.id.btn);
        await("login", () -> sp.getBoolean("is_login", false));
        assertEquals(server.userInfo(F).get("token"), sp.getString("token", ""));
    }

    @Test
    public void changePasswordThenMobileAndLogInAgain() throws Exception {
        MineActivity mine = mine(P);
        click(mine, R.id.civ);
        MyInfoActivity info = follow(mine, MyInfoActivity.class);
        click(info, R.id.lin_pwd);
        ChangePwdActivity pwd = follow(info, ChangePwdActivity.class);
        type(pwd, R.id.old_pwd, PWD, R.id.pwd, "234567", R.id.new_pwd, "234567");
        says(pwd, R.id.btn_sure, "修改成功");
        assertTrue(pwd.isFinishing());
        // The stored pwd follows the change, so an automatic login would use the new password.
        assertEquals("234567", sp.getString("pwd", ""));

        click(info, R.id.lin_mobile);
        ChangeMobileActivity change = follow(info, ChangeMobileActivity.class);
        assertEquals("您当前的手机号码:" + P, text(change, R.id.mobile1));
        type(change, R.id.new_pwd, "13800000068");
        says(change, R.id.btn_code, "发送成功，请注意查收短信");
        type(change, R.id.code, server.lastCode("13800000068"), R.id.pwd, "234567");
        says(change, R.id.btn, "修改手机号成功，请重新登录");
        // Changing the number removes the record under the old number, ends the local session and
        // finishes all three screens.
        assertNull(server.userInfo(P));
        assertFalse(sp.getBoolean("is_login", false));
        assertTrue(change.isFinishing() && info.isFinishing() && mine.isFinishing());

        // No password is typed before the click, yet the login succeeds with the new number's
        // token.
        LoginActivity login = follow(change, LoginActivity.class);
        assertEquals("13800000068", text(login, R.id.mobile));
        click(login, R.id.btn);
        await("login", () -> sp.getBoolean("is_login", false));
        assertEquals(server.userInfo("13800000068").get("token"), sp.getString("token", ""));
    }

    @Test
    public void mineShowsTheAccountAndClearsTheCache() throws Exception {
        MineActivity mine = mine(A);
        assertEquals("138****0061", text(mine, R.id.mobile));
        // Credit shows as "信用度 95>" and the wallet as "50.00元". A has passed every verification
        // step, so all three step icons show yiyanzheng.
        assertEquals("信用度 95>", text(mine, R.id.xinyong));
        assertEquals("50.00元", text(mine, R.id.qianbao));
        for (int step : new int[]{R.id.yangzheng2, R.id.yangzheng3, R.id.yangzheng4}) {
            assertTrue(shows((ImageView) mine.findViewById(step), R.mipmap.yiyanzheng));
        }
        says(mine, R.id.qchc, "清除成功");

        // screens left before their user info arrives take the late answer without harm
        synchronized (server) {
            for (Class<? extends Activity> screen : Arrays.asList(MineActivity.class, MyInfoActivity.class, YiShiMingActivity.class)) {
                Robolectric.buildActivity(screen).setup().pause().stop().destroy();
            }
        }
        // Lets the held calls finish and delivers their answers on the main thread. The test
        // passes if nothing throws.
        TestSupport.settleCalls();
        idle();
    }

    @Test
    public void profileShowsChangesAndLogsOut() throws Exception {
        MineActivity mine = mine(I);
        // Index 0 is the home screen, because mine() opened it first.
        HomeActivity home = (HomeActivity) TestSupport.OPENED.get(0).get();
        click(mine, R.id.mobile);
        MyInfoActivity info = follow(mine, MyInfoActivity.class);
        await("profile", () -> text(info, R.id.name).equals("账户乙"));
        assertEquals("138****0065", text(info, R.id.mobile));
        assertEquals("未认证", text(info, R.id.shiming));
        click(info, R.id.lin_shiming);
        // An unverified user's real-name row starts the form. The test checks only the started
        // intent's class, without opening that screen.
        assertEquals(WeiShiMingActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        click(info, R.id.lin_name);
        // The nickname prompt is the latest dialog, and edit finds its text field by walking the
        // decor view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        edit(dialog.getWindow().getDecorView()).setText("新昵称");
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        await("new name", () -> text(info, R.id.name).equals("新昵称"));
        assertEquals("新昵称", server.userInfo(I).get("name"));

        click(info, R.id.lin_img);
        byte[] png = pick(info, "avatar.png");
        // The upload is done once user_img is no longer empty. fetch then downloads it so the
        // stored bytes can be compared with the picked file.
        await("avatar", () -> !server.userInfo(I).get("user_img").equals(""));
        assertArrayEquals(png, fetch((String) server.userInfo(I).get("user_img")));

        click(info, R.id.btn_logout);
        await("logged out", info::isFinishing);
        // Logout clears the server token and the local token and is_login, but keeps login so the
        // next login screen can be filled in. Mine and Home finish, and Login is started from
        // Home.
        assertEquals("", server.userInfo(I).get("token"));
        assertFalse(sp.getBoolean("is_login", false));
        assertFalse(sp.contains("token"));
        assertEquals(I, sp.getString("login", ""));
        assertTrue(mine.isFinishing() && home.isFinishing());
        follow(home, LoginActivity.class);
    }

    static EditText edit(View view) {
        // Depth-first in child order, returning the first EditText found, or null if there is
        // none.
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void realNameVerificationThenTheReadOnlyView() throws Exception {
        MineActivity mine = mine(S);
        // Before verification, step three shows daiyanzheng.
        assertTrue(shows((ImageView) mine.findViewById(R.id.yangzheng3), R.mipmap.daiyanzheng));
        click(mine, R.id.layout_jindu);
        WeiShiMingActivity form = follow(mine, WeiShiMingActivity.class);
        // Each photo button opens its own picker, and each is answered right after its click.
        click(form, R.id.idzheng);
        byte[] frontPng = pick(form, "front.png");
        click(form, R.id.idfan);
        byte[] backPng = pick(form, "back.png");
        type(form, R.id.name, "孙七", R.id.id, "330102199505051234");
        says(form, R.id.btn_logout, "提交成功");
        assertTrue(form.isFinishing());
        Map<String, Object> user = server.userInfo(S);
        assertEquals("孙七", user.get("realname"));
        assertArrayEquals(frontPng, fetch((String) user.get("id_positive_img")));
        assertArrayEquals(backPng, fetch((String) user.get("id_reverse_img")));
        // Mine reloads by itself after the form finishes, so the third step's icon turns to
        // yiyanzheng without a tap.
        await("Mine reloaded", () -> shows((ImageView) mine.findViewById(R.id.yangzheng3), R.mipmap.yiyanzheng));

        click(mine, R.id.civ);
        MyInfoActivity info = follow(mine, MyInfoActivity.class);
        await("verified", () -> text(info, R.id.shiming).equals("已认证"));
        click(info, R.id.lin_shiming);
        YiShiMingActivity view = follow(info, YiShiMingActivity.class);
        await("real name", () -> text(view, R.id.name).equals("孙七"));
        assertEquals("330102199505051234", text(view, R.id.id));
        ImageView front = view.findViewById(R.id.ivz), back = view.findViewById(R.id.ivf);
        // The photos load after the text, so the test waits for both to replace the empty_photo
        // placeholder.
        await("the photos", () -> front.getDrawable() != null && back.getDrawable() != null
                && !shows(front, R.mipmap.empty_photo) && !shows(back, R.mipmap.empty_photo));
        for (int photo : new int[]{R.id.ivz, R.id.ivf}) {
            ShadowToast.reset();
            // A tap on each photo opens a full-screen viewer dialog and shows no toast.
            click(view, photo);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNull(toast());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    // ------------------------------------------------------------------ the rules they rest on

    @Test
    public void eachScreenChecksItsInputBeforeSending() throws Exception {
        // The screens are opened directly. Each check below fails before anything is sent, and the
        // order of checks decides which message appears first. For example, the 10-digit
        // "2380000006" is refused for both the code and the submit buttons.
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.register);
        type(login, R.id.mobile, "2380000006");
        says(login, R.id.btn_code, "请输入正确的手机号码");
        says(login, R.id.btn, "请输入正确的手机号码");
        type(login, R.id.mobile, NEW);
        says(login, R.id.btn, "验证码不得为空");
        type(login, R.id.code, "123456", R.id.pwd, "12345");
        says(login, R.id.btn, " 密码不得小于6位");

        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, null);
        // The checks run in this order: empty fields, code, number, match, spaces, length. With
        // the 10-digit "1380000006", password "abc def" and no code, the code message comes first.
        // Then the number is refused, then the empty confirmation mismatches, then the matching
        // "abc def" is refused for its space, and finally "abc" is refused for length.
        says(forget, R.id.btn_sure, "用户名和密码不得为空");
        type(forget, R.id.mobile, "1380000006", R.id.pwd, "abc def");
        says(forget, R.id.btn_sure, "验证码不得为空");
        type(forget, R.id.code, "123456");
        says(forget, R.id.btn_sure, "请输入正确的手机号");
        type(forget, R.id.mobile, F);
        says(forget, R.id.btn_sure, "两次输入的密码不一致");
        type(forget, R.id.new_pwd, "abc def");
        says(forget, R.id.btn_sure, "密码不得输入空格");
        type(forget, R.id.pwd, "abc", R.id.new_pwd, "abc");
        says(forget, R.id.btn_sure, " 密码不得小于6位");

        ChangePwdActivity pwd = open(ChangePwdActivity.class, null);
        type(pwd, R.id.old_pwd, "12345");
        // The old password's length is checked first, then the new one's length, then whether the
        // two new entries match.
        says(pwd, R.id.btn_sure, " 旧密码不得小于6位");
        type(pwd, R.id.old_pwd, PWD, R.id.pwd, "23456");
        says(pwd, R.id.btn_sure, " 密码不得小于6位");
        type(pwd, R.id.pwd, "234567", R.id.new_pwd, "234568");
        says(pwd, R.id.btn_sure, " 两次新密码输入不一致");

        ChangeMobileActivity mobile = open(ChangeMobileActivity.class, null);
        says(mobile, R.id.btn_code, "请输入正确的手机号码");
        says(mobile, R.id.btn, "请输入正确的手机号码");
        type(mobile, R.id.new_pwd, NEW);
        says(mobile, R.id.btn, "请输入验证码");
        type(mobile, R.id.code, "123456");
        says(mobile, R.id.btn, "请输入密码");

        WeiShiMingActivity form = open(WeiShiMingActivity.class, null);
        // The name is checked first, then the ID number. With no photos the upload fails, and the
        // form stays open.
        says(form, R.id.btn_logout, "请输入姓名");
        type(form, R.id.name, "孙七");
        says(form, R.id.btn_logout, "请输入身份证号");
        // without the photos the upload fails and nothing is sent
        type(form, R.id.id, "330102199505051234");
        says(form, R.id.btn_logout, "上传图片失败，请重试");
        assertFalse(form.isFinishing());
    }

    @Test
    public void smsCodeCountsDownSixtySecondsOnlyWhenSent() throws Exception {
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, null);
        TextView button = forget.findViewById(R.id.btn_code);
        type(forget, R.id.mobile, NEW);
        // An unregistered number sends nothing, so no countdown starts and the label stays.
        says(forget, R.id.btn_code, "该手机号未注册");
        assertEquals("获取验证码", button.getText().toString());

        type(forget, R.id.mobile, F);
        says(forget, R.id.btn_code, "发送成功，请注意查收短信");
        // Right after a successful send the label reads 60s or 59s, and the button is unclickable.
        // After 30 seconds it reads 30s or 29s. After 31 more, 61 in all, the label is reset and
        // the button is clickable again.
        assertTrue(button.getText().toString().matches("(60|59)s重新验证"));
        assertFalse(button.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(button.getText().toString().matches("(30|29)s重新验证"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void anExpiredSessionLogsOut() throws Exception {
        MineActivity mine = mine(A);
        HomeActivity home = (HomeActivity) TestSupport.OPENED.get(0).get();
        // the same account logs in on another phone: this session's token is no longer valid
        fetch("http://api.bikeservice.example/server.php/api/v1/common/login?mobile=" + A + "&password=" + PWD);
        // Resuming Mine makes it reload, and the server rejects the old token.
        back(mine);
        await("logged out", mine::isFinishing);
        // Expiry shows the api_tokenout toast and drops the token and is_login but keeps pwd. It
        // finishes Home and opens Login with A's number filled in.
        assertEquals(mine.getString(R.string.api_tokenout), toast());
        assertFalse(sp.getBoolean("is_login", false));
        assertFalse(sp.contains("token"));
        assertEquals(PWD, sp.getString("pwd", ""));
        assertTrue(home.isFinishing());
        LoginActivity login = follow(home, LoginActivity.class);
        assertEquals(A, text(login, R.id.mobile));
    }
}
