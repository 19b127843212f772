/*
 * One worker thread, started by connectServer after an optional delay, dials a server and then
 * loops. Each pass takes one queued packet and does a blocking request and reply over the socket;
 * sendData only queues and wakes the worker. The queue and all socket fields are guarded by mLock.
 * disConnectServer sets the closed flag, closes the socket and interrupts the worker, which ends
 * the loop. HTTP framing is written and parsed by hand: a header block, then a body read by
 * Content-Length, by chunks, or to end of stream. Listener callbacks run on the worker thread.
 */
package com.tencent.mtt.miniqb.base.ui.network;

import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.NetworkUtils;
import com.tencent.mtt.miniqb.basemodule.wup.taf.UniPacket;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * A long-lived socket to a WUP server. Requests go over it one after the other as HTTP/1.1 POSTs
 * of the encoded packet (the form the WUP server takes), and each reply is decoded and handed to
 * the listener. The servers are the socket server list, else the WUP proxy address; a server that
 * cannot be reached is reported (with its index) and the next one tried; when none answers the
 * listener hears onAllServerFail. Packets sent before the socket is up wait for it (only the
 * newest, unless all are to be held).
 */
public class WUPStreamConnection implements IWUPConnection {
    /**
     * Dialing waits at most 10 s per server. On an open socket each blocking read gives up after
     * 20 s with a SocketTimeoutException, which exchange treats as a failed attempt.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;
    private static final String CONTENT_TYPE = "application/multipart-formdata";

    /**
     * Index of the server in use, kept across connections; SmartBoxManager resets it to 0 when
     * the network type changes.
     */
    public static int serverIndex = 0;

    /**
     * Failed connection attempts of this connection.
     */
    public int mFailedCount = 0;

    private WUPConnectionListener mListener;
    private byte mFromWhere = FROMWHERE_WEBVIEW;
    private boolean mIsNeedPenddingAll = false;
    /**
     * Guards the queue, the socket and its streams, mServer and mWorker, and is the monitor the
     * worker waits on for new packets.
     */
    private final Object mLock = new Object();
    /**
     * First in, first out; the worker always takes from the front.
     */
    private final LinkedList<UniPacket> mPending = new LinkedList<UniPacket>();
    private Socket mSocket;
    private InputStream mIn;
    private OutputStream mOut;
    private String mServer;
    /**
     * Both flags are volatile because the worker reads them outside mLock; mClosed is the stop
     * signal checked by every loop in the worker.
     */
    private volatile boolean mConnected = false;
    private volatile boolean mClosed = false;
    private Thread mWorker;
    /**
     * Milliseconds, set by reset; the worker sleeps for the larger of this and connectServer's
     * delay before it dials.
     */
    private int mDelayTime = 0;

    public WUPStreamConnection() {
    }

    /**
     * A name for the kind of failure, as the address bar records it when it switches the mode.
     */
    public static String getStaticNetworkException(Throwable e) {
        // The three named cases must be tested before the general IOException branch because they
        // are all IOException subclasses. For example, an EOFException gives "IO_EOFException",
        // and an IllegalArgumentException gives just its simple name.
        if (e == null) {
            return "";
        }
        if (e instanceof UnknownHostException) {
            return "UnknownHost";
        }
        if (e instanceof ConnectException) {
            return "Connect";
        }
        if (e instanceof SocketTimeoutException) {
            return "Timeout";
        }
        if (e instanceof IOException) {
            return "IO_" + e.getClass().getSimpleName();
        }
        return e.getClass().getSimpleName();
    }

