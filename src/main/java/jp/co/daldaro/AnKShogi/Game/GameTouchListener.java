package jp.co.daldaro.AnKShogi.Game;

import android.view.MotionEvent;
import android.view.View;

class GameTouchListener implements View.OnTouchListener {
    final GameView gameView;
    GameTouchListener(GameView gameView) {
        this.gameView = gameView;
    }
    public boolean onTouch(View v, MotionEvent event) {
        // Queue touch events to be passed to the renderer.
        gameView.queueEvent(gameView.new TouchRunnable(event));
        // Always consumes the event, so no further touch handling runs for this view.
        return true;
    }
}
