package jp.co.daldaro.AnKShogi.Game;

import jp.co.daldaro.AnKShogi.ShogiUtils;

/**
 * Queued when the work reports mode 5. requestNumber holds the index picked in KifuDialog.
 */
class ApplyPaMoveEvent extends ShogiUtils.WorkItem
{

    final TesuDialogDismissListener parent;

    ApplyPaMoveEvent(final TesuDialogDismissListener p)
    {
        parent = p;
    }


    @Override
    public void run()
    {
        GameViewWork work = (GameViewWork)parent.activity.gameView.work;
        work.selectMove(requestNumber);
    }

}
