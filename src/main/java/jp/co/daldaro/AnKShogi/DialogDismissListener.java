package jp.co.daldaro.AnKShogi;

import android.content.DialogInterface;

/**
 * IdentifiedDialogのダイアログを閉じた際のイベントハンドラクラス
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
	final MainActivity mainActivity;
	DialogDismissListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		ShogiUtils.logTrace(this.toString() + "::onDismiss");
		ShogiUtils.logDebug(dialog.toString());
		int id = ((IdentifiedDialog)dialog).getSelectedId();
		ShogiUtils.logDebug("id = " + id);
		ShogiGLView view = (ShogiGLView)this.mainActivity.findViewById(1001);
		if (view != null) {
			view.dismissMenu(id);
		}
	}
}
