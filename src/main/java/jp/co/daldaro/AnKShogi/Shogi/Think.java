/*
 * Runs a shogi move search on a background thread, either through the native engine or by posting
 * a binary request to a remote server. A start method copies the position, side to move, level and
 * move count into instance fields, sets the thinking flag and clears the result, then starts a
 * task. The task reads those fields, stores its answer in engineResult and then clears the flag.
 * Callers poll isThinking until it is false and then read getResult. The variant field selects one
 * of two request layouts, endpoints and reply headers.
 */
package jp.co.daldaro.AnKShogi.Shogi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import jp.co.daldaro.AnKShogi.ShogiUtils;

public class Think {
    static {
        // Loads the native library when the class is first initialized, so initEngine and
        // thinkEngine are bound before any instance exists.
        System.loadLibrary("Think");
    }

    // 局面情報
    byte[] board = new byte[95];
    // 手番
    int turn = 0;
    // 思考エンジンレベル
    int level = 1;
    // 手数
    int moveCount = 0;    
    // 思考中フラグ
    volatile boolean thinking = false;
    /**
     * Sent only in the 4dan request; startNetworkThink sets it, and later local starts leave it
     * unchanged.
     */
    private int thinkType = 0;
    /**
     * Zero selects the lv300 layout, think.cgi and the ship header in the reply; any other value
     * selects the 4dan layout, think_4dan.cgi and the shut header.
     */
    private int variant = 0;
    /**
     * Eight-byte marker written first in a request and checked first in its reply; each char is
     * written as a single byte.
     */
    private static final char[] shipHeader = {'S', 'H', 'I', 'P', '0', '1', '0', '0'};
    private static final char[] shutHeader = {'S', 'H', 'U', 'T', '0', '1', '0', '0'};
    
    // 結果
    volatile int engineResult;  

    // 思考エンジンの初期化
    public Think() {
        initEngine();
    }
    private static native void initEngine();
    
    /**
     * LocalThinkTask calls this on a worker thread with the copied fields, and its return goes
     * straight into engineResult.
     */
    static native int thinkEngine(byte[] kyokumen, int teban, int level, int tesu);
    
    public int getResult() {
        return engineResult;
    }

