/*
 * Full-screen dialog that lists a game record's moves so the player can pick a position. showKifu
 * builds a KifuAdapter over a list whose entry 0 is a blank start-position placeholder followed by
 * the record's moves, so list position n is move n. The list is single-choice. Tapping a row only
 * redraws it, so its radio icon follows the checked position. The move button copies that position
 * into selectedMove and dismisses, while the close button dismisses and leaves it at -1. Callers
 * read the result through getSelectedMove after dismissal.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.daldaro.AnKShogi.R;
import jp.co.daldaro.AnKShogi.Shogi.KifuFormat;

/**
 * 棋譜一覧を表示するダイアログです。
 *
 *
 */
public class KifuDialog extends Dialog {

	/**
	 * Chosen list position, or -1 when no move was confirmed. It is reset by showKifu and written
	 * by MoveButtonListener.
	 */
	int selectedMove = -1;

	/**
	 * 棋譜リスト用のアダプターです。
	 */
	private static class KifuAdapter extends ArrayAdapter<KifuRecord.KifuMove> {

		// 内部変数
		public int side = 0;							// 先後
		/**
		 * Position drawn with a translucent blue background. It is the index passed to showKifu
		 * and does not follow later taps.
		 */
		public int selectedIndex = -1;

		// オブジェクト
		private LayoutInflater inflater = null;

		/**
		 * インスタンスを生成します。
		 * @param context
		 * @param items
		 */
		public KifuAdapter(Context context, List<KifuRecord.KifuMove> items) {
			// Resource id 0 is passed because getView inflates its own cell layout.
			super(context, 0, items);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * 棋譜リストの各項目を描画します。
		 *
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View cellView = convertView;
			if( null == cellView ) {
				// Recycled cells keep their earlier text and visibility, so both branches below
				// set every field they use.
				cellView = inflater.inflate(R.layout.kifulistcell, null);
			}

			// テキストレイアウトと対応文字列情報の設定
			if( 0 == position ) {
				// 先頭項目は開始局面の表示となる
				TextView textView_tesu = (TextView)cellView.findViewById(R.id.textView_tesu);
				textView_tesu.setText(R.string.KifuDialog_ListStart);

				ImageView imageView_teban = (ImageView)cellView.findViewById(R.id.imageView_teban);
				imageView_teban.setVisibility(View.INVISIBLE); // 対象項目非表示

				TextView textView_kifu = (TextView)cellView.findViewById(R.id.textView_kifu);
				textView_kifu.setText("");
				textView_kifu.setVisibility(View.INVISIBLE); // 対象項目非表示
			} else {

				KifuRecord.KifuMove move = getItem(position);
				// formatMove gets the previous move only from position 2 on. Position 1 has just
				// the placeholder before it, so it gets null.
				KifuRecord.KifuMove lastMove = (1 < position) ? getItem(position - 1) : null;

				// 手数欄
				TextView textView_tesu = (TextView)cellView.findViewById(R.id.textView_tesu);
				textView_tesu.setText(position + ":");

				// 手番欄
				// 先後と表裏でドローイングリソースを切り替える
				int[][] drawableTeban = {
						{R.drawable.menu_data_icon_1_a, R.drawable.menu_data_icon_1_b},
						{R.drawable.menu_data_icon_2_a, R.drawable.menu_data_icon_2_b}};
				// position - 1 makes the first real move turn index 0. The result picks column a
				// or b of drawableTeban.
				int teban = KifuFormat.getTurn(position - 1, this.side);
				// The row comes from the record's side: a value of 0 or less picks row 0, and any
				// positive value picks row 1.
				int index = (side <= 0) ? 0 : 1; // 先手・後手
				ImageView imageView_teban = (ImageView)cellView.findViewById(R.id.imageView_teban);
				imageView_teban.setImageResource(drawableTeban[index][teban]);
				imageView_teban.setVisibility(View.VISIBLE); // 対象項目表示

				TextView textView_kifu = (TextView)cellView.findViewById(R.id.textView_kifu);
				String text = KifuFormat.formatMove(getContext(), move, lastMove);
				textView_kifu.setText(text);
				textView_kifu.setVisibility(View.VISIBLE); // 対象項目表示
			}

			ImageView imageView_switch = (ImageView)cellView.findViewById(R.id.imageView_switch);
			ListView listView = (ListView)parent;
			// The radio icon reads the ListView's checked position, which is why a tap must call
			// notifyDataSetChanged to redraw the rows.
			int checkedItemPosition = listView.getCheckedItemPosition();
			imageView_switch.setImageResource((checkedItemPosition == position) ?
					R.drawable.menu_data_radio_b : R.drawable.menu_data_radio_a);

			LinearLayout root = (LinearLayout)cellView.findViewById(R.id.LinearLayout_root);
			if( (position == selectedIndex) ) {
				root.setBackgroundColor(Color.argb(128, 0, 0, 255));
			} else {
				root.setBackgroundColor(Color.TRANSPARENT);
			}

			return cellView;
		}

	}

	/**
	 * インスタンスを生成します。
	 * @param context
	 */
	public KifuDialog(Context context) {
		super(context);
		// フルスクリーン表示指定
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTitle(R.string.KifuDialog_title);
		setContentView(R.layout.kifudialog);

		ListView listView = (ListView)findViewById(R.id.listView_kifu);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new KifuItemClickListener(this));

		Button moveButton = (Button)findViewById(R.id.button_move);
		moveButton.setOnClickListener(new MoveButtonListener(this));

		Button closeButton = (Button)findViewById(R.id.button_close);
		closeButton.setOnClickListener(new CloseButtonListener(this));
	}

	public int getSelectedMove() {
		return selectedMove;
	}

	/**
	 * 指定された棋譜のアダプターを生成し、当ダイアログに適用します。
	 * @param context
	 * @param kifuRecord
	 * @param index 選択対象の項目
	 */
	public void showKifu(Context context, KifuRecord kifuRecord, int index) {

		// Cleared on each display, so closing without the move button reports -1.
		selectedMove = -1;

		ArrayList<KifuRecord.KifuMove> items = new ArrayList<KifuRecord.KifuMove>();
		// The placeholder shifts every move by one, so move k sits at position k. For example, a
		// record with 3 moves gives 4 rows.
		items.add(new KifuRecord.KifuMove());
		items.addAll(kifuRecord.moves);
		KifuAdapter adapter = new KifuAdapter(context, items);
		adapter.side = kifuRecord.side;
		adapter.selectedIndex = index;

		ListView listView = (ListView)findViewById(R.id.listView_kifu);
		listView.setAdapter(adapter);

		// A negative index leaves nothing checked, so pressing the move button then stores
		// INVALID_POSITION (-1).
		if( 0 <= index ) {
			listView.setItemChecked(index, true);
			listView.setSelection(index);
		}
	}
}
