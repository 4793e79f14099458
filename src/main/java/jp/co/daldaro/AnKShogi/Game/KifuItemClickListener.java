/*
 * Tapping a kifu row only forces the adapter to redraw. The ListView updates its single checked
 * item itself, and each cell's radio icon reads it back in getView.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * 棋譜ダイアログ内の棋譜リストの項目がタップされた時のリスナー実装です。
 *
 *
 */
class KifuItemClickListener implements AdapterView.OnItemClickListener {

	final KifuDialog dialog;

	/**
	 * インスタンスを生成します。
	 * @param dialog
	 */
	KifuItemClickListener(KifuDialog dialog) {

		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		ListView listView = (ListView)parent;
		BaseAdapter adapter = (BaseAdapter)listView.getAdapter();
		adapter.notifyDataSetChanged();
	}

}