    @Override
    public void connectServer(final long nDelayTime) {
        synchronized (mLock) {
            // A live worker means a connect is already under way or done, so a second call is
            // ignored. disConnectServer sets mWorker to null, which lets the next call start
            // afresh.
            if (mWorker != null && mWorker.isAlive()) {
                return;
            }
            // Clearing the flag lets a connection that was closed earlier be reopened by a new
            // worker.
            mClosed = false;
            mWorker = new Thread(new Runnable() {
                @Override
                public void run() {
                    // For example, connectServer(0) after reset(3) sleeps 3000 ms, while
                    // connectServer(5000) after reset(3) sleeps 5000 ms.
                    long delay = Math.max(nDelayTime, mDelayTime);
                    if (delay > 0) {
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            // An interrupt during the wait comes from disConnectServer, so the
                            // thread ends without dialing.
                            return;
                        }
                    }
                    work();
                }
            }, "WUPStreamConnection");
            mWorker.start();
        }
    }

    @Override
    public void disConnectServer() {
        Thread worker;
        synchronized (mLock) {
            // The flag is set first, so the worker sees it and exits instead of redialing, whether
            // it is woken by notifyAll, by the interrupt, or by its blocked read throwing once the
            // socket closes.
            mClosed = true;
            mPending.clear();
            closeSocket();
            worker = mWorker;
            mWorker = null;
            mLock.notifyAll();
        }
        if (worker != null) {
            worker.interrupt();
        }
    }

    @Override
    public void sendData(UniPacket pUniPackage) {
        if (pUniPackage == null) {
            return;
        }
        synchronized (mLock) {
            // Without hold-all, a newer packet replaces any that have not been taken yet. The
            // packet the worker is already exchanging is not affected. Packets queue whether or
            // not the socket is up.
            if (!mIsNeedPenddingAll) {
                mPending.clear();
            }
            mPending.add(pUniPackage);
            // Wakes the worker if it is waiting in work() for a packet.
            mLock.notifyAll();
        }
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public void setWupConnectionListener(WUPConnectionListener packageListener) {
        mListener = packageListener;
    }

    /**
     * Drops the old socket; the next connection waits nDelayTime seconds (taken as the number of
     * failures so far, capped at 10) before it dials.
     */
    @Override
    public void reset(int nDelayTime) {
        synchronized (mLock) {
            // The worker keeps running. Its next exchange finds mConnected false and calls open
            // directly, while the new delay is read only when connectServer starts a worker.
            closeSocket();
            // For example, reset(3) gives 3000 ms, reset(25) gives 10000 ms, and a negative count
            // gives 0.
            mDelayTime = Math.min(Math.max(nDelayTime, 0), 10) * 1000;
        }
    }

    @Override
    public void setFromWhere(byte nFromWhere) {
        mFromWhere = nFromWhere;
    }

    @Override
    public void setIsNeedPenddingAll(boolean isNeedPenddingAll) {
        mIsNeedPenddingAll = isNeedPenddingAll;
    }

    @Override
    public String getServer() {
        // Null until the first successful dial; after a close it still names the last server used.
        return mServer;
    }

    /**
     * Any error reading the socket server list is swallowed and the proxy address is used instead,
     * so the returned list always has at least one entry.
     */
    private static List<String> getServers() {
        List<String> servers = new ArrayList<String>();
        try {
            List<String> socketServers = NetworkUtils.getSocketServerList();
            if (socketServers != null) {
                servers.addAll(socketServers);
            }
        } catch (Exception e) {
        }
        if (servers.isEmpty()) {
            servers.add(NetworkUtils.getWupProxyAddress());
        }
        return servers;
    }

    private void work() {
        // When no server answers, the worker ends; packets stay queued until connectServer starts
        // a new worker.
        if (!open()) {
            return;
        }
        while (!mClosed) {
            UniPacket packet;
            synchronized (mLock) {
                // The wait runs in a loop so that a wakeup finding the queue still empty waits
                // again; an interrupt ends the thread.
                while (!mClosed && mPending.isEmpty()) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (mClosed) {
                    return;
                }
                packet = mPending.removeFirst();
            }
            // The exchange runs outside the lock, so sendData and disConnectServer are not blocked
            // for the whole request.
            exchange(packet);
        }
    }

    /**
     * Dials the servers from serverIndex on, each once; false when none could be reached.
     */
    private boolean open() {
        List<String> servers = getServers();
        int count = servers.size();
        // The shared index may come from a longer list, so an out-of-range value is wrapped to 0.
        if (serverIndex < 0 || serverIndex >= count) {
            serverIndex = 0;
        }
        // Each server is tried at most once per call, starting at serverIndex and wrapping around.
        // For example, with 3 servers and serverIndex 2, the order is 2, 0, 1.
        for (int tried = 0; tried < count && !mClosed; tried++) {
            int index = serverIndex;
            String server = servers.get(index);
            Socket socket = null;
            try {
                URI uri = toUri(server);
                socket = new Socket();
                socket.connect(new InetSocketAddress(uri.getHost(), port(uri)), CONNECT_TIMEOUT);
                socket.setSoTimeout(READ_TIMEOUT);
                socket.setKeepAlive(true);
                // A disconnect that happened during the unlocked dial is caught here; the fresh
                // socket is closed instead of being published.
                synchronized (mLock) {
                    if (mClosed) {
                        socket.close();
                        return false;
                    }
                    mSocket = socket;
                    mIn = new BufferedInputStream(socket.getInputStream());
                    mOut = socket.getOutputStream();
                    mServer = server;
                    // serverIndex stays on the server that worked, so the next open starts with
                    // it.
                    mConnected = true;
                }
                return true;
            } catch (Throwable e) {
                FileUtils.closeQuietly(socket);
                mFailedCount++;
                // The shared index moves on before the failure is reported, so the next attempt,
                // in this loop or on a later connection, starts from the following server.
                serverIndex = (index + 1) % count;
                if (mClosed) {
                    return false;
                }
                if (mListener != null) {
                    mListener.onConnectionFail(e, index);
                }
            }
        }
        // onAllServerFail is not sent when a disconnect caused the loop to stop.
        if (!mClosed && mListener != null) {
            mListener.onAllServerFail();
        }
        return false;
    }

    private void exchange(UniPacket packet) {
        byte[] body;
        try {
            // The packet is encoded once, so a retry resends the same bytes.
            body = packet.encode();
        } catch (Throwable e) {
            if (mListener != null) {
                mListener.onReceiveDataError();
            }
            return;
        }
        byte[] reply = null;
        // A server that closed the kept-alive socket gets one fresh connection for the request.
        for (int attempt = 0; attempt < 2 && reply == null && !mClosed; attempt++) {
            // A failed open has already reported onConnectionFail and onAllServerFail (unless
            // closed), so no onReceiveDataError follows.
            if (!mConnected && !open()) {
                return;
            }
            try {
                // A non-200 reply returns null without throwing and ends the loop, so only an
                // exception gets the second try. For example, if the server dropped the idle
                // socket, the write or read throws, the socket is closed, and attempt 1 dials
                // again and resends.
                reply = post(body);
                break;
            } catch (Throwable e) {
                synchronized (mLock) {
                    closeSocket();
                }
            }
        }
        // A disconnect during the request suppresses every callback.
        if (mClosed) {
            return;
        }
        if (reply == null) {
            if (mListener != null) {
                mListener.onReceiveDataError();
            }
            return;
        }
        UniPacket response = new UniPacket();
        try {
            response.setEncodeName("UTF-8");
            response.decode(reply);
        } catch (Throwable e) {
            if (mListener != null) {
                mListener.onReceiveDataError();
            }
            return;
        }
        if (mListener != null) {
            mListener.onReceiveData(response);
        }
    }

    /**
     * One request and its reply on the open socket; null for a reply other than 200.
     */
    private byte[] post(byte[] body) throws IOException {
        OutputStream out;
        InputStream in;
        URI uri;
        synchronized (mLock) {
            out = mOut;
            in = mIn;
            uri = toUri(mServer);
        }
        if (out == null || in == null) {
            throw new IOException("not connected");
        }
        // An address with no path is posted to "/".
        String path = TextUtils.isEmpty(uri.getRawPath()) ? "/" : uri.getRawPath();
        StringBuilder head = new StringBuilder();
        head.append("POST ").append(path).append(" HTTP/1.1\r\n");
        // The Host header always names an explicit port, so a bare host gets ":80" appended.
        head.append("Host: ").append(uri.getHost()).append(':').append(port(uri)).append("\r\n");
        head.append("Content-Type: ").append(CONTENT_TYPE).append("\r\n");
        head.append("Content-Length: ").append(body.length).append("\r\n");
        head.append("Connection: keep-alive\r\n\r\n");
        // Header bytes use ISO-8859-1, the one-byte-per-char encoding of HTTP/1.1 header text.
        out.write(head.toString().getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();

        String status = readLine(in);
        if (status == null) {
            throw new IOException("connection closed");
        }
        String[] parts = status.split(" ");
        // The code is the second space-separated field of the status line. A line without one
        // gives -1, which post returns as null; a non-numeric field throws NumberFormatException,
        // which exchange counts as a failed attempt.
        int code = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : -1;
        int length = -1;
        boolean chunked = false;
        boolean close = false;
        String line;
        // Reads header lines up to the blank line that ends the block, skipping any line without a
        // name before a colon. Names are lower-cased because HTTP header names are
        // case-insensitive.
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toLowerCase(Locale.US);
            String value = line.substring(colon + 1).trim();
            if ("content-length".equals(name)) {
                length = Integer.parseInt(value);
            } else if ("transfer-encoding".equals(name) && value.toLowerCase(Locale.US).contains("chunked")) {
                chunked = true;
            } else if ("connection".equals(name) && "close".equalsIgnoreCase(value)) {
                close = true;
            }
        }
        byte[] reply;
        // Chunked framing takes precedence over Content-Length. A reply with neither can only end
        // when the server closes the stream, so the socket is marked to close.
        if (chunked) {
            reply = readChunked(in);
        } else if (length >= 0) {
            reply = readFully(in, length);
        } else {
            reply = readToEnd(in);
            close = true;
        }
        // Closing here makes the next exchange redial instead of writing to a socket the server
        // has ended.
        if (close) {
            synchronized (mLock) {
                closeSocket();
            }
        }
        // The body is read in full even for other codes, so a kept socket is left at the start of
        // the next reply.
        return code == 200 ? reply : null;
    }

    private void closeSocket() {
        // Every caller holds mLock. Clearing the stream fields makes post throw "not connected"
        // instead of using a closed socket.
        mConnected = false;
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
            }
        }
        mSocket = null;
        mIn = null;
        mOut = null;
    }

    private static URI toUri(String server) {
        // A bare "host:8080" gets an http scheme so that URI can parse its host and port.
        String address = server.contains("://") ? server : "http://" + server;
        return URI.create(address.trim());
    }

    private static int port(URI uri) {
        if (uri.getPort() > 0) {
            return uri.getPort();
        }
        // Without an explicit port, https addresses use 443 and all others use 80.
        return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        // Reads byte by byte up to LF and drops every CR, so both CRLF and bare LF endings work;
        // each byte becomes one char.
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        // Null only at end of stream with nothing read. An empty line read before the end is
        // returned as "", which marks the end of a header block.
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("ISO-8859-1");
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int read = 0;
        // read may return fewer bytes than asked for, so it loops. End of stream before the
        // requested length is an error, and a length of 0 returns an empty array without reading.
        while (read < length) {
            int n = in.read(data, read, length - read);
            if (n < 0) {
                throw new IOException("reply cut short");
            }
            read += n;
        }
        return data;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        while (true) {
            String sizeLine = readLine(in);
            if (sizeLine == null) {
                throw new IOException("reply cut short");
            }
            int semi = sizeLine.indexOf(';');
            // The chunk size is hexadecimal, and any extension after ';' is dropped; for example,
            // "1a;x=y" gives 26.
            int size = Integer.parseInt((semi >= 0 ? sizeLine.substring(0, semi) : sizeLine).trim(), 16);
            // The zero-size chunk ends the body. Trailer lines are read and ignored up to the
            // blank line, so the stream is left at the next reply.
            if (size == 0) {
                String trailer;
                while ((trailer = readLine(in)) != null && trailer.length() > 0) {
                }
                return data.toByteArray();
            }
            data.write(readFully(in, size));
            // Consumes the line break that follows each chunk's data.
            readLine(in);
        }
    }

    private static byte[] readToEnd(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads until the server closes the stream; a server that never closes ends with a
        // SocketTimeoutException after the 20 s read timeout.
        while ((n = in.read(buf)) != -1) {
            data.write(buf, 0, n);
        }
        return data.toByteArray();
    }
}
