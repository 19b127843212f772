/*
 * Drives the login screen's secondary flows under Robolectric as a user would. Each test gets a
 * fresh app bound to the shared Backend, starts screens from the intents the app sends, types into
 * fields, and checks the toast each click produces. It then reads the account back from the
 * Backend. openForResult starts a screen the login screen asked a result of, and handBack returns
 * that screen's result so the login screen fills in the name. The two must be paired: handBack
 * takes the intent that openForResult only peeked at.
 */
package com.cyrofen.ruifu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.activity.EditActivity;
import com.cyrofen.ruifu.view.activity.ForgetPasswordActivity;
import com.cyrofen.ruifu.view.activity.LoginActivity;
import com.cyrofen.ruifu.view.activity.MainActivity;
import com.cyrofen.ruifu.view.activity.PersonalMessageActivity;
import com.cyrofen.ruifu.view.activity.RegisterActivity;
import com.cyrofen.ruifu.view.activity.X5WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.Backend;

import static com.cyrofen.ruifu.AppRun.PASSWORD;
import static com.cyrofen.ruifu.AppRun.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's other jobs (guide, register, forgot password) and the saved login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The shared server for the whole run. It holds the registered accounts and the SMS codes sent
     * to each phone.
     */
    private Backend mBackend;

    @Before
    public void setUp() throws Exception {
        // Besides returning the server, this resets the app's singletons and points
        // HttpUtil.SERVER at it, so it must run before any screen is built.
        mBackend = AppRun.backend();
    }

    @Test
    public void newUserGuideOpensTheServersHelpPage() throws Exception {
        LoginActivity login = AppRun.loginScreen();
        login.findViewById(R.id.tv_new_guide).performClick();
        // Under Robolectric the click only records an intent; next starts that screen and checks
        // its class.
        X5WebViewActivity web = AppRun.next(login, X5WebViewActivity.class);
        assertEquals("新手向导", ((TextView) web.findViewById(R.id.tv_title_head)).getText().toString());
        // The WebView is the first child of the owv container, and its shadow records the last URL
        // loaded.
        android.webkit.WebView inner = (android.webkit.WebView) ((ViewGroup) web.findViewById(R.id.owv)).getChildAt(0);
        assertEquals(mBackend.url() + "/modules/help/default.html", shadowOf(inner).getLastLoadedUrl());
    }

    @Test
    public void registerCountsDownRefusesMismatchAndHandsBackTheName() throws Exception {
        LoginActivity login = AppRun.loginScreen();
        RegisterActivity register = openForResult(login, R.id.tv_register_login, RegisterActivity.class);
        AppRun.type(register, R.id.ed_phone_register, "13733000001");
        Button code = (Button) register.findViewById(R.id.btn_getcode_register);
        assertEquals("已发送验证码", tap(code));
        // Right after the click the label reads 60 or 59 s, depending on whether one tick has
        // already run.
        assertTrue(code.getText().toString().matches("(60|59) s"));
        assertFalse(code.isEnabled());
        // 61 s of looper time lets the 60 s countdown finish and restore the button.
        AppRun.idle(61000);
        assertEquals("获取验证码", code.getText().toString());
        assertTrue(code.isEnabled());

        fillRegister(register, "13733000001", "4321");
        // fillRegister typed matching passwords; only the confirm field is changed, to force the
        // mismatch.
        AppRun.type(register, R.id.ed_again_pwd_register, "4322");
        assertEquals("两次输入的密码不一致", tap(register.findViewById(R.id.btn_register)));
        // The refused form must not have created an account on the server.
        assertNull(mBackend.account("13733000001"));
        AppRun.type(register, R.id.ed_again_pwd_register, "4321");

        submitRegister(login, register);
        assertEquals("13733000001", AppRun.texts(login.findViewById(R.id.txt_input_ed_name)));
        // The server stored the fixed ID number that fillRegister types.
        assertEquals("110101199001011234", mBackend.account("13733000001").getString("idcardno"));
        assertEquals("4321", mBackend.account("13733000001").getString("loginPassword"));
    }

    @Test
    public void forgotPasswordReplacesTheOldOne() throws Exception {
        LoginActivity login = AppRun.loginScreen();
        register(login, "13733000002", "1111");
        ForgetPasswordActivity forget = openForResult(login, R.id.tv_forgetpwd_login, ForgetPasswordActivity.class);
        AppRun.type(forget, R.id.ed_phone_forget_password, "13733000002");
        assertEquals("已发送验证码", tap(forget.findViewById(R.id.btn_getcode_forget_password)));
        AppRun.type(forget, R.id.ed_newpassword_forget_password, "2222");
        AppRun.type(forget, R.id.ed_newpassword2_forget_password, "2222");
        // With every field filled except the code, the request is refused with this toast.
        assertEquals("验证码不能为空", tap(forget.findViewById(R.id.btn_forget_password)));
        // smsCode returns the code the server sent for this phone's forgot-password request.
        AppRun.type(forget, R.id.ed_verification_code_forget_password, mBackend.smsCode("13733000002"));
        assertEquals("修改成功", tap(forget.findViewById(R.id.btn_forget_password)));
        handBack(login, forget);
        assertEquals("13733000002", AppRun.texts(login.findViewById(R.id.txt_input_ed_name)));

        AppRun.type(login, R.id.txt_input_ed_pwd, "1111");
        // The old password no longer works; AppRun.login then fails by timing out if the new one
        // does not reach the main screen.
        assertEquals("用户名或密码错误", tap(login.findViewById(R.id.btn_user_login)));
        AppRun.login("13733000002", "2222");
    }

    @Test
    public void secondLoginInOneProcessSendsOnlyTheNewToken() throws Exception {
        AppRun.login(PHONE, PASSWORD);
        // Clears the first login's log lines, so lastLog searches only the second start.
        ShadowLog.clear();
        // The app is opened again from the launcher in the same process: it logs in by itself.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRun.waitNext(again, MainActivity.class);
        // Takes the token from the launch request's query and from the logged server reply. For
        // example, a reply containing "token": "ab12" must match a URL containing
        // token=ab12&action=launch.
        Matcher sent = Pattern.compile("token=([^&]*)&action=launch").matcher(lastLog("action=launch"));
        Matcher given = Pattern.compile("\"token\": *\"(\\w+)\"").matcher(lastLog("\"token\""));
        assertTrue(sent.find() && given.find());
        assertEquals(given.group(1), sent.group(1));
    }

    @Test
    public void savedLoginWithServerUnreachableShowsTheForm() throws Exception {
        AppRun.login(PHONE, PASSWORD);
        // Binding port 0 picks a free port; closing the socket leaves nothing listening, so
        // requests to it are refused.
        ServerSocket closed = new ServerSocket(0);
        HttpUtil.SERVER = "http://127.0.0.1:" + closed.getLocalPort();
        closed.close();
        LoginActivity login = AppRun.loginScreen();
        // The saved phone is filled in, the network toast appears, and the screen stays open
        // instead of moving on.
        assertEquals(PHONE, AppRun.texts(login.findViewById(R.id.txt_input_ed_name)));
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void phoneChangeKeepsTheSavedLoginReadable() throws Exception {
        LoginActivity login = AppRun.loginScreen();
        // The '&' in the password is what the final restart checks.
        register(login, "13733000003", "ab&cd");
        MainActivity main = AppRun.login("13733000003", "ab&cd");
        // User data arrives after the main screen opens; the profile screen needs it to be loaded.
        AppRun.waitFor("the user data", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppConfig.getInstance().mUserInfo != null;
            }
        });
        press(main.findViewById(R.id.rb_personal_main));
        press(main.findViewById(R.id.img_user_heard_personal));
        PersonalMessageActivity profile = AppRun.next(main, PersonalMessageActivity.class);
        press(profile.findViewById(R.id.rl_user_phone_message));
        EditActivity edit = AppRun.next(profile, EditActivity.class);
        // The first code goes to the current phone; the second, after the new number is typed,
        // goes to the new phone.
        assertEquals("已发送验证码", tap(edit.findViewById(R.id.btn_getcode_edit)));
        AppRun.type(edit, R.id.ed_edit02, "13733000004");
        assertEquals("已发送验证码", tap(edit.findViewById(R.id.btn_getcode_edit02)));
        AppRun.type(edit, R.id.ed_verification_code_edit, mBackend.smsCode("13733000003"));
        AppRun.type(edit, R.id.ed_verification_code_edit02, mBackend.smsCode("13733000004"));
        assertEquals("修改成功", tap(edit.findViewById(R.id.tv_right_head)));

        // The next start reads the saved "name&pwd" back and signs in by itself: the name must be
        // the new phone, and the password whole.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Times out and fails unless the automatic login reaches the main screen.
        AppRun.waitNext(again, MainActivity.class);
    }

    /** Registers phone/pwd through the register screen opened from the login screen. */
    private void register(LoginActivity login, String phone, String pwd) throws Exception {
        // Opens the register screen, requests a code, submits, and returns the result, leaving the
        // login screen with the phone in its name field.
        RegisterActivity register = openForResult(login, R.id.tv_register_login, RegisterActivity.class);
        AppRun.type(register, R.id.ed_phone_register, phone);
        assertEquals("已发送验证码", tap(register.findViewById(R.id.btn_getcode_register)));
        fillRegister(register, phone, pwd);
        submitRegister(login, register);
    }

    private void fillRegister(RegisterActivity register, String phone, String pwd) {
        AppRun.type(register, R.id.ed_verification_code_register, mBackend.smsCode(phone));
        AppRun.type(register, R.id.ed_idcard_register, "110101199001011234");
        AppRun.type(register, R.id.ed_pwd_register, pwd);
        AppRun.type(register, R.id.ed_again_pwd_register, pwd);
    }

    private void submitRegister(LoginActivity login, RegisterActivity register) throws Exception {
        assertEquals("注册成功", tap(register.findViewById(R.id.btn_register)));
        handBack(login, register);
    }

    /** Clicks the login screen's link and starts the screen it asked a result of (request 1001). */
    private <T extends Activity> T openForResult(LoginActivity login, int link, Class<T> cls) {
        press(login.findViewById(link));
        ShadowActivity.IntentForResult sent = shadowOf(login).peekNextStartedActivityForResult();
        assertNotNull(sent);
        assertEquals(1001, sent.requestCode);
        return AppRun.next(login, cls);
    }

    /** The finished screen's result goes back to the login screen, as Android would deliver it. */
    private void handBack(LoginActivity login, Activity finished) {
        assertTrue(finished.isFinishing());
        // Consumes the entry that openForResult only peeked at; its intent is what receiveResult
        // matches the reply to.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static String lastLog(String part) {
        String found = null;
        // Scans every Logger line and keeps the last one containing part, returning null when none
        // does.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Logger")) {
            if (item.msg.contains(part)) {
                found = item.msg;
            }
        }
        return found;
    }

    /** Clicks after the app's 500 ms double-click guard and returns the toast the click leads to. */
    private static String tap(View v) throws Exception {
        AppRun.idle();
        return AppRun.clickForToast(v);
    }

    private static void press(View v) {
        // The second idle runs the work the click posted, such as starting the next screen.
        AppRun.idle();
        v.performClick();
        AppRun.idle();
    }

}
