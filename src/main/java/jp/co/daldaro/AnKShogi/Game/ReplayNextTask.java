/*
 * Queued by SoundWork after the welcome clip; starts the game through its view.
 */
package jp.co.daldaro.AnKShogi.Game;

final class ReplayNextTask implements Runnable{
    final SoundWork work;
    
    ReplayNextTask(SoundWork work){
        this.work = work;
    }
    public void run() {
        work.getGameView().startGame();
    }
};
