/*
 * Sends WUPRequest objects through WUPTaskProxy.send after booting MiniQbHost, then waits on a
 * Callback latch for the answer. Callback records whether onWUPTaskSuccess or onWUPTaskFail ran
 * and keeps the request and response it was given. Its await fails the test after 60 seconds, or
 * when no request was passed. The success tests read the WUPResponse's return code, request ID,
 * servant name and typed body. The failure test points SmttServiceImpl.WUP_SERVER at a closed
 * port, then boots again before sending a request that cannot be encoded.
 */
package com.tencent.mtt.miniqb.basemodule.wup;

import android.os.IBinder;

import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityRequest;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityResponse;
import com.tencent.tbs.x5core.SmttServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A WUPRequest sent with WUPTaskProxy.send goes through the host stand-in's service object
 * to the WUP server stand-in, and the answer comes back through MidPage.handleWupCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class WupTest {

    @Before
    public void setUp() throws Exception {
        MiniQbHost.boot();
    }

    @Test
    public void securityCheckRoundTrip() throws Exception {
        BrokerSecurityRequest req = new BrokerSecurityRequest();
        req.strUrl = "http://danger.example/login";
        // Servant and function name select the server-side handler; the servant name comes back on
        // the response.
        WUPRequest request = new WUPRequest("Security", "doSecurityReqest");
        request.put("stReq", req);
        // The ID must come back unchanged on the response, as checked below.
        request.setRequstID(7);
        Callback callback = new Callback();
        request.setRequestCallBack(callback);

        // send returns true when the request has been handed over; the answer arrives later on the
        // callback.
        assertTrue(WUPTaskProxy.send(request));
        callback.await();

        assertTrue(callback.succeeded);
        // The callback gets the very request object that was sent.
        assertSame(request, callback.request);
        WUPResponse response = (WUPResponse) callback.response;
        assertEquals(Integer.valueOf(0), response.getReturnCode());
        assertTrue(response.isSuccess());
        assertEquals(7, response.getRequestId());
        assertEquals("Security", response.getServantName());
        BrokerSecurityResponse rsp = (BrokerSecurityResponse) response.get("stResp");
        assertEquals(1, rsp.iSecurityLevel);
        assertEquals("钓鱼网站", rsp.strSecurityType);
        // The detail description arrives as bytes and is compared after UTF-8 decoding.
        assertEquals("该网站冒充银行页面，骗取账号和密码",
                new String(rsp.vDetailDescription, StandardCharsets.UTF_8));
        assertEquals("危险网站", rsp.strSiteDesc);
    }

    /**
     * The server's return code reaches the callback whether the reply is decoded with the
     * request's class loader or without one (with one it used to be dropped, so every reply
     * looked successful).
     */
    @Test
    public void returnCodeOfTheServerReachesTheCallback() throws Exception {
        // Two passes: decoding without a class loader and with the test's loader.
        for (ClassLoader loader : new ClassLoader[] {null, WupTest.class.getClassLoader()}) {
            // An unknown function still brings a reply, so onWUPTaskSuccess runs. The failure
            // shows only in the return code -1 and in isSuccess.
            WUPRequest request = new WUPRequest("Security", "noSuchFunction");
            request.put("stReq", new BrokerSecurityRequest());
            request.setClassLoader(loader);
            Callback callback = new Callback();
            request.setRequestCallBack(callback);

            assertTrue(WUPTaskProxy.send(request));
            callback.await();

            assertTrue(callback.succeeded);
            WUPResponse response = (WUPResponse) callback.response;
            // The message names the loader, so a failure shows which pass broke.
            assertEquals("loader " + loader, Integer.valueOf(-1), response.getReturnCode());
            assertFalse("loader " + loader, response.isSuccess());
            assertNull(response.get("stResp"));
        }
    }

    /**
     * A transport that fails (nothing listens at the server's address) and a request that cannot
     * be encoded both end in onWUPTaskFail with the request.
     */
    @Test
    public void failuresReportFailure() throws Exception {
        // Binding port 0 takes a free port; closing it at once leaves nothing listening, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        // The static server address is overwritten for the rest of this test.
        SmttServiceImpl.WUP_SERVER = "http://127.0.0.1:" + port + "/";
        WUPRequest request = new WUPRequest("Security", "doSecurityReqest");
        request.put("stReq", new BrokerSecurityRequest());
        Callback callback = new Callback();
        request.setRequestCallBack(callback);
        WUPTaskProxy.send(request);
        callback.await();
        assertFalse(callback.succeeded);
        assertSame(request, callback.request);

        MiniQbHost.boot();
        WUPRequest unencodable = new WUPRequest("Security", "doSecurityReqest");
        // A Date as the body value, which the request cannot encode, so the failure comes before
        // any transport.
        unencodable.put("stReq", new Date());
        Callback callback2 = new Callback();
        unencodable.setRequestCallBack(callback2);
        WUPTaskProxy.send(unencodable);
        callback2.await();
        assertFalse(callback2.succeeded);
        assertSame(unencodable, callback2.request);
    }

    static class Callback implements IWUPRequestCallBack {
        /**
         * Callbacks run on another thread; the latch gives the test thread a point to read the
         * fields after.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile fields written by the callback thread and read by the test thread.
         */
        volatile boolean succeeded;
        volatile WUPRequestBase request;
        volatile WUPResponseBase response;

        @Override
        public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
            this.request = request;
            this.response = response;
            succeeded = true;
            done.countDown();
        }

        @Override
        public void onWUPTaskFail(WUPRequestBase request) {
            this.request = request;
            succeeded = false;
            done.countDown();
        }

        @Override
        public IBinder asBinder() {
            // No binder is returned.
            return null;
        }

        void await() throws InterruptedException {
            assertTrue("no answer from the host", done.await(60, TimeUnit.SECONDS));
            // Both callbacks store the request, so null here means a callback ran without one.
            assertNotNull(request);
        }
    }
}
