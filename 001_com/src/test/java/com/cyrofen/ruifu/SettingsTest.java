/*
 * Robolectric tests that drive the settings screen as a user would, reaching it by logging in,
 * putting off the home tab's update offer and opening the personal tab. The tests cover clearing
 * the cache, downloading a newer version and installing it, changing the password with an SMS
 * code, sending feedback, and reading the version on the about page. Each test gets the Backend
 * stub in setUp and checks the server side through it: the SMS code, the stored account and the
 * feedback received. openHome, waitForStart, assertInstallsServerApk and text are package-visible
 * so other tests can reuse them, and UpdateServiceTest does.
 */
package com.cyrofen.ruifu;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.view.activity.AboutActivity;
import com.cyrofen.ruifu.view.activity.EditActivity;
import com.cyrofen.ruifu.view.activity.FeedbackActivity;
import com.cyrofen.ruifu.view.activity.LoginActivity;
import com.cyrofen.ruifu.view.activity.MainActivity;
import com.cyrofen.ruifu.view.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.server.Backend;

import static com.cyrofen.ruifu.AppRun.PASSWORD;
import static com.cyrofen.ruifu.AppRun.PHONE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, reached from the personal centre: cache, version check, password, feedback, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The backend stub, fetched again before each test; tests read SMS codes, stored accounts and
     * received feedback from it.
     */
    private Backend mBackend;

    @Before
    public void setUp() throws Exception {
        mBackend = AppRun.backend();
    }

    /** ButterKnife's click listeners stay disabled until the main looper has run once more. */
    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        // A 300 KB file (307200 zero bytes) is written into the app's cache directory before
        // Settings opens, so the size shown when the screen opens must include it.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.tmp");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[300 * 1024]);
        out.close();
        SettingActivity settings = openSettings(PHONE, PASSWORD);
        String shown = text(settings, R.id.tv_cache_setting);
        // Other cache files may exist, so the check only needs a number of at least 300 before the
        // KB suffix; for example "300.0KB" parses to 300.0 and passes. The shown text doubles as
        // the failure message.
        assertTrue(shown, shown.endsWith("KB") && Double.parseDouble(shown.replace("KB", "")) >= 300);

        // The cache row asks for confirmation first; only the dialog's OK button clears, after
        // which the label reads "0KB" and the cache directory, page.tmp included, is empty.
        settings.findViewById(R.id.rl_cache_setting).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否清除当前缓存？", text(ask, R.id.tv_content_dialog));
        ask.findViewById(R.id.tv_ok_dialog).performClick();
        assertEquals("0KB", text(settings, R.id.tv_cache_setting));
        assertEquals(0, settings.getCacheDir().list().length);
    }

    @Test
    public void newerVersionIsDownloadedWithProgressThenInstalled() throws Exception {
        SettingActivity settings = openSettings(PHONE, PASSWORD);
        // Before any check the update row shows the installed version.
        assertEquals("v1.0.7", text(settings, R.id.tv_update_setting));
        settings.findViewById(R.id.rl_update_setting).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("版本更新", text(offer, R.id.tv_title_dialog));
        // The dialog body must equal the description that AppConfig already holds for the server's
        // app info.
        assertEquals(AppConfig.getInstance().mAppInfo.getDesc(), text(offer, R.id.tv_content_dialog));

        offer.findViewById(R.id.tv_ok_dialog).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Blocks until the download finishes and the install screen is started, so the progress
        // dialog read below must already show 100.
        Intent install = waitForStart(settings);
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.pb_update)).getProgress());
        assertEquals("已完成: 100%", text(progress, R.id.tv_updateProgress));
        assertInstallsServerApk(install, AppConfig.getInstance().mAppInfo.getApk());
    }

    @Test
    public void passwordChangeNeedsSmsCodeAndForcesNewLogin() throws Exception {
        // A separate account is registered, so changing its password leaves the PHONE/PASSWORD
        // account that the other tests log in with untouched.
        String phone = "15900159003";
        AppRun.register(phone, "111111");
        SettingActivity settings = openSettings(phone, "111111");
        settings.findViewById(R.id.rl_password_setting).performClick();
        EditActivity edit = AppRun.next(settings, EditActivity.class);
        AppRun.idle();
        // The edit screen opens with the account's phone number already filled in.
        assertEquals(phone, text(edit, R.id.ed_edit));

        assertEquals("已发送验证码", AppRun.clickForToast(edit.findViewById(R.id.btn_getcode_edit)));
        // The code the app must send back is the one the backend generated for this phone.
        AppRun.type(edit, R.id.ed_verification_code_edit, mBackend.smsCode(phone));
        AppRun.type(edit, R.id.ed_edit02, "222222");
        // "222220" differs from "222222" in the new-password field, so submitting must be refused
        // with the mismatch toast.
        AppRun.type(edit, R.id.ed_pwd, "222220");
        AppRun.idle();
        assertEquals("两次密码不一致，请重新输入", AppRun.clickForToast(edit.findViewById(R.id.tv_right_head)));

        AppRun.type(edit, R.id.ed_pwd, "222222");
        AppRun.idle();
        // With matching passwords the submit closes both Settings and the edit screen and opens
        // LoginActivity, and the backend stores the new value as loginPassword.
        edit.findViewById(R.id.tv_right_head).performClick();
        final LoginActivity login = AppRun.waitNext(edit, LoginActivity.class);
        assertTrue(settings.isFinishing() && edit.isFinishing());
        assertEquals("222222", mBackend.account(phone).getString("loginPassword"));

        // No automatic login: the user signs in again with the new password.
        AppRun.waitFor("the login form", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.findViewById(R.id.rl_login).getVisibility() == View.VISIBLE;
            }
        });
        AppRun.type(login, R.id.txt_input_ed_name, phone);
        AppRun.type(login, R.id.txt_input_ed_pwd, "222222");
        // Reaching MainActivity with "222222" shows the new password is the one the server now
        // accepts.
        login.findViewById(R.id.btn_user_login).performClick();
        AppRun.waitNext(login, MainActivity.class);
    }

    @Test
    public void feedbackIsSentAndServerAnswerShown() throws Exception {
        SettingActivity settings = openSettings(PHONE, PASSWORD);
        settings.findViewById(R.id.rl_feedback_setting).performClick();
        FeedbackActivity feedback = AppRun.next(settings, FeedbackActivity.class);
        AppRun.idle();

        // Submitting empty feedback is refused with a toast before any text is typed.
        assertEquals("意见不能为空", AppRun.clickForToast(feedback.findViewById(R.id.tv_right_head)));
        AppRun.type(feedback, R.id.ed_feedback, "签到页希望显示地图");
        AppRun.idle();
        assertEquals("提交成功", AppRun.clickForToast(feedback.findViewById(R.id.tv_right_head)));
        JSONArray received = mBackend.feedback();
        // The newest entry in the backend's feedback list must carry the logged-in account's uid,
        // u1001, and the exact text typed.
        JSONObject last = received.getJSONObject(received.size() - 1);
        assertEquals("u1001", last.getString("uid"));
        assertEquals("签到页希望显示地图", last.getString("content"));
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        SettingActivity settings = openSettings(PHONE, PASSWORD);
        settings.findViewById(R.id.rl_about_setting).performClick();
        AboutActivity about = AppRun.next(settings, AboutActivity.class);
        // The expected version comes from the package manager rather than a literal, so the check
        // follows the build's versionName.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(version, text(about, R.id.tv_version_about));
    }

    /** Opens Settings from the personal centre. */
    private static SettingActivity openSettings(String phone, String password) throws Exception {
        // AppRun.idle after each click lets posted work run before the next view is looked up or
        // the started activity is taken.
        MainActivity main = openHome(phone, password);
        main.findViewById(R.id.rb_personal_main).performClick();
        AppRun.idle();
        main.findViewById(R.id.rl_user_setting_personal).performClick();
        SettingActivity settings = AppRun.next(main, SettingActivity.class);
        AppRun.idle();
        return settings;
    }

    /**
     * Logs in (storage was granted before) and puts off the newer version that the home tab
     * offers, as a user would.
     */
    static MainActivity openHome(String phone, String password) throws Exception {
        // The permission is granted on the shadow application, so external-storage checks pass for
        // the login and for any later download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = AppRun.login(phone, password);
        AppRun.waitFor("the update offer on the home tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The title view is checked for null first because the latest dialog may be a
                // different kind, and text() would throw on a missing view.
                return d != null && d.isShowing() && d.findViewById(R.id.tv_title_dialog) != null
                        && "版本更新".equals(text(d, R.id.tv_title_dialog));
            }
        });
        // Cancelling the offer leaves the home screen usable, and no download starts from it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel_dialog).performClick();
        return main;
    }

    /** The file that the install Intent names is the server's APK. */
    static void assertInstallsServerApk(Intent install, String apkUrl) throws Exception {
        // The install Intent must be ACTION_VIEW with the APK MIME type, and its data path must be
        // AppConfig's mApkPath joined with mAppName.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(AppConfig.getInstance().mApkPath, AppConfig.getInstance().mAppName);
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // The URL is fetched a second time so the saved file can be compared byte for byte with
        // what the server sends.
        byte[] served = read(new URL(apkUrl).openStream());
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
    }

    /**
     * Polls with peekNextStartedActivity, which leaves the Intent queued, then takes it with
     * getNextStartedActivity; works for any ContextWrapper, including the update service.
     */
    static Intent waitForStart(final ContextWrapper from) throws Exception {
        AppRun.waitFor("a started screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(from).getNextStartedActivity();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies up to 8192 bytes per read and stops when read returns -1; the stream is closed
        // only on normal completion.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Throws ClassCastException if the view is not a TextView and NullPointerException if the id
     * is absent; the Dialog overload below behaves the same way.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

}
