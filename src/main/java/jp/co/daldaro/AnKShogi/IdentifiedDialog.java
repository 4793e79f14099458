package jp.co.daldaro.AnKShogi;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A menu dialog: a list of items, each with a label and an id. Tapping an item records its id and
 * dismisses the dialog; getSelectedId gives the id picked, or -1 when closed without a pick.
 */
public class IdentifiedDialog extends Dialog implements AdapterView.OnItemClickListener {
	private final int[] itemIds;
	private int selectedId = -1;

	public IdentifiedDialog(Context context, String[] labels, int[] itemIds) {
		super(context);
		this.itemIds = itemIds;
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels));
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	public int getSelectedId() {
		return selectedId;
	}

	@Override
	protected void onStart() {
		// A dialog kept by showDialog is shown again: forget the previous pick.
		selectedId = -1;
		super.onStart();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedId = itemIds[position];
		dismiss();
	}
}
