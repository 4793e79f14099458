// Stand-in for the think server (think.cgi and think_4dan.cgi): a loopback HTTP server that parses the SHIP/SHUT requests Think.thinkOverNetwork posts and answers with a move of the native engine.
package jp.co.daldaro.AnKShogi.Shogi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Start it, then point Think at it with System property think.server = baseUrl().
 * think.cgi takes SHIP (112 bytes: header, type 1, size, 95 board bytes, turn, level and move
 * count as little-endian shorts); think_4dan.cgi takes SHUT (110 bytes: ..., turn, thinkType,
 * level). The reply is the same header, type 2, size 16 and the move as a little-endian int
 * (0 = resign). A malformed request gets HTTP 400 and no body.
 */
public class ThinkServerStub {
    private final HttpServer server;

    public ThinkServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/think.cgi", ex -> handle(ex, "SHIP0100", 112));
        server.createContext("/think_4dan.cgi", ex -> handle(ex, "SHUT0100", 110));
    }

    /** Starts a server on port (0 = any free port) and sets think.server to it. */
    public static ThinkServerStub start(int port) throws IOException {
        ThinkServerStub stub = new ThinkServerStub(port);
        stub.server.start();
        System.setProperty("think.server", stub.baseUrl());
        return stub;
    }

    /** Stops serving; think.server keeps pointing here, so Think then fails instead of going elsewhere. */
    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Returns the move for a request body, or null when the body is not a valid request. */
    static byte[] answer(byte[] req, String header, int size) {
        if (req.length != size || !new String(req, 0, 8, StandardCharsets.ISO_8859_1).equals(header)
                || le16(req, 8) != 1 || le16(req, 10) != size) {
            return null;
        }
        byte[] board = Arrays.copyOfRange(req, 12, 107);
        int turn = req[107] & 0xff;
        int level = size == 112 ? le16(req, 108) : req[109] & 0xff;
        int moveCount = size == 112 ? le16(req, 110) : 0;
        if (turn > 1) {
            return null;
        }
        int move = Think.thinkEngine(board, turn, level, moveCount);
        byte[] reply = new byte[16];
        System.arraycopy(req, 0, reply, 0, 8);
        reply[8] = 2;
        reply[10] = 16;
        for (int i = 0; i < 4; i++) {
            reply[12 + i] = (byte) (move >> (8 * i));
        }
        return reply;
    }

    private static int le16(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    private static void handle(HttpExchange ex, String header, int size) throws IOException {
        try {
            byte[] reply = "POST".equals(ex.getRequestMethod())
                    ? answer(ex.getRequestBody().readAllBytes(), header, size) : null;
            if (reply == null) {
                ex.sendResponseHeaders(400, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply);
            }
        } finally {
            ex.close();
        }
    }

    /** Usage: java -Djava.library.path=target/native -cp target/classes jp.co.daldaro.AnKShogi.Shogi.ThinkServerStub [port] */
    public static void main(String[] args) throws IOException {
        ThinkServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("think server at " + stub.baseUrl() + " (set -Dthink.server=" + stub.baseUrl() + ")");
    }
}
