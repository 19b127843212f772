/*
 * Tests the personal tab, the profile screen with its edit screens and logout, and the QR code
 * screen. Native graphics mode is used so that bitmaps carry real pixels, and AppRun.MediaScanner
 * is installed as a shadow. PersonalMessageActivity and EditActivity are built directly with
 * Robolectric.buildActivity from the Intent the screen before them started. giveBack then passes
 * each finished screen's result back by hand. Tests that change an account first register a new
 * phone number, leaving the shared PHONE account as it was.
 */
package com.cyrofen.ruifu;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.fragment.PersonalFragment;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.view.activity.ApplyProveListActivity;
import com.cyrofen.ruifu.view.activity.AuthenticationListActivity;
import com.cyrofen.ruifu.view.activity.EditActivity;
import com.cyrofen.ruifu.view.activity.LoginActivity;
import com.cyrofen.ruifu.view.activity.MainActivity;
import com.cyrofen.ruifu.view.activity.PersonalMessageActivity;
import com.cyrofen.ruifu.view.activity.PicSignRecordListActivity;
import com.cyrofen.ruifu.view.activity.SettingActivity;
import com.cyrofen.ruifu.view.activity.UserCodeActivity;
import com.cyrofen.ruifu.view.activity.UserMoneyOrSocialListActivity;
import com.cyrofen.ruifu.view.activity.X5WebViewActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

import cn.jpush.android.api.JPushInterface;
import stubs.server.Backend;

import static com.cyrofen.ruifu.AppRun.PASSWORD;
import static com.cyrofen.ruifu.AppRun.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal centre tab, the profile screen with its edits and logout, and the QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppRun.MediaScanner.class)
public class PersonalTest {


    private Backend mBackend;
    /**
     * The controller of the last profile built by profile(), kept so a test can run that screen's
     * lifecycle down to destroy.
     */
    private ActivityController<PersonalMessageActivity> mProfile;

    @Before
    public void setUp() throws Exception {
        mBackend = AppRun.backend();
    }

