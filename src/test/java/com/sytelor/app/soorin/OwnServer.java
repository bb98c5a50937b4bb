/*
 * Takes over ShopServer's port with a JDK HttpServer whose single handler asks the reply function
 * for {status, body} by request number. The shop server is stopped first because the port would
 * otherwise be taken. hits counts the requests answered so far; close stops at once with no delay.
 */
package com.sytelor.app.soorin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntFunction;

import stubs.server.ShopServer;

/** For replies the stand-in never gives: stops it and answers request n (from 1) on its port with reply(n) = {status, body}. */
public final class OwnServer implements AutoCloseable {
    public final AtomicInteger hits = new AtomicInteger();
    private final HttpServer http;

    public OwnServer(ShopServer standIn, IntFunction<Object[]> reply) throws IOException {
        standIn.stop();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ShopServer.PORT), 0);
        http.createContext("/", ex -> {
            // Reads the request body fully before replying, whatever it holds.
            ex.getRequestBody().readAllBytes();
            // The number is hits + 1, read before hits is raised at the end of the handler, so the
            // first request gets reply(1).
            Object[] r = reply.apply(hits.get() + 1);
            byte[] body = r[1].toString().getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // r[0] must be an Integer. An empty body is sent with length -1, which tells
            // HttpExchange there is no body.
            ex.sendResponseHeaders((Integer) r[0], body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
            hits.incrementAndGet();
        });
        http.start();
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
