/*
 * Opens the medal reset confirmation on the activity for a click on the view with id 2, the footer
 * reset button; other ids are ignored.
 */
package jp.co.daldaro.AnKShogi.LevelSelect;

import android.view.View;

class MedalResetClickListener implements View.OnClickListener
{
	final LevelSelectActivity activity;
	
	MedalResetClickListener(final LevelSelectActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		
		switch (id) {
		case 2:	// メダルリセット
			activity.showMedalResetDialog();
			break;
			
		default:
			break;
		}
	}
}
