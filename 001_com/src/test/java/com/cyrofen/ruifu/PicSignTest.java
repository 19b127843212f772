/*
 * Runs the photo sign-in screens under Robolectric against a stub backend and checks the outcome
 * both on screen and in the backend's records for u1001. Each test logs in through AppRun and
 * walks from the home tile to the projects and then the time points. It plays the camera by
 * writing a JPEG at the URI the app supplied, then opens the sign screen with a faked GPS fix and
 * the shadow geocoder below. The geocoder's static sAddress is shared state that setUp resets. The
 * helpers must run in order: takePhoto before signScreen, and waitFinished before returnResult.
 */
package com.cyrofen.ruifu;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.model.PicSignRecordModel;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.view.activity.MainActivity;
import com.cyrofen.ruifu.view.activity.PhotoActivity;
import com.cyrofen.ruifu.view.activity.PicSignActivity;
import com.cyrofen.ruifu.view.activity.PicSignItemListActivity;
import com.cyrofen.ruifu.view.activity.PicSignListActivity;
import com.cyrofen.ruifu.view.activity.PicSignRecordListActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubs.server.Backend;

import static com.cyrofen.ruifu.AppRun.PASSWORD;
import static com.cyrofen.ruifu.AppRun.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photo sign-in (home tile, projects, time points, camera, location, submit) and the sign-in
 * records (grid, photo viewer, upload of a photo kept on the phone), for u1001: the test with
 * a successful sign-in uses point t1001, the others t2002, which they leave open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PicSignTest.AddressGeocoder.class, AppRun.MediaScanner.class})
public class PicSignTest {

    // The place the geocoder reports by default; the first test expects it stored unchanged as the
    // record's signinAddress.
    private static final String ADDRESS = "江苏省南京市玄武区中山路1号";

    // Taken fresh from AppRun in setUp; record() and the image download read from it.
    private Backend backend;

