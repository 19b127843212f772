package com.tencent.mtt.miniqb;

import android.app.Application;
import android.os.Looper;

import com.tencent.mtt.miniqb.base.CookieManager;
import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.SmttService;
import com.tencent.mtt.miniqb.basemodule.baseinfo.GUIDFactory;
import com.tencent.mtt.miniqb.basemodule.settings.PublicSettingManager;
import com.tencent.mtt.miniqb.basemodule.utils.NetworkUtils;
import com.tencent.tbs.x5core.SmttServiceFactory;
import com.tencent.tbs.x5core.SmttServiceImpl;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import dalvik.system.DexClassLoader;
import stubs.server.WupServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the web-engine host for the mini browser module under Robolectric: the WUP server
 * stand-in on 127.0.0.1, then MidPage.init with the app's context, a DexClassLoader whose parent
 * is the app's class loader (so the host classes come from stubs/) and an install directory.
 */
public final class MiniQbHost {

    private static WupServer sServer;

    private MiniQbHost() {
    }

    /** One WUP server for the whole run; the host and the module are pointed at it. */
    public static WupServer server() throws Exception {
        if (sServer == null) {
            sServer = WupServer.start();
        }
        return sServer;
    }

    /**
     * Robolectric makes a new Application for each test; the module's and the host's singletons
     * outlive it, so they are dropped and the module is booted again as the host does.
     */
    public static Application boot() throws Exception {
        reset();
        return start();
    }

    /** MidPage.init as the host calls it, the host and the module pointed at the WUP server. */
    public static Application start() throws Exception {
        WupServer server = server();
        SmttServiceImpl.WUP_SERVER = server.url() + "/";
        NetworkUtils.setWupAddressByForce(server.url());
        Application app = RuntimeEnvironment.getApplication();
        File installDir = app.getDir("tes", 0);
        DexClassLoader dex = new DexClassLoader("", app.getCacheDir().getAbsolutePath(), null,
                app.getClassLoader());
        MidPage.init(app, dex, installDir.getAbsolutePath());
        return app;
    }

    /** Drops the singletons of the module and the host without booting the module. */
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[] {MidPageController.class, SmttService.class, GUIDFactory.class,
                PublicSettingManager.class, CookieManager.class,
                com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager.class,
                com.tencent.tbs.common.stat.TBSStatManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive() && f.getType() != String.class
                        && !f.getType().isArray()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Field services = SmttServiceFactory.class.getDeclaredField("sServices");
        services.setAccessible(true);
        ((Map<?, ?>) services.get(null)).clear();
    }

    /** The host's service object that the module was handed. */
    public static SmttServiceImpl hostService() {
        return SmttServiceFactory.getSmttService((byte) 1);
    }

    /** Lets the main looper run until the condition holds (10 s at most). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
