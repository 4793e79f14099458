/*
 * Runnable that ThinkWork posts to the view's handler; when run, it asks the view's game activity
 * to request auth.
 */
package jp.co.daldaro.AnKShogi.Game;

class ActivityCallbackTask implements Runnable {
    final ThinkWork work;

    ActivityCallbackTask(ThinkWork work) {
        this.work = work;
    }

    @Override
    public void run() {
        GameActivity activity = work.getView().getGameActivity();
        activity.requestAuth();
    }
}
