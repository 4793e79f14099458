/*
 * Runs the native engine on the owner's copied position in a worker thread, stores the result,
 * then clears the owner's thinking flag.
 */
package jp.co.daldaro.AnKShogi.Shogi;

import jp.co.daldaro.AnKShogi.ShogiUtils;

class LocalThinkTask implements Runnable {
    final Think owner;

    LocalThinkTask(Think srcOwner) {
        owner = srcOwner;
    }

    public void run() {
        ShogiUtils.logTrace(toString() + "::run");
        owner.engineResult = Think.thinkEngine(owner.board, owner.turn, owner.level, owner.moveCount);
        owner.thinking = false;
    }
}
