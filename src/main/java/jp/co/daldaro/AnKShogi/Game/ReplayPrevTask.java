package jp.co.daldaro.AnKShogi.Game;

/**
 * Queued by SoundWork after the move sounds end; calls moveToNextTurn.
 */
final class ReplayPrevTask implements Runnable{
    final SoundWork work;
    
    ReplayPrevTask(SoundWork work){
        this.work = work;
    }
    public void run() {
        work.getGameView().moveToNextTurn();
    }
};
