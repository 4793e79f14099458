/*
 * On a Yes answer, hands the level view a PageRefreshTask through queueEvent and shows a short
 * confirmation toast. A No answer, or a view already cleared by onDestroy, leaves everything
 * unchanged.
 */
package jp.co.daldaro.AnKShogi.LevelSelect;

import android.content.DialogInterface;
import android.widget.Toast;

import jp.co.daldaro.AnKShogi.R;
import jp.co.daldaro.AnKShogi.ShogiUtils;

class MedalResetDialogListener
	implements DialogInterface.OnClickListener
{
	final LevelSelectActivity activity;
	
	MedalResetDialogListener(final LevelSelectActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		ShogiUtils.logTrace(this.toString() + "::onClick");
		
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// はい クリア
			if (activity.levelView != null) {
				activity.levelView.queueEvent(new PageRefreshTask(this));
				Toast.makeText(
						activity, R.string.Alert_MedalReset_done, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
