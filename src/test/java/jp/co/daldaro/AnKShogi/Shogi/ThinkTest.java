/*
 * Checks the computer's move from Think: the local engine for offline games and an HTTP request to
 * a loopback server for server games. startServer records the request body and path in volatile
 * fields, because the handler runs on the server's thread, and answers with reply. The helper
 * think starts a Think, polls until it finishes and returns the move it reports. The server tests
 * check the layout of each request and that malformed replies give -1.
 */
package jp.co.daldaro.AnKShogi.Shogi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The computer's move through Think: the engine stand-in offline, HTTP for server games. */
@RunWith(RobolectricTestRunner.class)
public class ThinkTest {
	private HttpServer server;
	/**
	 * Set by the test thread and read by the handler thread, so they are volatile.
	 */
	private volatile byte[] reply;
	private volatile byte[] request;
	private volatile String path;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0); // think.server keeps pointing at the closed loopback port
		}
	}

	/** A loopback think server that records the request and answers with `reply`. */
	private void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			request = ex.getRequestBody().readAllBytes();
			path = ex.getRequestURI().getPath();
			// The Content-Length is the reply's length, so a reply shorter or longer than 16 bytes
			// reaches Think unchanged.
			ex.sendResponseHeaders(200, reply.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(reply);
			}
		});
		server.start();
		// Think.serverBase reads this property, so requests go to the port the server got.
		System.setProperty("think.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		assertTrue(Think.serverBase().startsWith("http://127.0.0.1:"));
	}

	private static int think(byte[] board, int teban, int level, int tesu, int gameType, int variant, int type)
			throws InterruptedException {
		Think think = new Think();
		think.startThink(board, teban, level, tesu, gameType, variant, type);
		// Polls every 5 ms for up to 2000 rounds, about 10 s.
		for (int i = 0; think.isThinking(); i++) {
			assertTrue("still thinking", i < 2000);
			Thread.sleep(5);
		}
		return think.getResult();
	}

	/**
	 * Bytes 0 to 7 hold the header text, byte 8 the type, byte 10 the low byte of size and bytes
	 * 12 to 15 the move, least significant byte first; the result is then cut or zero-padded to
	 * size bytes.
	 */
	private static byte[] reply(String header, int type, int size, int move) {
		byte[] r = Arrays.copyOf(header.getBytes(StandardCharsets.ISO_8859_1), 16);
		r[8] = (byte) type;
		r[10] = (byte) size;
		for (int i = 0; i < 4; i++) {
			r[12 + i] = (byte) (move >> (8 * i));
		}
		return Arrays.copyOf(r, size);
	}

	@Test
	public void offlineEngineAnswersALegalMoveForTheSideToMove() throws Exception {
		byte[] board = new byte[95];
		KifuFormat.fillInitial(board, 0);
		// as ComputerMoveWork asks: local engine, level 100; side 1 (gote) is to move
		int move = think(board, 1, 100, 1, 0, 0, 0);
		int from = (move >> 8) & 0xff;
		assertTrue(from < 81 && board[from] != 0 && KifuFormat.sideOf(board[from]) == 1);
		byte[] marks = new byte[81];
		KifuFormat.generateMoves(from, board, marks, true, true, null);
		// The low seven bits of the move are its destination.
		assertEquals(1, marks[move & 0x7f]);
	}

	@Test
	public void offlineEngineResignsWhenMated() throws Exception {
		byte[] board = new byte[95];
		board[72] = 8; // sente king in the corner
		board[63] = (byte) 0x85; // gote gold in front of it
		board[54] = (byte) 0x81; // gote pawn guarding the gold
		board[4] = (byte) 0x88;
		assertTrue(KifuFormat.isEnd(0, board));
		// A mated side gets 0 as the result.
		assertEquals(0, think(board, 0, 100, 40, 0, 0, 0));
	}

	@Test
	public void serverRequestsCarryPositionTurnAndLevel() throws Exception {
		startServer();
		byte[] board = new byte[95];
		KifuFormat.fillInitial(board, 0);

		reply = reply("SHIP0100", 2, 16, 0x4031);
		// The request is 12 header bytes, the 95-byte board and 5 trailing bytes: 112 in all.
		assertEquals(0x4031, think(board, 1, 300, 0x123, 1, 0, 3));
		assertEquals("/think.cgi", path);
		assertEquals(112, request.length);
		assertArrayEquals(Arrays.copyOf(reply("SHIP0100", 1, 112, 0), 12), Arrays.copyOf(request, 12));
		assertArrayEquals(board, Arrays.copyOfRange(request, 12, 107));
		// The side, then level 300 = 1 * 256 + 44 and move count 0x123, each low byte first.
		assertArrayEquals(new byte[] { 1, 44, 1, 0x23, 1 }, Arrays.copyOfRange(request, 107, 112));

		reply = reply("SHUT0100", 2, 16, 0x3f2e);
		assertEquals(0x3f2e, think(board, 1, 4, 9, 1, 1, 3));
		assertEquals("/think_4dan.cgi", path);
		assertEquals(110, request.length);
		assertArrayEquals(Arrays.copyOf(reply("SHUT0100", 1, 110, 0), 12), Arrays.copyOf(request, 12));
		assertArrayEquals(board, Arrays.copyOfRange(request, 12, 107));
		// For the 4-dan variant the trailer is side, type and level; the move count is not sent.
		assertArrayEquals(new byte[] { 1, 3, 4 }, Arrays.copyOfRange(request, 107, 110));
	}

	@Test
	public void malformedServerRepliesGiveMinusOne() throws Exception {
		startServer();
		byte[] board = new byte[95];
		KifuFormat.fillInitial(board, 0);
		byte[][] bad = {
			reply("SHIP0100", 2, 15, 0x4031), // short
			Arrays.copyOf(reply("SHIP0100", 2, 16, 0x4031), 17), // long
			reply("SHUT0100", 2, 16, 0x4031), // the other variant's header
			reply("SHIP0100", 1, 16, 0x4031), // a request, not a reply
			reply("SHIP0100", 2, 16, 0x4031),
		};
		// Byte 10 says 17 while the body is 16 bytes long.
		bad[4][10] = 17; // size field disagrees
		for (byte[] b : bad) {
			reply = b;
			assertEquals(-1, think(board, 0, 30, 0, 1, 0, 0));
		}
	}
}
