/*
 * Runs one request per call: execute closes what the last call left open, records the APN type,
 * lets fillUserAgent work on the request, opens and configures the connection, copies the headers,
 * lets fillConnectionHeaders add more, writes any POST body, and wraps the status, headers,
 * content type and body stream in an MttResponse. mConnection and mResponse hold the current
 * exchange so that abort, possibly from another thread, and close can reach it, and the volatile
 * mAborted carries an abort into execute.
 */
package com.tencent.mtt.miniqb.basemodule.http;

import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.utils.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Executes an MttRequestBase over java.net.HttpURLConnection. Redirects are not followed: a 3xx
 * comes back with its Location, and the caller decides (the tasks count their redirects).
 * Subclasses add headers in fillUserAgent (on the request) and fillConnectionHeaders.
 */
public abstract class HttpRequesterBase extends Requester {

    protected MttRequestBase mMttRequest;
    protected HttpURLConnection mConnection;
    protected MttResponse mResponse;
    private volatile boolean mAborted = false;

    public HttpRequesterBase() {
    }

    /** Puts the User-Agent on mMttRequest; called before every execution. */
    protected void fillUserAgent() {
    }

    /** Sets further headers of this execution on the connection. */
    protected void fillConnectionHeaders(HttpURLConnection connection) {
    }

    /**
     * Sends the request and returns the response with its status, headers and body (the error
     * body for 4xx/5xx; none for HEAD). Throws the connection's IOException, or
     * MalformedURLException for a missing or bad url.
     */
    public MttResponse execute(MttRequestBase aRequest) throws Exception {
        // A null request or an empty url fails before any state changes, so the previous response
        // is still open.
        if (aRequest == null || TextUtils.isEmpty(aRequest.getUrl())) {
            throw new MalformedURLException("no url");
        }
        // Closing first releases the previous response body and connection, so an instance carries
        // one request at a time, and a response it returned earlier can no longer be read.
        close();
        // Cleared here so an abort aimed at the previous request does not stop this one; an abort
        // that arrives after this line is caught at the check before sending.
        mAborted = false;
        mMttRequest = aRequest;
        // The APN type is read before connecting and kept both on the requester and on the request
        // as its network status.
        mApn = Apn.getApnTypeS();
        aRequest.mNetworkStatus = mApn;

        // Runs before the request's headers are copied below, so a User-Agent it puts on
        // mMttRequest is sent.
        fillUserAgent();

        URL url = new URL(aRequest.getUrl());
        String protocol = url.getProtocol();
        // Schemes such as ftp or file are refused here, because the cast to HttpURLConnection just
        // below would fail for them.
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
            throw new MalformedURLException("not an http url: " + aRequest.getUrl());
        }
        URLConnection urlConnection = disableProxy ? url.openConnection(Proxy.NO_PROXY) : url.openConnection();
        HttpURLConnection connection = (HttpURLConnection) urlConnection;
        mConnection = connection;
        connection.setConnectTimeout(mConnectTimeout);
        connection.setReadTimeout(mReadTimeout);
        connection.setInstanceFollowRedirects(false);
        connection.setUseCaches(false);
        if (connection instanceof HttpsURLConnection) {
            applyHttpsOptions((HttpsURLConnection) connection, aRequest);
        }

        byte method = aRequest.getMethod();
        if (method == MttRequestBase.METHOD_POST) {
            connection.setRequestMethod("POST");
        } else if (method == MttRequestBase.METHOD_HEAD) {
            connection.setRequestMethod("HEAD");
        } else {
            connection.setRequestMethod("GET");
        }

        // Request headers go on first, then Referer unless mForceNoReferer is set, then the
        // download Accept-Encoding, then the subclass headers; setRequestProperty replaces by
        // name, so a later step wins over an earlier one for the same name.
        for (Map.Entry<String, String> header : aRequest.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (!aRequest.mForceNoReferer && !TextUtils.isEmpty(aRequest.getReferer())) {
            connection.setRequestProperty("Referer", aRequest.getReferer());
        }
        // a download counts body bytes against ranges and lengths, so it asks for no transfer
        // compression unless the request chose one
        if (aRequest.getRequestType() == MttRequestBase.REQUEST_TYPE_DOWNLOAD
                && aRequest.getHeader("Accept-Encoding") == null) {
            connection.setRequestProperty("Accept-Encoding", "identity");
        }
        fillConnectionHeaders(connection);

        // Checking after all headers are set but before any byte is sent lets an abort during
        // setup end the call without sending anything.
        if (mAborted) {
            throw new IOException("aborted");
        }
        if (method == MttRequestBase.METHOD_POST) {
            byte[] data = aRequest.getPostData();
            if (data == null) {
                data = new byte[0];
            }
            connection.setDoOutput(true);
            // Fixed-length streaming announces the length and sends the body as it is written
            // instead of buffering it to count; a POST with no data sends Content-Length 0.
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(data);
                out.flush();
            } finally {
                out.close();
            }
        }

