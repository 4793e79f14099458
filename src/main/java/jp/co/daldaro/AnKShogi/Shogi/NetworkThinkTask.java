/*
 * Worker body for a server think: stores the owner's network result, which is -1 on failure, then
 * clears its thinking flag.
 */
package jp.co.daldaro.AnKShogi.Shogi;

import jp.co.daldaro.AnKShogi.ShogiUtils;

class NetworkThinkTask implements Runnable {
    final Think owner;

    NetworkThinkTask(Think srcOwner) {
        owner = srcOwner;
    }

    public void run() {
        ShogiUtils.logTrace(toString() + "::run");
        owner.engineResult = owner.thinkOverNetwork();
        owner.thinking = false;
    }
}