    @Test
    public void personalCentreShowsUserAndOpensEveryRow() throws Exception {
        MainActivity main = AppRun.login(PHONE, PASSWORD);
        View tab = personalTab(main);
        assertEquals("小李", text(tab, R.id.tv_user_nick_personal));
        ImageView avatar = (ImageView) tab.findViewById(R.id.img_user_heard_personal);
        // Waits until Glide, not a placeholder, has put the avatar into the view.
        AppRun.waitFor("the avatar", () -> avatar.getDrawable() instanceof GlideBitmapDrawable);

        // Each row holds a view id, the screen that row must start and its expected "type" extra.
        // The money and insurance rows share one list screen, told apart only by that extra.
        Object[][] rows = {
                {R.id.rl_user_code_personal, UserCodeActivity.class, null},
                {R.id.rl_user_money_personal, UserMoneyOrSocialListActivity.class, "money"},
                {R.id.rl_user_insurance_personal, UserMoneyOrSocialListActivity.class, "social"},
                {R.id.rl_user_sign_record_personal, PicSignRecordListActivity.class, null},
                {R.id.rl_user_apply_prove_personal, ApplyProveListActivity.class, null},
                {R.id.rl_user_authentication_personal, AuthenticationListActivity.class, null},
                {R.id.rl_user_setting_personal, SettingActivity.class, null}};
        for (Object[] row : rows) {
            AppRun.idle();
            tab.findViewById((Integer) row[0]).performClick();
            // The cast is unchecked because the array holds Object; AppRun.next fails if the
            // started screen is of another class.
            @SuppressWarnings("unchecked")
            Activity screen = AppRun.next(main, (Class<? extends Activity>) row[1]);
            // The extra is null for rows that put no type.
            assertEquals(row[2], screen.getIntent().getStringExtra("type"));
        }
        // the avatar and the header's right button open the profile
        for (int id : new int[]{R.id.img_user_heard_personal, R.id.imgbtn_right_head}) {
            AppRun.idle();
            // The profile is started for a result, so it is found among the for-result starts
            // rather than the plain ones.
            tab.findViewById(id).performClick();
            assertEquals(PersonalMessageActivity.class.getName(),
                    shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }

        // the server's web menu rows open their pages
        ViewGroup menu = (ViewGroup) tab.findViewById(R.id.ll_user_item_add);
        // These rows come from the server's reply, and there are two for this user.
        assertEquals(2, menu.getChildCount());
        String[][] pages = {{"员工手册", "/modules/web/handbook.html?uid=u1001&version=v1.0.7"},
                {"通讯录", "/modules/web/contacts.html?showToolbar=1&uid=u1001&version=v1.0.7"}};
        for (int i = 0; i < 2; i++) {
            AppRun.idle();
            View row = menu.getChildAt(i);
            assertEquals(pages[i][0], text(row, R.id.tv_user_left_item));
            row.findViewById(R.id.rl_user_item).performClick();
            X5WebViewActivity web = AppRun.next(main, X5WebViewActivity.class);
            assertEquals(pages[i][0], text(web.getWindow().getDecorView(), R.id.tv_title_head));
            // The page's container holds a platform WebView as its first child, and that WebView's
            // shadow records the last URL loaded.
            android.webkit.WebView inner = (android.webkit.WebView) ((ViewGroup) web.findViewById(R.id.owv)).getChildAt(0);
            assertEquals(mBackend.url() + pages[i][1], shadowOf(inner).getLastLoadedUrl());
        }
    }

    @Test
    public void avatarChangesByCameraOrGalleryThenCrop() throws Exception {
        // A new account, so the photo change does not touch the shared one.
        String phone = AppRun.register("13611360001", PASSWORD);
        MainActivity main = AppRun.login(phone, PASSWORD);
        View tab = personalTab(main);
        PersonalMessageActivity profile = profile(main, tab);
        // Storage is granted up front, so the avatar sheet goes straight to the camera or the
        // gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // camera: the app names the file the camera writes, then has it cropped
        ShadowActivity.IntentForResult camera = avatarFrom(profile, R.id.bottom_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera must write where EXTRA_OUTPUT points. The test writes a red 640-pixel JPEG
        // there itself, then answers RESULT_OK with no data.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(shot.getPath())) {
            photo(Color.RED, 640).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Red, matching the shot written above.
        String first = cropAndUpload(profile, shot, Color.RED, phone);

        // gallery: the picked picture goes to the crop
        ShadowActivity.IntentForResult gallery = avatarFrom(profile, R.id.bottom_picture);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Any content Uri will do, since the crop only has to receive this same Uri as its data.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The second upload must give a different photoUrl from the first.
        assertNotEquals(first, cropAndUpload(profile, picked, Color.BLUE, phone));

        // back on the personal tab the new avatar shows
        profile.findViewById(R.id.imgbtn_left_head).performClick();
        // The profile is run down to destroy before its result is handed to main.
        mProfile.pause().stop().destroy();
        giveBack(main, profile);
        // Blue, the colour of the last crop.
        waitForImage((ImageView) tab.findViewById(R.id.img_user_heard_personal), Color.BLUE);
    }

    @Test
    public void nickAndEmailAreChangedOnTheServer() throws Exception {
        String phone = AppRun.register("13611360002", PASSWORD);
        MainActivity main = AppRun.login(phone, PASSWORD);
        View tab = personalTab(main);
        PersonalMessageActivity profile = profile(main, tab);

        // A single space is refused as an empty nick; "阿明" is then saved.
        editField(profile, R.id.rl_user_nick_message, " ", "昵称不能为空", "阿明", R.id.tv_user_nick_message);
        // The stub's stored account shows the change, not only the screen.
        assertEquals("阿明", mBackend.account(phone).getString("nickName"));
        assertEquals("阿明", text(profile.getWindow().getDecorView(), R.id.tv_user_nick_personal_message));
        // An address without a top-level part is refused, and the full one is saved.
        editField(profile, R.id.rl_user_mail_message, "aming@example", "邮箱地址有误，请重新输入",
                "aming@example.com", R.id.tv_user_mail_message);
        assertEquals("aming@example.com", mBackend.account(phone).getString("accountEmail"));

        // the personal tab shows the new nick when the profile closes
        profile.findViewById(R.id.imgbtn_left_head).performClick();
        giveBack(main, profile);
        // The tab takes the new nick once the profile's result reaches main.
        assertEquals("阿明", text(tab, R.id.tv_user_nick_personal));
    }

    @Test
    public void phoneNumberChangesWithOldAndNewCodes() throws Exception {
        String phone = AppRun.register("13611360003", PASSWORD);
        String newPhone = "13611360004";
        MainActivity main = AppRun.login(phone, PASSWORD);
        PersonalMessageActivity profile = profile(main, personalTab(main));

        EditActivity edit = edit(profile, R.id.rl_user_phone_message);
        assertEquals(phone, ((TextView) edit.findViewById(R.id.ed_edit)).getText().toString());
        // Asks for a code on the old number.
        assertEquals("已发送验证码", clickForToast(edit.findViewById(R.id.btn_getcode_edit)));
        // After sending, the button counts down from 60 seconds.
        assertEquals("60 s", ((TextView) edit.findViewById(R.id.btn_getcode_edit)).getText().toString());
        // The code the backend made for the old number is read straight from the stub.
        AppRun.type(edit, R.id.ed_verification_code_edit, mBackend.smsCode(phone));
        AppRun.type(edit, R.id.ed_edit02, newPhone);
        assertEquals("已发送验证码", clickForToast(edit.findViewById(R.id.btn_getcode_edit02)));
        // Submitting without the new number's code is refused with a toast.
        assertEquals("新验证码不能为空", clickForToast(edit.findViewById(R.id.tv_right_head)));
        AppRun.type(edit, R.id.ed_verification_code_edit02, mBackend.smsCode(newPhone));
        assertEquals("修改成功", clickForToast(edit.findViewById(R.id.tv_right_head)));

        // The account moves to the new number under the same uid, and the old number is gone.
        assertNull(mBackend.account(phone));
        assertEquals(MyApplication.getInstance().uid, mBackend.account(newPhone).getString("uid"));
        // The stored credentials are rewritten as the new number and the password joined by "&".
        assertEquals(newPhone + "&" + PASSWORD, AppConfig.getInstance().getString("loginNameAndloginPwd", ""));
        giveBack(profile, edit);
        assertEquals(newPhone, text(profile.getWindow().getDecorView(), R.id.tv_user_phone_message));
    }

    @Test
    public void logoutTellsServerStopsPushAndOpensLogin() throws Exception {
        MainActivity main = AppRun.login(PHONE, PASSWORD);
        View tab = personalTab(main);
        assertFalse(JPushInterface.isPushStopped(main));
        PersonalMessageActivity profile = profile(main, tab);

        // a cancelled logout keeps the session
        AppRun.idle();
        profile.findViewById(R.id.btnOutLogin).performClick();
        // Cancelling in the dialog sends no logout, and the login flag stays true.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel_dialog).performClick();
        assertFalse(mBackend.loggedOut("u1001"));
        assertTrue(AppConfig.getInstance().getBoolean("loginState", false));

        AppRun.idle();
        profile.findViewById(R.id.btnOutLogin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否注销当前账号", text(dialog.getWindow().getDecorView(), R.id.tv_content_dialog));
        assertEquals("退出成功", clickForToast(dialog.findViewById(R.id.tv_ok_dialog)));
        // LoginActivity must have been started from the profile.
        AppRun.next(profile, LoginActivity.class);
        assertTrue(mBackend.loggedOut("u1001"));
        assertTrue(JPushInterface.isPushStopped(profile));
        // Both the main screen and the profile are finishing, so only login is left.
        assertTrue(main.isFinishing());
        assertTrue(profile.isFinishing());
        assertFalse(AppConfig.getInstance().getBoolean("loginState", false));
    }

    @Test
    public void qrCodeDecodesToTheUsersPage() throws Exception {
        MainActivity main = AppRun.login(PHONE, PASSWORD);
        personalTab(main).findViewById(R.id.rl_user_code_personal).performClick();
        UserCodeActivity code = AppRun.next(main, UserCodeActivity.class);
        assertEquals("小李", text(code.getWindow().getDecorView(), R.id.tv_user_nick_code));

        // The QR image is read back as pixels and decoded with ZXing. PURE_BARCODE tells the
        // reader that the bitmap holds only the code and nothing around it.
        Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.img_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals(mBackend.url() + "/modules/userinfo/detail.html?&uid=u1001", url);
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter makes Scanner read the whole page as one token, which must name
            // the user.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("李明"));
        }
    }

    // ------------------------------------------------------------------ shared steps

    /** Switches to the personal tab and returns its view. */
    private View personalTab(MainActivity main) throws Exception {
        // Waits for the user info before switching, so the tab is built with it.
        AppRun.waitFor("the home data", () -> AppConfig.getInstance().mUserInfo != null);
        AppRun.idle();
        main.findViewById(R.id.rb_personal_main).performClick();
        // Runs pending main-looper work, so the fragment is attached and its view exists before
        // the search below.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalFragment) {
                return f.getView();
            }
        }
        // Reached only when no PersonalFragment is attached.
        throw new AssertionError("no personal tab");
    }

