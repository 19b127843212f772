/*
 * Drives TaskManager with WUPTask and PictureTask against local HTTP servers and records each
 * task's observer callbacks in Events. A test adds a task to the shared TaskManager, or to its own
 * instance for cancelling, waits on the Events latches and compares the ordered event list with an
 * expected string. startServer builds an HttpServer whose handler counts requests in mRequests
 * and, when given a size, streams a body until mRelease opens. tearDown opens mRelease and stops
 * the server, so no handler keeps writing after a test. The redirect test uses its own /hop/
 * context, which counts down a number in the path.
 */
package com.tencent.mtt.miniqb.basemodule.task;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.mtt.miniqb.base.ui.widget.PictureTask;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalReq;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalRsp;
import com.tencent.mtt.miniqb.basemodule.wup.taf.UniPacket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * TaskManager runs the module's tasks (WUPTask, PictureTask) and their observers are told
 * created, started, progress, completed or failed; cancelTask stops one.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /**
     * The server of the current test, or null when only MiniQbHost's server is used; tearDown
     * stops it.
     */
    private HttpServer mServer;
    /**
     * Counts requests reaching startServer's handler; cancelStopsATask resets it before checking
     * the queue.
     */
    private final AtomicInteger mRequests = new AtomicInteger();
    /**
     * One-shot latch: once counted down it stays open, and every streaming handler stops at its
     * next wait.
     */
    private final CountDownLatch mRelease = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        MiniQbHost.boot();
    }

    @After
    public void tearDown() {
        // The release comes before stop(0), so handlers still streaming leave their loops instead
        // of writing into a stopped server.
        mRelease.countDown();
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    /** The address bar's request as WUPKeepAliveConnection sends it: a WUPTask posting a packet. */
    @Test
    public void wupTaskRunsAndIsToldCreatedStartedCompleted() throws Exception {
        AssociationalReq req = new AssociationalReq();
        req.sKeyWord = "天气";
        UniPacket packet = new UniPacket();
        packet.setServantName("hotword");
        packet.setFuncName("getAssociationalWords");
        packet.put("req", req);
        // The encoded packet becomes the request body of the task.
        WUPTask task = new WUPTask(packet.encode(), false);
        Events events = new Events();
        task.addObserver(events);
        // The list starts with "created" only because of this explicit call; tasks in the other
        // tests skip it and their lists start with "started".
        task.fireTaskCreatedEvent();
        TaskManager.getInstance().addTask(task);

        events.awaitEnd();
        assertEquals("[created, started, completed]", events.toString());
        UniPacket reply = new UniPacket();
        // The reply is a packet whose "" entry holds the return code and whose "rsp" entry holds
        // the typed response.
        reply.decode(task.getResponseData());
        assertEquals(Integer.valueOf(0), reply.get(""));
        AssociationalRsp rsp = reply.get("rsp");
        assertEquals(2, rsp.vAssociationalWordsList.size());
        assertEquals("天气预报", rsp.vAssociationalWordsList.get(0).sAssociationalWordName);
    }

    /**
     * A picture task whose file is missing, and a WUP task whose server does not answer 200,
     * are told failed and never completed.
     */
    @Test
    public void failedTasksAreToldFailed() throws Exception {
        // MiniQbHost's server has no file at /files/none.png, so the picture task must fail.
        String base = MiniQbHost.server().url();
        PictureTask missing = new PictureTask(base + "/files/none.png", null);
        Events missingEvents = new Events();
        missing.addObserver(missingEvents);
        TaskManager.getInstance().addTask(missing);
        missingEvents.awaitEnd();
        assertEquals("[started, failed]", missingEvents.toString());
        // A failed task keeps no response data.
        assertNull(missing.getResponseData());

        // Status 500 with size 0 sends headers with length -1, meaning no body.
        startServer(500, 0);
        WUPTask wup = new WUPTask(new byte[] {1, 2, 3}, false);
        // Sends this task to the local server that answers 500.
        wup.setUrl(url());
        Events wupEvents = new Events();
        wup.addObserver(wupEvents);
        TaskManager.getInstance().addTask(wup);
        wupEvents.awaitEnd();
        assertEquals("[started, failed]", wupEvents.toString());
        assertNull(wup.getResponseData());
    }

    /**
     * A picture task follows the Location of the redirects its requester hands back (a path on
     * the same server, then another server), up to six of them, and completes with the file's
     * bytes; one more redirect is a failure.
     */
    @Test
    public void pictureTaskFollowsRedirects() throws Exception {
        final String file = MiniQbHost.server().url() + "/files/readme.txt";
        // Port 0 lets the system pick a free port, read back below to build the base URL.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/hop/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // The count is the last path segment, e.g. /hop/5 gives 5.
                int left = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
                if (left >= 0) {
                    // A count above 0 redirects to the next lower count, and 0 redirects to the
                    // file. A negative count gets a 302 with no Location.
                    exchange.getResponseHeaders().set("Location", left > 0 ? "/hop/" + (left - 1) : file);
                }
                // Length -1 means the 302 carries no body.
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
            }
        });
        mServer.start();
        String base = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/hop/";

        // /hop/5 answers with six redirects (counts 5, 4, 3, 2, 1, 0) before the file, the most
        // the task accepts.
        PictureTask picture = new PictureTask(base + "5", null);
        Events events = new Events();
        picture.addObserver(events);
        TaskManager.getInstance().addTask(picture);
        events.awaitEnd();
        // Progress shows once however often it was reported, because Events records it only the
        // first time.
        assertEquals("[started, progress, completed]", events.toString());
        // The completed data must equal the file's exact UTF-8 bytes, with no redirect body mixed
        // in.
        assertArrayEquals(("这是一个测试文本文件。\nThis is a plain text file served for downloads and the file reader.\n")
                .getBytes(StandardCharsets.UTF_8), picture.getResponseData());

        // /hop/6 needs seven redirects, one past the limit.
        PictureTask tooFar = new PictureTask(base + "6", null);
        Events tooFarEvents = new Events();
        tooFar.addObserver(tooFarEvents);
        TaskManager.getInstance().addTask(tooFar);
        tooFarEvents.awaitEnd();
        assertEquals("[started, failed]", tooFarEvents.toString());
        assertNull(tooFar.getResponseData());

        // a redirect that names no place fails too
        PictureTask nowhere = new PictureTask(base + "-1", null);
        Events nowhereEvents = new Events();
        nowhere.addObserver(nowhereEvents);
        TaskManager.getInstance().addTask(nowhere);
        nowhereEvents.awaitEnd();
        // The -1 hop sends a redirect with no Location, which ends the task as failed.
        assertEquals("[started, failed]", nowhereEvents.toString());
    }

    /**
     * Cancelling a picture task in the middle of its body ends it as failed at once, not as
     * completed with the part it had, nor when the server finishes; a task still waiting in the
     * queue (all five core threads busy) is taken off it and never runs.
     */
    @Test
    public void cancelStopsATask() throws Exception {
        // its own manager, so that no task left by other tests holds a core thread
        TaskManager manager = new TaskManager();
        // Declares 1 << 20 = 1048576 bytes but sends 16 bytes every 100 ms, about 160 bytes a
        // second. The body would take roughly 6500 seconds, so it cannot finish during the test.
        startServer(200, 1 << 20);
        PictureTask picture = new PictureTask(url(), null);
        Events events = new Events();
        picture.addObserver(events);
        manager.addTask(picture);
        // Cancelling only after progress makes sure the task is in the middle of the body.
        events.awaitProgress();
        long canceled = System.currentTimeMillis();
        manager.cancelTask(picture);
        events.awaitEnd();
        // Ten seconds is far below the body's length, so the failure comes from the cancel and not
        // from the server.
        assertTrue(System.currentTimeMillis() - canceled < 10000);
        assertTrue(events.toString(), events.toString().endsWith("failed]"));
        assertNull(picture.getResponseData());

        mRequests.set(0);
        List<Events> busy = new ArrayList<Events>();
        // Five streaming requests that hold the manager's threads until mRelease opens.
        for (int i = 0; i < 5; i++) {
            PictureTask holder = new PictureTask(url(), null);
            Events holderEvents = new Events();
            holder.addObserver(holderEvents);
            busy.add(holderEvents);
            manager.addTask(holder);
        }
        // Waiting for five server-side requests proves all five holders are running, so the next
        // task can only wait in the queue.
        MiniQbHost.waitFor("five requests", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mRequests.get() == 5;
            }
        });
        PictureTask queued = new PictureTask(url(), null);
        Events queuedEvents = new Events();
        queued.addObserver(queuedEvents);
        manager.addTask(queued);
        // Cancelled while still queued, before any thread takes it.
        manager.cancelTask(queued);
        // Opening the latch lets the five holders finish and frees their threads, which a task
        // left in the queue would then use.
        mRelease.countDown();
        for (Events holderEvents : busy) {
            holderEvents.awaitEnd();
        }
        // Gives a wrongly kept queued task time to start before its empty event list and the
        // request count are checked.
        Thread.sleep(300);
        assertEquals("[]", queuedEvents.toString());
        // Still five requests: the queued task never reached the server.
        assertEquals(5, mRequests.get());
    }

    // answers every request with the status; with a size, sends 16 bytes of that many every
    // 100 ms until the client goes or the test is over
    private void startServer(final int status, final int size) throws IOException {
        // Replaces mServer; one such server per test, and tearDown stops it.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Counted before anything else, so a request is counted even if writing later
                // fails.
                mRequests.incrementAndGet();
                try {
                    exchange.getRequestBody().close();
                    // The declared length is the given size, or -1 for no body when the size is 0.
                    exchange.sendResponseHeaders(status, size > 0 ? size : -1);
                    if (size > 0) {
                        OutputStream out = exchange.getResponseBody();
                        // The do-while sends at least 16 bytes even if the latch is already open.
                        // await returns true once released, which ends the loop. A client that has
                        // gone makes the write throw IOException, which is caught below.
                        do {
                            out.write(new byte[16]);
                            out.flush();
                        } while (!mRelease.await(100, TimeUnit.MILLISECONDS));
                    }
                } catch (InterruptedException e) {
                } catch (IOException e) {
                } finally {
                    // Closing the exchange in every case ends the response and frees the
                    // connection.
                    exchange.close();
                }
            }
        });
        // Without an executor the server handles exchanges on one thread, so five streaming
        // requests could not run at once.
        mServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        mServer.start();
    }

    private String url() {
        // Any path falls under the "/" context; /data only gives the request a path.
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/data";
    }

    /** Records the events told, in order. */
    static class Events implements TaskObserver {
        /**
         * Callbacks come from task threads while the test thread reads, hence a synchronized list.
         */
        private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());
        private final CountDownLatch mEnd = new CountDownLatch(1);
        private final CountDownLatch mProgress = new CountDownLatch(1);

        @Override
        public void onTaskCreated(Task task) {
            mEvents.add("created");
        }

        @Override
        public void onTaskStarted(Task task) {
            mEvents.add("started");
        }

        @Override
        public void onTaskProgress(Task task) {
            // Progress may be reported many times; it is recorded once so expected lists stay
            // fixed.
            if (!mEvents.contains("progress")) {
                mEvents.add("progress");
            }
            mProgress.countDown();
        }

        @Override
        public void onTaskFailed(Task task) {
            mEvents.add("failed");
            // Both failed and completed open the end latch, so awaitEnd returns on either outcome.
            mEnd.countDown();
        }

        @Override
        public void onTaskCompleted(Task task) {
            mEvents.add("completed");
            mEnd.countDown();
        }

        @Override
        public void onTaskExtEvent(Task task) {
        }

        void awaitEnd() throws InterruptedException {
            // Fails after 60 seconds; the 100 ms sleep then lets a late extra event, such as
            // completed after failed, appear in the list.
            assertTrue("task did not end: " + this, mEnd.await(60, TimeUnit.SECONDS));
            Thread.sleep(100);
        }

        void awaitProgress() throws InterruptedException {
            assertTrue("no progress: " + this, mProgress.await(60, TimeUnit.SECONDS));
        }

        @Override
        public String toString() {
            // Iterating a synchronized list must hold its lock, and toString iterates it.
            synchronized (mEvents) {
                return mEvents.toString();
            }
        }
    }
}
