/*
 * Runnable posted by ThinkWork when the engine returns 0; it shows the GAMESTATE_TORYO end state,
 * passing teban ^ 1.
 */
package jp.co.daldaro.AnKShogi.Game;

class SwitchSideTask implements Runnable {
    final ThinkWork work;

    SwitchSideTask(ThinkWork work) {
        this.work = work;
    }

    @Override
    public void run(){
        GameView view = work.getView();
        view.showEnd(GameView.GAMESTATE_TORYO, view.teban ^ 1);
    }
}