    /** Opens the profile from the personal tab's header button. */
    private PersonalMessageActivity profile(MainActivity main, View tab) throws Exception {
        AppRun.idle();
        tab.findViewById(R.id.imgbtn_right_head).performClick();
        // A peek rather than a get, so the start stays queued for giveBack to take later.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(PersonalMessageActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not start the next activity, so the test builds it from that Intent;
        // setup runs it through create, start and resume.
        mProfile = Robolectric.buildActivity(PersonalMessageActivity.class, intent).setup();
        return mProfile.get();
    }

    private EditActivity edit(PersonalMessageActivity profile, int row) throws Exception {
        AppRun.idle();
        profile.findViewById(row).performClick();
        Intent intent = shadowOf(profile).peekNextStartedActivityForResult().intent;
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        // The edit screen's controller is not kept, so its lifecycle is never run past resume.
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    /** Edits one profile field: the refused value gets its toast, the value is saved and shown. */
    private void editField(PersonalMessageActivity profile, int row, String refused, String refusal, String value,
                           int shownId) throws Exception {
        EditActivity edit = edit(profile, row);
        AppRun.type(edit, R.id.ed_edit, refused);
        assertEquals(refusal, clickForToast(edit.findViewById(R.id.tv_right_head)));
        AppRun.type(edit, R.id.ed_edit, value);
        assertEquals("修改成功", clickForToast(edit.findViewById(R.id.tv_right_head)));
        giveBack(profile, edit);
        assertEquals(value, text(profile.getWindow().getDecorView(), shownId));
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    private void giveBack(Activity to, Activity finished) throws Exception {
        assertTrue(finished.isFinishing());
        // Removes the next queued for-result start of `to`, so starts must be given back in the
        // order they were made.
        ShadowActivity.IntentForResult started = shadowOf(to).getNextStartedActivityForResult();
        shadowOf(to).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Lets the receiving screen finish its result handling before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the avatar sheet (storage permission granted), picks camera or gallery, returns its Intent. */
    private ShadowActivity.IntentForResult avatarFrom(PersonalMessageActivity profile, int choice) {
        AppRun.idle();
        profile.findViewById(R.id.rl_user_heard_personal_message).performClick();
        // The avatar sheet is the latest dialog shown, and choice is the camera or the gallery
        // entry in it.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return shadowOf(profile).getNextStartedActivityForResult();
    }

    /** Plays the crop app on the picture at `source` (hands back a square of `color`), returns the uploaded photoUrl once it shows. */
    private String cropAndUpload(PersonalMessageActivity profile, Uri source, int color, String phone) throws Exception {
        // After the camera or gallery result, the app starts the crop, which is asked for an
        // output 200 pixels wide.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(source, crop.intent.getData());
        assertEquals(200, crop.intent.getIntExtra("outputX", 0));
        // Read before the crop answers, so that the wait below spots the upload as a change of
        // photoUrl.
        String before = mBackend.account(phone).getString("photoUrl");
        // The crop answers with the bitmap in the "data" extra: a 200-pixel square of the colour.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo(color, 200)));
        AppRun.waitFor("the upload", () -> !before.equals(mBackend.account(phone).getString("photoUrl")));
        String photoUrl = mBackend.account(phone).getString("photoUrl");
        // Next, the app's own user info must take the new URL.
        AppRun.waitFor("the new avatar", () -> photoUrl.equals(AppConfig.getInstance().mUserInfo.getPhotoUrl()));
        waitForImage((ImageView) profile.findViewById(R.id.img_user_heard_personal_message), color);
        return photoUrl;
    }

    private static Bitmap photo(int color, int size) {
        // ARGB_8888 filled with one colour, so the centre pixel still shows that colour after JPEG
        // coding and scaling.
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Waits until Glide has put the server's picture of this colour into the view. */
    private static void waitForImage(ImageView view, int color) throws Exception {
        AppRun.waitFor("the avatar", () -> {
            if (!(view.getDrawable() instanceof GlideBitmapDrawable)) {
                return false;
            }
            Bitmap b = ((GlideBitmapDrawable) view.getDrawable()).getBitmap();
            // Only the centre pixel is sampled.
            return near(color, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
        });
    }

    /**
     * Sums the per-channel differences and accepts under 60. For example, 0xFFFF0000 against
     * 0xF0100808 gives 15 + 16 + 8 = 39, which passes.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 60;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks v once the app's 500 ms double-click guard lets it, returns the toast it leads to. */
    private static String clickForToast(View v) throws Exception {
        // Idles first, so that the double-click guard has let go before the click.
        AppRun.idle();
        return AppRun.clickForToast(v);
    }

}
