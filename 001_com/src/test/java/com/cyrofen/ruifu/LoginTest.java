/*
 * Checks start-up and login against the stub backend. It covers the version fields, and a
 * successful login that stores the uid and the login state and then fills the home tab from the
 * launch reply. It also covers a password refused by the client's length check and one refused by
 * the server.
 */
package com.cyrofen.ruifu;

import android.view.View;
import android.widget.TextView;

import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.view.activity.LoginActivity;
import com.cyrofen.ruifu.view.activity.MainActivity;
import com.cyrofen.ruifu.widget.AdGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.cyrofen.ruifu.AppRun.PASSWORD;
import static com.cyrofen.ruifu.AppRun.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        AppRun.backend();
    }

    @Test
    public void appStartsAndUserLogsInToHome() throws Exception {
        // The version name and code the application read at start.
        assertEquals("v1.0.7", MyApplication.getInstance().versionName);
        assertEquals(107, MyApplication.getInstance().versionCode);

        final MainActivity main = AppRun.login(PHONE, PASSWORD);
        assertEquals("u1001", MyApplication.getInstance().uid);
        // The login flag persisted in AppConfig, where false is the default when the flag is
        // absent.
        assertTrue(AppConfig.getInstance().getBoolean("loginState", false));

        // The home tab fills itself from the launch reply.
        AppRun.waitFor("the home data", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Home data counts as loaded once the user info is set and the ad gallery has
                // items.
                return AppConfig.getInstance().mUserInfo != null
                        && ((AdGallery) main.findViewById(R.id.gallery_ad_home)).getCount() > 0;
            }
        });
        assertEquals("小李", AppConfig.getInstance().mUserInfo.getNickName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_remind_right_head).getVisibility());
        // The launch reply also fills the certificate list, which holds two entries for this user.
        assertEquals(2, MyApplication.getInstance().mAuthenticationListModelList.size());
        assertEquals(main.getString(R.string.title_home),
                ((TextView) main.findViewById(R.id.tv_title_head)).getText().toString());
    }

    @Test
    public void loginRefusesShortAndWrongPasswords() throws Exception {
        LoginActivity login = AppRun.loginScreen();
        AppRun.type(login, R.id.txt_input_ed_name, PHONE);

        // Three characters fail the length check, so the app answers with a toast.
        AppRun.type(login, R.id.txt_input_ed_pwd, "123");
        assertEquals("密码长度小于4位数，请重新输入", AppRun.clickForToast(login.findViewById(R.id.btn_user_login)));

        AppRun.type(login, R.id.txt_input_ed_pwd, "654321");
        // Moves the main looper on by 600 ms, so the login button's double-click guard lets the
        // second click through.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals("用户名或密码错误", AppRun.clickForToast(login.findViewById(R.id.btn_user_login)));
        // A refused login leaves the flag false and starts no screen.
        assertFalse(AppConfig.getInstance().getBoolean("loginState", false));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
