package jp.co.daldaro.AnKShogi.Game;

import jp.co.daldaro.AnKShogi.ShogiUtils;

/**
 * Posted when checkMove returns -1. request carries the board byte at fromIndex.
 */
class ApplyBytesTask extends ShogiUtils.WorkItem
{

    final MoveWork work;

    ApplyBytesTask(final MoveWork w)
    {
        work = w;
    }

    @Override
    public void run()
    {
        work.getView().askPromote(request);
    }

}
