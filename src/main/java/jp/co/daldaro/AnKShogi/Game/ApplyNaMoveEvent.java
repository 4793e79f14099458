/*
 * Queued when the current work reports mode 2; it casts that work to MoveWork and jumps it to
 * requestNumber through commitResult.
 */
package jp.co.daldaro.AnKShogi.Game;

import jp.co.daldaro.AnKShogi.ShogiUtils;

class ApplyNaMoveEvent extends ShogiUtils.WorkItem
{

    final TesuDialogDismissListener parent;

    ApplyNaMoveEvent(final TesuDialogDismissListener p)
    {
        parent = p;
    }


    @Override
    public void run()
    {
        MoveWork work = (MoveWork)parent.activity.gameView.work;
        work.commitResult(requestNumber);
    }

}
