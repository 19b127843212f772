/*
 * Tests the safety check behind the download sheet's badge in three ways. The first shows
 * QBDownloadSheet for URLs on the test server and waits for the badge: "高风险" for one file, or "未知"
 * once a Security.doSecurityReqest call for an unlisted file has been recorded. The second calls
 * MttSecurityManager.decodeUrlResponse directly by reflection on a hand-built SecurityBindDate,
 * checking how a resource's result is reported against its page. The third points WUP_SERVER at a
 * closed port so the check fails, and expects the plain sheet.
 */
package com.tencent.mtt.miniqb.download;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityResponse;
import com.tencent.mtt.miniqb.download.business.DownloadInfo;
import com.tencent.mtt.miniqb.download.business.MttSecurityManager;
import com.tencent.mtt.miniqb.download.business.QBDownloadSheet;
import com.tencent.tbs.x5core.SmttServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.Callable;

import stubs.server.WupServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The file safety check behind the download sheet's badge. */
@RunWith(RobolectricTestRunner.class)
public class DownloadSafetyTest {

    private Activity mHost;
    private WupServer mServer;

    @Before
    public void setUp() throws Exception {
        mHost = DownloadRun.boot();
        mServer = DownloadRun.server();
    }

    /**
     * The file name is the part after the last slash; for example, "/files/risky.apk" gives
     * "risky.apk", and a path with no slash gives the whole path, since lastIndexOf returns -1.
     * The returned view is the decor view of the latest dialog, taken to be this sheet.
     */
    private View sheet(String path) throws Exception {
        DownloadInfo info = new DownloadInfo();
        info.url = mServer.url() + path;
        info.fileName = path.substring(path.lastIndexOf('/') + 1);
        QBDownloadSheet sheet = new QBDownloadSheet(mHost, "");
        sheet.setDownloadInfo(info);
        sheet.setFileName(info.fileName);
        sheet.setFileSize("64K");
        sheet.show(true);
        return DownloadRun.latestDialog().getWindow().getDecorView();
    }

    /**
     * Counts calls the test server recorded under that exact name, duplicates included, so a new
     * check shows as a higher count.
     */
    private int securityCalls() {
        return Collections.frequency(mServer.calls(), "Security.doSecurityReqest");
    }

