package com.cyrofen.ruifu;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.fragment.HomeFragment;
import com.cyrofen.ruifu.http.CallServer;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.FileUtil;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.activity.LoginActivity;
import com.cyrofen.ruifu.view.activity.MainActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, as a user would: Robolectric has
 * created MyApplication from the manifest; screens are started from the intents the app sends.
 */
public final class AppRun {

    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    private static Backend sBackend;

    private AppRun() {
    }

    /** One backend for the whole run; each test gets a fresh app pointed at it. */
    public static Backend backend() throws Exception {
        if (sBackend == null) {
            sBackend = Backend.start();
        }
        resetSingletons();
        HttpUtil.getInstance();
        HttpUtil.SERVER = sBackend.url();
        return sBackend;
    }

    /** Registers a fresh account on the backend as the register form would, returns its phone. */
    public static String register(String phone, String password) throws Exception {
        JSONObject code = new JSONObject();
        code.put("type", "register");
        code.put("mobile", phone);
        assertTrue(post("getMcode", code).getBoolean("status"));
        JSONObject account = new JSONObject();
        account.put("loginName", phone);
        account.put("loginPassword", password);
        account.put("idcardno", "110101199001011234");
        account.put("mcode", sBackend.smsCode(phone));
        assertTrue(post("register", account).getBoolean("status"));
        return phone;
    }

    private static JSONObject post(String action, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(sBackend.url()
                + "/api/common.ashx?version=v1.0.7&dvid=&token=&action=" + action).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /**
     * Robolectric makes a new Application for each test, the app's singletons outlive it; so does
     * ButterKnife's app-wide click guard, which a test that ends right after a click leaves shut.
     * Replies still on their way to the last test's screens are cancelled.
     */
    private static void resetSingletons() throws Exception {
        CallServer.getRequestInstance().cancelAll();
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        HomeFragment.mHomePersenter = null;
        for (Class<?> c : new Class<?>[]{AppConfig.class, HttpUtil.class, FileUtil.class, CallServer.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Lets the app's 500 ms double-click guard (AppConfig.onClick) pass the next click. */
    public static void idle() {
        idle(600);
    }

    /** Runs the main looper's clock forward by ms (timers, animations, posted work). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The media scanner: below target 30 Android hands the camera a media Uri for the file the
     * app names; Robolectric has no scanner, so the camera gets the file Uri it was given.
     */
    @Implements(MediaStore.class)
    public static class MediaScanner {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            return Uri.fromFile(file);
        }
    }

    /** Lets the main looper run (timers, posted network replies) until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(10);
        }
    }

    /** Clicks v, then waits for the toast that the click leads to and returns its text. */
    public static String clickForToast(View v) throws Exception {
        final int before = ShadowToast.shownToastCount();
        v.performClick();
        waitFor("a toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > before;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the activity that `from` asked for, checking it is the expected screen. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Waits until `from` starts a screen of the app, then starts it. A permission request that an
     * earlier screen's reply sends on the way (the home tab's update offer) is the system's, and
     * is passed over.
     */
    public static <T extends Activity> T waitNext(final Activity from, Class<T> cls) throws Exception {
        waitFor(cls.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = shadowOf(from).peekNextStartedActivity();
                if (intent != null && intent.getComponent() == null) {
                    shadowOf(from).getNextStartedActivity();
                    return false;
                }
                return intent != null;
            }
        });
        return next(from, cls);
    }

    /** The launcher screen once its opening has played and the login form shows. */
    public static LoginActivity loginScreen() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("the login form", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.findViewById(R.id.rl_login).getVisibility() == View.VISIBLE;
            }
        });
        return login;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Logs in on the form and opens the main screen the app asks for. */
    public static MainActivity login(String phone, String password) throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.txt_input_ed_name, phone);
        type(login, R.id.txt_input_ed_pwd, password);
        login.findViewById(R.id.btn_user_login).performClick();
        return waitNext(login, MainActivity.class);
    }

    /** The texts of the visible text views under v, in screen order. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText) {
                t = ((EditText) v).getHint() == null ? "" : ((EditText) v).getHint();
            }
            if (t.length() > 0) {
                sb.append(t).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
