/*
 * Close-button handler of the no-move dialog; it advances the ComputerMoveWork behind that dialog
 * so the turn continues.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.content.DialogInterface;

class NextWorkClickListener implements DialogInterface.OnClickListener
{
    final HintNoneDialogTask hintTask;

    NextWorkClickListener(final HintNoneDialogTask t)
    {
        hintTask = t;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        hintTask.work.advance();
    }

}