    @Test
    public void sheetShowsHighRiskOrUnknownAsTheServerDecides() throws Exception {
        // The badge is polled because the server's answer arrives after the sheet is shown.
        final View risky = sheet("/files/risky.apk");
        DownloadRun.waitFor("the high-risk badge", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DownloadRun.textsOf(risky).contains("高风险");
            }
        });
        // The first sheet is dismissed before the second one is shown.
        DownloadRun.latestDialog().dismiss();

        // The count is taken before the second sheet, so only a call made for it raises the count
        // above before.
        final int before = securityCalls();
        View unchecked = sheet("/other/notes.txt");
        DownloadRun.waitFor("the check of an unlisted file", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return securityCalls() > before;
            }
        });
        // After the call is seen, 500 ms of looper time lets the answer reach the badge before the
        // badge is read.
        DownloadRun.idle(500);
        DownloadRun.text(unchecked, "未知");
        // The unknown label must stand alone, with no safe badge beside it.
        assertFalse(DownloadRun.textsOf(unchecked).contains("安全"));
    }

    /** A dangerous resource of a page is reported against the page and stops the page's own result. */
    @Test
    public void dangerousResourceResultStopsThePageNotification() throws Exception {
        // The singleton also serves as the enclosing instance of the inner bind class.
        MttSecurityManager manager = MttSecurityManager.getInstance();
        Object danger = bindData(manager, "http://page.example/", "http://ads.example/x.js");
        BrokerSecurityResponse rsp = new BrokerSecurityResponse();
        rsp.iSecurityLevel = MttSecurityManager.SECURITY_LEVEL_DANAGER_HIGH;
        rsp.strSecurityType = "钓鱼网站";
        // A high-danger answer for the resource is returned with the page's URL as level.url and
        // the resource listed under it, and mIsNeedNotify is cleared on the bind.
        MttSecurityManager.SecurityLevel level = decode(manager, danger, rsp);
        assertEquals(MttSecurityManager.SECURITY_LEVEL_DANAGER_HIGH, level.level);
        assertEquals("http://page.example/", level.url);
        assertTrue(level.isResourceUrlExist("http://ads.example/x.js", 1));
        assertFalse(needNotify(danger));

        // A second bind for another resource of the same page, this time answered as safe.
        Object safe = bindData(manager, "http://page.example/", "http://cdn.example/y.js");
        rsp.iSecurityLevel = MttSecurityManager.SECURITY_LEVEL_SAFE;
        level = decode(manager, safe, rsp);
        // A safe resource does not make the page safe: the level comes back unknown, and the bind
        // still needs notifying.
        assertEquals(MttSecurityManager.SECURITY_LEVEL_UNKNOWN, level.level);
        assertTrue(needNotify(safe));
    }

    /** No WUP server: the check fails, and an APK still gets the plain sheet with the unknown badge. */
    @Test
    public void failedCheckStillShowsThePlainSheet() throws Exception {
        // Binding port 0 takes a free port from the OS; closing it leaves a local port with
        // nothing listening, so connections to it are refused.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        // WUP_SERVER is static, so from here on the module's security requests go to the closed
        // port.
        SmttServiceImpl.WUP_SERVER = "http://127.0.0.1:" + port + "/";
        MidPage.onDownloadStart(mHost, mServer.url() + "/files/sample.apk", "GET", null, "Mozilla/5.0", null,
                "application/vnd.android.package-archive", 262144L, mServer.url() + "/page.html", null);
        DownloadRun.waitFor("the plain sheet", 30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = DownloadRun.latestDialog();
                return d != null && d.isShowing() && DownloadRun.textsOf(d.getWindow().getDecorView()).contains("普通下载");
            }
        });
        View plain = DownloadRun.latestDialog().getWindow().getDecorView();
        DownloadRun.text(plain, "sample.apk");
        DownloadRun.text(plain, "未知");
        // Since the check gave nothing, no safe-install offer may appear.
        assertFalse(DownloadRun.textsOf(plain).contains("安全安装"));
    }

    /**
     * SecurityBindDate is a non-static inner class, so its private constructor takes the enclosing
     * MttSecurityManager as its only argument.
     */
    private static Object bindData(MttSecurityManager manager, String page, String resource) throws Exception {
        // The inner class is looked up by its binary name, Outer$Inner.
        Class<?> c = Class.forName(MttSecurityManager.class.getName() + "$SecurityBindDate");
        Constructor<?> ctor = c.getDeclaredConstructor(MttSecurityManager.class);
        ctor.setAccessible(true);
        Object bind = ctor.newInstance(manager);
        set(bind, "mCheckUrl", page);
        MttSecurityManager.SecurityResourceUrlInfo info = new MttSecurityManager.SecurityResourceUrlInfo();
        info.url = resource;
        set(bind, "mResourceUrl", info);
        return bind;
    }

    /**
     * getMethods lists public methods, inherited ones included. The first one named
     * decodeUrlResponse is invoked with the bind's check URL, the response and the bind; overloads
     * are not told apart.
     */
    private static MttSecurityManager.SecurityLevel decode(MttSecurityManager manager, Object bind,
                                                           BrokerSecurityResponse rsp) throws Exception {
        for (java.lang.reflect.Method m : MttSecurityManager.class.getMethods()) {
            if (m.getName().equals("decodeUrlResponse")) {
                return (MttSecurityManager.SecurityLevel) m.invoke(manager, get(bind, "mCheckUrl"), rsp, bind);
            }
        }
        throw new AssertionError("no decodeUrlResponse");
    }

    /**
     * The field value is cast to Boolean and unboxed on return.
     */
    private static boolean needNotify(Object bind) throws Exception {
        return (Boolean) get(bind, "mIsNeedNotify");
    }

    /**
     * getDeclaredField searches only the object's own class, not its superclasses, so each named
     * field must be declared on SecurityBindDate itself.
     */
    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
