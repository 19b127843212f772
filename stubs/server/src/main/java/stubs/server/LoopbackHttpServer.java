package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** An HTTP server on 127.0.0.1 with a free port that hands every request to one handler and closes the exchange after it. */
final class LoopbackHttpServer {

    private final HttpServer mServer;
    private final ExecutorService mExecutor;

    LoopbackHttpServer(final HttpHandler handler) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    handler.handle(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.start();
    }

    /** The server's address, http://127.0.0.1:PORT, without a trailing slash. */
    String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }
}
