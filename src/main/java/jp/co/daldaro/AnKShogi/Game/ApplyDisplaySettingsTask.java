package jp.co.daldaro.AnKShogi.Game;

/**
 * Queued on the GL thread when the settings screen (request 7) returns; applies the display
 * settings that the board reads only when its marks are laid out.
 */
class ApplyDisplaySettingsTask implements Runnable {
    final GameActivity activity;

    ApplyDisplaySettingsTask(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GameView view = activity.gameView;
        view.updateBgVisibility();
        view.updateOverlayVisibility();
        view.updateMoveMarkVisibility();
        view.flushPendingOverlay();
    }
}
