/*
 * Lists the app's private .kif records that parse and match the requested game mode, newest first.
 * The file names and parsed states are kept in step with the adapter rows, so one list position
 * indexes all three. A tap passes the file name to GameActivity and closes this screen. A long
 * press sends the name, memo and file name to FileEditActivity; an OK result rewrites the record
 * through GameView.editKifuFile and rebuilds the list.
 */
package jp.co.daldaro.AnKShogi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import jp.co.daldaro.AnKShogi.Game.GameActivity;
import jp.co.daldaro.AnKShogi.Game.GameView;
import jp.co.daldaro.AnKShogi.Game.KifuRecord;

/**
 * The saved records (.kif files) of one game mode ("mode" extra), newest first. A tap opens one
 * in GameActivity; a long press edits its name and memo with FileEditActivity.
 */
public class FileOpenActivity extends Activity
	implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	// リクエストコード (名前とメモの編集)
	private static final int REQUEST_EDIT = 1;

	private int mode = 0;
	private ListView listView = null;
	/**
	 * fileNames and states are filled in the same order as the adapter items, so a clicked
	 * position picks the matching file and state.
	 */
	private ArrayList<String> fileNames = new ArrayList<String>();
	private ArrayList<KifuRecord.GameState> states = new ArrayList<KifuRecord.GameState>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ShogiUtils.logTrace(getLocalClassName() + "::onCreate");
		super.onCreate(savedInstanceState);
		setTitle(R.string.FileOpen_Title);
		mode = getIntent().getIntExtra("mode", mode);

		listView = new ListView(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		setContentView(listView);
		loadList();
	}

	/**
	 * Reads every record of this mode and shows its name and info.
	 */
	private void loadList() {
		// Both lists are cleared before rebuilding so that positions match the new adapter.
		fileNames.clear();
		states.clear();
		ArrayList<String> items = new ArrayList<String>();
		String[] files = fileList();
		// The names start with the save time in hex, so the reverse order is newest first.
		Arrays.sort(files, Collections.reverseOrder());
		for (String file : files) {
			KifuRecord.GameState state = new KifuRecord.GameState();
			// A new GameState is used for each file, and only files that end in .kif, read
			// successfully and have gameMode equal to mode are kept; the KifuRecord filled by the
			// read is not used.
			if (file.endsWith(".kif") && GameView.readKifuFile(this, file, state, new KifuRecord())
					&& state.gameMode == mode) {
				fileNames.add(file);
				states.add(state);
				items.add(state.fileName + "\n" + GameView.buildInfoText(this, state));
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("openType", GameView.OPEN_FILE);
		// The stored file name, not the display name, tells GameActivity which file to open.
		intent.putExtra("openFile", fileNames.get(position));
		startActivity(intent);
		// Finishing means Back from the game does not return to this list.
		finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, FileEditActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("name", states.get(position).fileName);
		intent.putExtra("memo", states.get(position).memo);
		intent.putExtra("fileName", fileNames.get(position));
		startActivityForResult(intent, REQUEST_EDIT);
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled edit, or one with no data, leaves the file and the list as they are.
		if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK && data != null) {
			GameView.editKifuFile(getApplicationContext(), data.getStringExtra("fileName"),
					data.getStringExtra("name"), data.getStringExtra("memo"));
			// The list is rebuilt so that the edited name and info appear.
			loadList();
		}
	}
}
