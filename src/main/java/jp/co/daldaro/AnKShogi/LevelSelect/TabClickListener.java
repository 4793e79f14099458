/*
 * Handles the back and tab image buttons by id. Id 1 finishes the activity. Ids 100 and 101 make
 * page 0 or 1 the selected tab, update which tab is disabled, then switch the level view to that
 * page.
 */
package jp.co.daldaro.AnKShogi.LevelSelect;

import android.view.View;

class TabClickListener implements View.OnClickListener
{
	final LevelSelectActivity activity;
	
	TabClickListener(final LevelSelectActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		
		switch (id) {
		case 1:	// 戻る $NON-NLS-1$
			activity.finish();
			break;
			
		case 100:	// タブ1 $NON-NLS-1$
			activity.selectedTab = 0;
			activity.updateTabStates();
			activity.levelView.setPage(activity.selectedTab);
			break;
			
		case 101:	// タブ2 $NON-NLS-1$
			activity.selectedTab = 1;
			activity.updateTabStates();
			activity.levelView.setPage(activity.selectedTab);
			break;

		default:
			break;
		}
	}
}