        // getResponseCode sends the request and reads the status line; it returns -1 when the
        // reply is not valid HTTP, and that is stored as a null status.
        int status = connection.getResponseCode();
        MttResponse response = new MttResponse();
        response.setStatusCode(status < 0 ? null : Integer.valueOf(status));
        response.setHeaders(connection.getHeaderFields());
        response.setContentType(parseContentType(connection.getContentType(), aRequest.getUrl()));
        if (method != MttRequestBase.METHOD_HEAD) {
            InputStream in;
            // For error statuses getInputStream throws, so the body is read from the error stream;
            // that stream can be null when there is no body, and then the response carries no
            // stream.
            if (status >= 400) {
                in = connection.getErrorStream();
            } else {
                in = connection.getInputStream();
            }
            if (in != null) {
                response.setInputStream(new MttInputStream(in));
            }
        }
        mResponse = response;
        return response;
    }

    // the request's TLS choices: no SSLv3, the user's acceptance of the certificate, the verifier
    private static void applyHttpsOptions(HttpsURLConnection connection, MttRequestBase request)
            throws Exception {
        // Starts from the connection's own factory, so when none of the options applies, the same
        // factory is set back unchanged.
        SSLSocketFactory factory = connection.getSSLSocketFactory();
        if (request.getTrustCertificatesType() == MttRequestBase.TRUST_CERTIFICATES_ALL) {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { new AcceptedTrustManager() }, null);
            factory = context.getSocketFactory();
            connection.setHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } else if (request.getHttpsVerStrategy() == MttRequestBase.HTTPS_VER_STRICT) {
            // The strict strategy replaces the connection's hostname verifier with the platform
            // verifier from NetworkUtils.
            connection.setHostnameVerifier(NetworkUtils.getPlatformHostnameVerifier());
        }
        if (request.getIsDisableSSLV3()) {
            factory = new NoSSLv3SocketFactory(factory);
        }
        connection.setSSLSocketFactory(factory);
    }

    private static class AcceptedTrustManager implements X509TrustManager {
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    // the sockets of the factory it wraps, with SSLv3 taken off their protocols
    private static class NoSSLv3SocketFactory extends SSLSocketFactory {
        private final SSLSocketFactory mFactory;

        NoSSLv3SocketFactory(SSLSocketFactory factory) {
            mFactory = factory;
        }

        /**
         * Filters the enabled protocols by name, ignoring case, and returns sockets that are not
         * SSLSocket unchanged; with TLSv1.2 and SSLv3 enabled, only TLSv1.2 remains.
         */
        private Socket strip(Socket socket) {
            if (socket instanceof SSLSocket) {
                SSLSocket ssl = (SSLSocket) socket;
                ArrayList<String> protocols = new ArrayList<String>();
                for (String protocol : ssl.getEnabledProtocols()) {
                    if (!"SSLv3".equalsIgnoreCase(protocol)) {
                        protocols.add(protocol);
                    }
                }
                ssl.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
            }
            return socket;
        }

        public String[] getDefaultCipherSuites() {
            return mFactory.getDefaultCipherSuites();
        }

        public String[] getSupportedCipherSuites() {
            return mFactory.getSupportedCipherSuites();
        }

        /**
         * Each createSocket overload here delegates to the wrapped factory and then strips the
         * socket's protocols.
         */
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return strip(mFactory.createSocket(s, host, port, autoClose));
        }

        public Socket createSocket(String host, int port) throws IOException {
            return strip(mFactory.createSocket(host, port));
        }

        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return strip(mFactory.createSocket(host, port, localHost, localPort));
        }

        public Socket createSocket(InetAddress host, int port) throws IOException {
            return strip(mFactory.createSocket(host, port));
        }

        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
                throws IOException {
            return strip(mFactory.createSocket(address, port, localAddress, localPort));
        }
    }

    public MttResponse getResponse() {
        return mResponse;
    }

    /**
     * Stops the request from any thread: the connection is dropped, so a read in progress ends
     * with an IOException.
     */
    public void abort() {
        // The flag is set before disconnecting so that an execute still in setup sees it at its
        // abort check, even when mConnection has not been assigned yet.
        mAborted = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Closes the body of the last response and releases the connection.
     */
    public void close() {
        MttResponse response = mResponse;
        // Cleared before closing, so a second close, or an execute that follows, does nothing
        // further to this response.
        mResponse = null;
        if (response != null && response.getInputStream() != null) {
            try {
                response.getInputStream().close();
            } catch (IOException e) {
            }
        }
        HttpURLConnection connection = mConnection;
        mConnection = null;
        if (connection != null) {
            connection.disconnect();
        }
    }
}
