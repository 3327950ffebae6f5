package com.fenrimex.team.funnybike;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.fenrimex.team.funnybike.activity.HomeActivity;
import com.fenrimex.team.funnybike.activity.LoginActivity;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import server.BikeServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the backend stand-in behind the proxy setting, the device's position, waiting for the app. */
public final class TestSupport {

    private static BikeServer server;
    private static Object serverApplication;
    private static String onlinePort;
    /** The screens open() built in this test, for closeAll(). */
    static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private TestSupport() {
    }

    /** The backend stand-in, started anew with its seed data for each test; the JVM's HTTP proxy points at it. */
    public static synchronized BikeServer server() throws Exception {
        if (serverApplication != RuntimeEnvironment.getApplication()) {
            if (server != null) {
                server.stop();
            }
            server = BikeServer.startAndProxy();
            serverApplication = RuntimeEnvironment.getApplication();
        }
        return server;
    }

    /** The device's GPS fix is at this point; Places names it. */
    public static void placeDevice(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * Android's geocoding service for the tests, registered in robolectric.properties (Robolectric's own answers only the
     * Geocoder a test holds): a few
     * places in 杭州, found by name and named by the nearest to a point.
     */
    @Implements(Geocoder.class)
    public static class Places {
        static final List<Address> KNOWN = Arrays.asList(
                place("湖滨路1号", "上城区", "浙江省杭州市上城区湖滨路1号", 30.2702, 120.1505),
                place("湖滨银泰", "上城区", "浙江省杭州市上城区延安路258号", 30.2600, 120.1620),
                place("武林广场", "拱墅区", "浙江省杭州市拱墅区武林广场1号", 30.2760, 120.1610));

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            List<Address> found = new ArrayList<>();
            for (Address a : KNOWN) {
                if (a.getFeatureName().contains(name.replace(a.getLocality(), "")) && found.size() < max) {
                    found.add(a);
                }
            }
            listener.onGeocode(found);
        }

        @Implementation
        protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener listener) {
            Address nearest = KNOWN.get(0);
            for (Address a : KNOWN) {
                if (Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng)
                        < Math.hypot(nearest.getLatitude() - lat, nearest.getLongitude() - lng)) {
                    nearest = a;
                }
            }
            listener.onGeocode(new ArrayList<>(Arrays.asList(nearest)));
        }

        private static Address place(String name, String district, String line, double lat, double lng) {
            Address a = new Address(Locale.CHINA);
            a.setFeatureName(name);
            a.setAdminArea("浙江省");
            a.setLocality("杭州市");
            a.setSubLocality(district);
            a.setAddressLine(0, line);
            a.setLatitude(lat);
            a.setLongitude(lng);
            return a;
        }
    }

    /** Waits until the app's HTTP calls are answered, so that no answer reaches a screen after a test closes it. */
    public static void settleCalls() throws Exception {
        Dispatcher calls = appClient().dispatcher();
        await("the app's calls", () -> calls.runningCallsCount() == 0);
    }

    /** Cuts the app's calls off from the backend stand-in (a network failure), or puts them through again. */
    public static void offline(boolean on) throws Exception {
        if (on) {
            onlinePort = System.getProperty("http.proxyPort");
        }
        System.setProperty("http.proxyPort", on ? "1" : onlinePort);
        appClient().connectionPool().evictAll();
    }

    private static OkHttpClient appClient() throws Exception {
        Object handler = Proxy.getInvocationHandler(ApiServiceSupport.getInstance().getUserAction());
        Field retrofit = handler.getClass().getDeclaredField("this$0");
        retrofit.setAccessible(true);
        return (OkHttpClient) ((Retrofit) retrofit.get(handler)).callFactory();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Scrolls the list to its end: the layout holds while the load-more it starts is out, until the app ends it. */
    public static void loadMore(BGARefreshLayout pages) throws Exception {
        pages.beginLoadingMore();
        assertTrue("the layout holds while it loads", pages.isLoadingMore());
        await("the end of the load-more", () -> {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return !pages.isLoadingMore();
        });
    }

    /** Logs in through the app's LoginActivity, as a rider does; the session lands in the default preferences. The
     * screen it starts on the way back is left out of the started ones. */
    public static void signIn(String mobile, String password) throws Exception {
        server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.pwd)).setText(password);
        login.findViewById(R.id.btn).performClick();
        await("login", login::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The texts of the visible text views under the view, one per line. */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(visibleTexts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Builds the screen and brings it up; closeAll() closes it after the test. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** The screen the app started from this one, built with the app's own intent; other starts before it are passed over. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(screen.getName())));
        assertNotNull("no " + screen.getSimpleName() + " started", next);
        return open(screen, next);
    }

    /** After a test: once the app's calls are answered, closes the screens open() built, newest first (they unsubscribe
     * from EventBus, which outlives the test). */
    public static void closeAll() throws Exception {
        settleCalls();
        Collections.reverse(OPENED);
        for (ActivityController<?> controller : OPENED) {
            controller.close();
        }
        OPENED.clear();
    }

    /** The app as the signed-in rider starts it: HomeActivity at the device's place, once its trip check has answered. */
    public static HomeActivity startHome() throws Exception {
        placeDevice(30.2702, 120.1505);
        HomeActivity home = open(HomeActivity.class, null);
        await("the trip check", () -> home.carStatus != 0);
        return home;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types the texts into the edit fields: id, text, id, text... */
    public static void type(Activity a, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The visible text view under the view that reads the text. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static boolean near(LatLng at, double lat, double lng) {
        return at != null && Math.abs(at.latitude - lat) < 1e-6 && Math.abs(at.longitude - lng) < 1e-6;
    }

    /** Holds the code in front of the screen's camera: one NV21 preview frame with the code drawn in. */
    public static void showCode(Activity screen, String text) throws Exception {
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M));
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        int left = (size.width - 300) / 2, top = (size.height - 300) / 2;
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (code.get(x, y)) {
                    frame[(y + top) * size.width + x + left] = 0;
                }
            }
        }
        ((QRCodeView) screen.findViewById(R.id.zxingview)).onPreviewFrame(frame, camera);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the backend stand-in answers at this address (the API by POST, pictures by GET). */
    public static byte[] fetch(String url) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setRequestMethod(url.contains("/api/") ? "POST" : "GET");
        try (InputStream in = http.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Opens HomeActivity's customer-service popup (客服) and taps one of its entries. */
    public static void tapService(HomeActivity home, int entry) {
        home.findViewById(R.id.kefu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
    }

    /** Calls an endpoint of the backend stand-in for the signed-in session, as the app sends it (POST, values in the query). */
    public static String call(String endpoint, String... keyValues) throws Exception {
        StringBuilder url = new StringBuilder("http://api.bikeservice.example/server.php/api/v1/").append(endpoint).append("?token=")
                .append(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("token", ""));
        for (int i = 0; i < keyValues.length; i += 2) {
            url.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(url.toString()).openConnection();
        http.setRequestMethod("POST");
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
