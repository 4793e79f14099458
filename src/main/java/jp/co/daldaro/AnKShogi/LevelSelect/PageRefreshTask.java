package jp.co.daldaro.AnKShogi.LevelSelect;

/**
 * Resets the medals through the level view, which saves and redraws them.
 */
class PageRefreshTask implements Runnable
{
	final MedalResetDialogListener dialogListener;
	
	PageRefreshTask(final MedalResetDialogListener dialogListener)
	{
		this.dialogListener = dialogListener;
	}
	
	@Override
	public void run()
	{
		// This runs through levelView.queueEvent, not directly in the dialog callback.
		dialogListener.activity.levelView.resetMedals();
	}
}