    /** The device's geocoder: it finds sAddress for every place, or nothing when that is null. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        /**
         * Static so that the shadow instance Robolectric creates sees what a test set; null makes
         * getFromLocation report an empty list instead of one address.
         */
        static String sAddress;

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as available regardless of the host JVM, so Geocoder.isPresent()
            // succeeds under the test.
            return true;
        }

        /**
         * Shadows the listener-based lookup: the coordinates and the max count are ignored, and
         * the answer has a single address line.
         */
        @Implementation
        protected void getFromLocation(double latitude, double longitude, int max, Geocoder.GeocodeListener listener) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, sAddress);
            listener.onGeocode(sAddress == null ? Collections.<Address>emptyList() : Collections.singletonList(address));
        }
    }


    @Before
    public void setUp() throws Exception {
        backend = AppRun.backend();
        // Reset before every test because the field is static and
        // aFixWithoutAnAddressCannotBeSubmitted sets it to null.
        AddressGeocoder.sAddress = ADDRESS;
    }

    @Test
    public void photoSignInOnAFreshInstallIsRecordedWithItsPhoto() throws Exception {
        // Row 1 of the first project is already signed on the server, so tapping it only toasts
        // and starts nothing; the photo folder does not exist yet, as on a fresh install.
        PicSignItemListActivity items = timePoints(0);
        assertEquals("已签到", AppRun.clickForToast(row(items, R.id.rv_pic_sign_item_list, 1)));
        assertNull(shadowOf(items).getNextStartedActivity());
        assertFalse(new File(AppConfig.getInstance().mPicSignPath).exists());

        File photo = takePhoto(items, 0);
        // The app names the photo after the time point inside mPicSignPath, so point 0 of the
        // first project gives t1001.jpg.
        assertEquals(new File(AppConfig.getInstance().mPicSignPath, "t1001.jpg"), photo);
        PicSignActivity sign = signScreen(items);
        assertNotNull(((ImageView) sign.findViewById(R.id.photo_picSign)).getDrawable());
        // The header's right button submits the sign-in.
        sign.findViewById(R.id.tv_right_head).performClick();
        waitFinished(sign);
        returnResult(items, sign);

        assertEquals("已签到", state(items, 0));
        // The local photo is deleted once its upload has succeeded.
        assertFalse(photo.exists());
        JSONObject record = record("t1001");
        assertEquals(ADDRESS, record.getString("signinAddress"));
        assertEquals("/upload/psign/" + record.getString("psignRecordID") + ".jpg", record.getString("signinImage"));
        // Every JPEG starts with the byte 0xFF of its start-of-image marker, so this shows the
        // server serves the uploaded image at the recorded path.
        assertEquals(0xFF, read(backend.url() + record.getString("signinImage"))[0] & 0xFF);
    }

    @Test
    public void rejectedSignInLeavesThePointUnsigned() throws Exception {
        PicSignItemListActivity items = timePoints(1);
        File photo = takePhoto(items, 1);
        PicSignActivity sign = signScreen(items);
        // The session ends on the server (signed out on another phone) before the submit.
        read(backend.url() + "/api/common.ashx?action=logout&uid=u1001");
        // The server refuses the submit with the log-in-first toast; the back button then closes
        // the screen without a successful result.
        assertEquals("请先登录", AppRun.clickForToast(sign.findViewById(R.id.tv_right_head)));
        sign.findViewById(R.id.imgbtn_left_head).performClick();
        waitFinished(sign);
        returnResult(items, sign);

        assertEquals("未签到", state(items, 1));
        // After the failed submit the photo stays on the phone, where it can be uploaded later,
        // and no record reaches the server.
        assertTrue(photo.exists());
        assertNull(record("t2002"));
    }

    @Test
    public void aFixWithoutAnAddressCannotBeSubmitted() throws Exception {
        AddressGeocoder.sAddress = null;
        PicSignItemListActivity items = timePoints(1);
        takePhoto(items, 1);
        PicSignActivity sign = signScreen(items);
        // With no address found, the address label stays empty and the submit is refused with a
        // toast.
        assertEquals("", text(sign.findViewById(R.id.tv_picSign_address)));
        assertEquals("未定位到当前位置", AppRun.clickForToast(sign.findViewById(R.id.tv_right_head)));
    }

    @Test
    public void recordsOpenServerPhotosAndUploadOneKeptOnThePhone() throws Exception {
        PicSignListActivity projects = projects();
        AppRun.idle();
        // On the projects screen the header's right button opens the sign-in records.
        projects.findViewById(R.id.tv_right_head).performClick();
        final PicSignRecordListActivity records = AppRun.next(projects, PicSignRecordListActivity.class);
        // The records screen fills this list on the application object, so waiting on its size
        // sees the load finish.
        final List<PicSignRecordModel> shown = MyApplication.getInstance().mPicSignRecordModelList;
        AppRun.waitFor("the records", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.size() >= 2;
            }
        });
        XRecyclerView grid = (XRecyclerView) records.findViewById(R.id.rv_sign_record_list);
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Positions are looked up by record ID so that the test does not depend on the order the
        // server returns.
        int onServer = indexOf(shown, "r9001");
        int onPhone = indexOf(shown, "r9002");

        row(records, R.id.rv_sign_record_list, onServer).performClick();
        PhotoActivity photos = AppRun.next(records, PhotoActivity.class);
        assertEquals(shown.get(onServer).getSigninAddress(), text(photos.findViewById(R.id.tv_photo_address)));
        ((ViewPager) photos.findViewById(R.id.vp_photo)).setCurrentItem(onPhone);
        assertEquals(shown.get(onPhone).getSigninAddress(), text(photos.findViewById(R.id.tv_photo_address)));

        // r9002's photo (point t1002) is not on this phone yet: nothing to upload.
        row(records, R.id.rv_sign_record_list, onPhone).performClick();
        // Tapping a record opens a dialog whose OK button uploads the local photo named after that
        // record's time point, if the file exists.
        assertEquals("图片不存在", AppRun.clickForToast(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok_dialog)));
        // Kept from a sign-in whose photo upload failed.
        File photo = new File(AppConfig.getInstance().mPicSignPath, "t1002.jpg");
        photo.getParentFile().mkdirs();
        writeJpeg(photo);
        row(records, R.id.rv_sign_record_list, onPhone).performClick();
        assertEquals("上传成功", AppRun.clickForToast(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok_dialog)));
        // After the upload the local copy is deleted, and the server stores the image under the
        // record ID.
        assertFalse(photo.exists());
        assertEquals("/upload/psign/r9002.jpg", record("t1002").getString("signinImage"));
    }

    /** Logs in and opens the sign-in projects from the home tile. */
    private PicSignListActivity projects() throws Exception {
        MainActivity main = AppRun.login(PHONE, PASSWORD);
        // The home tab's storage permission request is left unanswered: nothing here needs it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        AppRun.idle();
        main.findViewById(R.id.ll_pic_sign_home).performClick();
        return AppRun.next(main, PicSignListActivity.class);
    }

    /** The time points of project `project` (p101, p102). */
    private PicSignItemListActivity timePoints(int project) throws Exception {
        final PicSignListActivity projects = projects();
        AppRun.waitFor("the projects", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than one entry means both projects are loaded, so either row index can be
                // tapped.
                return MyApplication.getInstance().mPicSignModelList.size() > 1;
            }
        });
        row(projects, R.id.rv_pic_sign_list, project).performClick();
        return AppRun.next(projects, PicSignItemListActivity.class);
    }

    /** The click target of list row i (the list keeps its refresh header at position 0). */
    private static View row(Activity activity, int list, int i) {
        AppRun.idle();
        XRecyclerView rv = (XRecyclerView) activity.findViewById(list);
        // Measuring and laying out at a fixed size binds the view holders without a window;
        // otherwise findViewHolderForLayoutPosition would find nothing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        // Layout position i + 1 skips the refresh header, so data row 0 is position 1.
        return rv.findViewHolderForLayoutPosition(i + 1).itemView;
    }

    private static String state(PicSignItemListActivity items, int point) {
        return text(row(items, R.id.rv_pic_sign_item_list, point).findViewById(R.id.tv_common_state));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Taps time point `point`; plays the camera: writes a JPEG where the app asked, OK. */
    private static File takePhoto(PicSignItemListActivity items, int point) throws Exception {
        row(items, R.id.rv_pic_sign_item_list, point).performClick();
        // The app starts the camera for a result, and the test must act as the camera.
        ShadowActivity.IntentForResult camera = shadowOf(items).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The same start is also queued as a plain started activity; taking it here keeps later
        // checks from seeing it.
        shadowOf(items).getNextStartedActivity();
        // The test writes exactly where the app will look for the photo.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeJpeg(photo);
        // The result carries no data, so the app has to rely on the file it named.
        shadowOf(items).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return photo;
    }

    /** Opens the sign screen the app asked for, with a GPS fix, and waits for the located place. */
    private static PicSignActivity signScreen(PicSignItemListActivity items) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission and a last known GPS location let the app get a fix without any real
        // provider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.0603);
        fix.setLongitude(118.7969);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Peeked, not taken, so that returnResult can later take the same request.
        Intent intent = shadowOf(items).peekNextStartedActivityForResult().intent;
        assertEquals(PicSignActivity.class.getName(), intent.getComponent().getClassName());
        final PicSignActivity sign = Robolectric.buildActivity(PicSignActivity.class, intent).setup().get();
        AppRun.waitFor("the located place", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The loading icon is hidden once the lookup has ended, whether or not it found an
                // address.
                return sign.findViewById(R.id.img_loading_picSign_address).getVisibility() == View.GONE;
            }
        });
        AppRun.idle();
        return sign;
    }

    private static void waitFinished(final Activity activity) throws Exception {
        AppRun.waitFor("the screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isFinishing turns true as soon as the screen calls finish().
                return activity.isFinishing();
            }
        });
    }

    /** Hands the closed sign screen's result back to the time points. */
    private static void returnResult(PicSignItemListActivity items, PicSignActivity sign) {
        ShadowActivity.IntentForResult request = shadowOf(items).getNextStartedActivityForResult();
        // Delivers the sign screen's result code and data to the time points as Android would on
        // return.
        shadowOf(items).receiveResult(request.intent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
    }

    // Returns null when no record of u1001 has this time point; the rejected sign-in test relies
    // on that.
    private JSONObject record(String timePointID) {
        JSONArray records = backend.records("u1001");
        for (int i = 0; i < records.size(); i++) {
            if (timePointID.equals(records.getJSONObject(i).getString("psignTimePointID"))) {
                return records.getJSONObject(i);
            }
        }
        return null;
    }

    private static int indexOf(List<PicSignRecordModel> list, String recordID) {
        for (int i = 0; i < list.size(); i++) {
            if (recordID.equals(list.get(i).getPsignRecordID())) {
                return i;
            }
        }
        // Fails with the missing ID rather than returning -1, which would break later calls with
        // an index error.
        throw new AssertionError("no record " + recordID);
    }

    private static void writeJpeg(File file) throws Exception {
        // A solid-colour bitmap compressed at quality 90 gives a real JPEG that the app can decode
        // and show.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Files.write(file.toPath(), jpeg.toByteArray());
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response, or throws if the server answers with an error.
            return in.readAllBytes();
        }
    }

}