    /**
     * Builds a 110-byte request: 8 header bytes, little-endian shorts 1 and 110, 95 board bytes,
     * then turn, thinkType and level as one byte each, so values above 255 keep only their low 8
     * bits. Returns null if writing throws.
     */
    private byte[] buildRequest4Dan() {
        byte[] buf;
        DataOutputStream dos;
        ByteArrayOutputStream baos;

        ShogiUtils.logTrace(toString() + "::create_senddata_4dan");
        ShogiUtils.logDebug("teban = " + turn + ", thinkType = " + thinkType + ", level = " + level);
        buf = null;
        dos = null;
        baos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            for (int i = 0; i < shutHeader.length; i++) {
                dos.writeByte(shutHeader[i]);
            }
            ShogiUtils.writeLittleEndianShort(dos, (short)(1));
            ShogiUtils.writeLittleEndianShort(dos, (short)(110)); // dat size
            for (int i = 0; i < 95; i++) {
                dos.writeByte(board[i]);
            }
            dos.writeByte(turn);
            dos.writeByte(thinkType);
            dos.writeByte(level);

            dos.flush();
            buf = baos.toByteArray();

        } catch (Exception ex) {
            ex.printStackTrace();
            ShogiUtils.logError(ex.toString());
        } finally {
            try {dos.close();} catch (Exception ex) {}
            try {baos.close();} catch (Exception ex) {}
        }
        return buf;
    }

    /**
     * Builds a 112-byte request: the same 12-byte preamble with size 112, 95 board bytes, turn as
     * one byte, then level and moveCount as little-endian shorts truncated to 16 bits. Returns
     * null on error.
     */
    private byte[] buildRequestLv300() {
        byte[] buf;
        DataOutputStream dos;
        ByteArrayOutputStream baos;

        ShogiUtils.logTrace(toString() + "::create_senddata_lv300");
        ShogiUtils.logDebug("teban = " + turn + ", level = " + level + ", tesu = " + moveCount);
        buf = null;
        dos = null;
        baos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            for (int i = 0; i < shipHeader.length; i++) {
                dos.writeByte(shipHeader[i]);
            }
            ShogiUtils.writeLittleEndianShort(dos, (short)(1));
            ShogiUtils.writeLittleEndianShort(dos, (short)(112)); // dat size
            for (int i = 0; i < 95; i++) {
                dos.writeByte(board[i]);
            }
            dos.writeByte(turn);
            ShogiUtils.writeLittleEndianShort(dos, (short)level);
            ShogiUtils.writeLittleEndianShort(dos, (short)moveCount);

            dos.flush();
            buf = baos.toByteArray();

        } catch (Exception ex) {
            ex.printStackTrace();
            ShogiUtils.logError(ex.toString());
        } finally {
            try {dos.close();} catch (Exception ex) {}
            try {baos.close();} catch (Exception ex) {}
        }
        return buf;
    }

    /**
     * Runs on the network worker: builds the request for the current variant, dumps it as hex,
     * posts it to the matching endpoint and decodes the reply. Returns -1 if the request is null
     * or the fetch throws.
     */
    final int thinkOverNetwork() {
        byte[] request, response;

        if (variant == 0) {
            request = buildRequestLv300();
        } else {
            request = buildRequest4Dan();
        }

        if (request == null) {
            return -1;
        }
        
        ShogiUtils.logDebug("+++++++++++++++++++++++");
        String s = new String();
        for (int i = 0; i<request.length; i++) {
            s += Integer.toHexString((request[i]&0xf0) >> 4);
            s += Integer.toHexString(request[i]&0x0f);
            s += " ";
            // Logs a line after every 16 bytes; a 110-byte request gives six full lines, and the
            // 14 bytes left over are logged after the loop.
            if (i % 16 >= 15) {
                ShogiUtils.logDebug(s);
                s = new String();
            }
        }
        ShogiUtils.logDebug(s);
        ShogiUtils.logDebug("+++++++++++++++++++++++");
        

        try {
            if (variant == 0) {
                response = ShogiUtils.fetchUrl(serverBase() + "think.cgi", request);
            } else {
                response = ShogiUtils.fetchUrl(serverBase() + "think_4dan.cgi", request);
            }
        } catch (Exception ex){
            return -1;
        }

        System.out.println("-----------------------");
        for(int i=0;i<response.length;i++){
            System.out.print(Integer.toHexString((response[i]&0xf0)>>4)+
            Integer.toHexString(response[i]&0x0f)+" ");
            if(i%16>=15){System.out.println("");}
        }
        System.out.println("\n-----------------------");        
        return parseResponse(response);
    }

    /**
     * Base address of the think server, ending in '/'. The system property think.server overrides
     * the default (tests and tries point it at a loopback server).
     */
    static String serverBase() {
        return System.getProperty("think.server", "http://is.shogi-think.example/cgi-bin/ankshogi_ausp/");
    }

    /**
     * Accepts only a 16-byte reply: the variant's 8-byte header, little-endian shorts 2 and 16,
     * then a little-endian int that becomes the result. A mismatch, or an exception before the int
     * is read, gives -1.
     */
    private int parseResponse(byte[] response) {
        int ret;
        DataInputStream dis;
        ByteArrayInputStream bais;

        if (response.length != 16) return -1;

        ret = -1;
        dis = null;
        bais = null;
        try {
            bais = new ByteArrayInputStream(response);
            dis = new DataInputStream(bais);
            if (variant == 0) {
                for (int i = 0; i < shipHeader.length; i++) {
                    if (dis.readByte() != shipHeader[i]) return -1;
                }
            } else {
                for (int i = 0; i < shutHeader.length; i++) {
                    if (dis.readByte() != shutHeader[i]) return -1;
                }
            }
            if (ShogiUtils.readLittleEndianShort(dis)!=2) return -1;
            if (ShogiUtils.readLittleEndianShort(dis)!=16) return -1;
            ret = ShogiUtils.readLittleEndianInt(dis);
        } catch (Exception ex) {
            ex.printStackTrace();
            ShogiUtils.logError(ex.toString());
        } finally {
            try {dis.close();} catch (Exception ex) {}
            try {bais.close();} catch (Exception ex) {}
        }
        return ret;
    }

    // 思考開始
    public void startNetworkThink(byte[] kyokumen, int teban, int srcLevel, int srcTesu, int srcThinkType, int srcVariant) {

        // Every field is set before the thread starts, because the task reads them without
        // locking. A kyokumen shorter than 95 bytes makes arraycopy throw before any field
        // changes.
        ShogiUtils.logTrace(toString() + "::thinkStart_4dan");

        System.arraycopy(kyokumen, 0, board, 0, board.length);
        turn = teban;
        level = srcLevel;
        moveCount = srcTesu;
        thinkType = srcThinkType;
        thinking = true;
        engineResult = 0;
        variant = srcVariant;

        Thread t = new Thread(new NetworkThinkTask(this));
        t.start();
    }

    /**
     * srcVariant comes before srcThinkType here but after it in startNetworkThink, and the call
     * below passes them in that order.
     */
    public void startThink(byte[] kyokumen, int srcTeban, int srcLevel, int srcTesu, 
            int gameType, int srcVariant, int srcThinkType) {
        
        // 0 runs the native engine. Otherwise srcVariant becomes the variant and srcThinkType
        // the thinkType.
        if (gameType == 0) {
            // Local
            startLocalThink(kyokumen, srcTeban, srcLevel, srcTesu);
        } else {
            // NetWork
            startNetworkThink(kyokumen, srcTeban, srcLevel, srcTesu, srcThinkType, srcVariant);
        }
    }
    
    /**
     * Same setup as the network path except thinkType and variant, which keep their previous
     * values because the local task does not read them.
     */
    public void startLocalThink(byte[] kyokumen, int srcTeban, int srcLevel, int srcTesu) {
        // インスタンス変数のセット
        System.arraycopy(kyokumen, 0, board, 0, board.length);
        turn = srcTeban;
        level = srcLevel;
        moveCount = srcTesu;
        thinking = true;
        engineResult = 0;

        // スレッドのスタート
        Thread t = new Thread(new LocalThinkTask(this));
        t.start();
    }
    
    // 思考中かどうかを取得
    public boolean isThinking() {
        // The tasks write engineResult before they clear this volatile flag, so a caller that sees
        // false also sees the stored result.
        return thinking;
    }
}
