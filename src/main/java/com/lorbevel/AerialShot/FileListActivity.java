/*
 * Lists a directory's entries as a checkable grid and lets the user select and delete them.
 * onCreate reads the root directory from the "path" extra, binds the toolbar buttons to onClick
 * and calls loadDirectory. loadDirectory rebuilds fileItems and installs a new FileGridAdapter
 * that holds the path of the shown directory. The select button, select-all bar, delete
 * confirmation and back handling toggle the adapter's select mode and the checked flags in the
 * shared fileItems list, then redraw through notifyDataSetChanged. CommandPacket.language picks
 * the cn_ strings for 0 and the en_ strings for any other value.
 */
package com.lorbevel.AerialShot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevel.AerialShot.adapter.FileGridAdapter;
import com.lorbevel.AerialShot.adapter.FileItem;
import com.example.sonixvideostream.CommandPacket;

import java.io.File;
import java.util.ArrayList;

public class FileListActivity extends Activity implements View.OnClickListener {

	/**
	 * Root directory from the intent. It is compared with the adapter's path to decide whether
	 * back leaves the activity.
	 */
	String path;
	private GridView gridView;
	TextView backButton;
	TextView deleteButton;
	TextView selectButton;
	LinearLayout checkLayout;
	TextView checkText;
	TextView cancelButton;
	/**
	 * Tracks the select-all toggle, so each tap on the check bar either checks or clears every
	 * item.
	 */
	boolean selectAll = false;
	FileGridAdapter fileAdapter;

	/**
	 * One list instance is reused for every directory, and the adapter and the select handlers
	 * share it.
	 */
	ArrayList<FileItem> fileItems = new ArrayList<FileItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager);
		path = this.getIntent().getStringExtra("path");
		gridView = (GridView) findViewById(R.id.album_item_gridv);
		backButton = (TextView) findViewById(R.id.back);
		deleteButton = (TextView) findViewById(R.id.delete);
		selectButton = (TextView) findViewById(R.id.select);
		checkLayout = (LinearLayout) findViewById(R.id.check);
		checkText = (TextView) findViewById(R.id.checkText);
		cancelButton = (TextView) findViewById(R.id.cancel);

		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		checkLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		Log.i("FileList", path);
		// Only the English case sets texts here; otherwise the layout's own texts stay.
		if (CommandPacket.language == 1) {
			backButton.setText(getResources().getString(R.string.en_back));
			deleteButton.setText(getResources().getString(R.string.en_delete));
			selectButton.setText(getResources().getString(R.string.en_select));
			cancelButton.setText(getResources().getString(R.string.en_cancel));
			checkText.setText(getResources().getString(R.string.en_selectAll));

			TextView name = (TextView) findViewById(R.id.name);
			name.setText(getResources().getString(R.string.en_file));
		}

		gridView.setOnItemClickListener(new FileItemClickListener(this));
		loadDirectory(path);
	}

	final void openImagePager(int pos, ArrayList<FileItem> data) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		String[] imageUrls = new String[data.size()];
		for (int i = 0; i < data.size(); i++)
			imageUrls[i] = "file://" + fileAdapter.getPath() + "/" + data.get(i).getName();
		intent.putExtra("image_urls", imageUrls);
		intent.putExtra("image_index", pos);
		startActivity(intent);
	}

	/**
	 * Clears fileItems and refills it with unchecked entries in the order File.list returns, and
	 * that order is not fixed by the API.
	 */
	void loadDirectory(String path) {
		File dir = new File(path);
		String[] list = dir.list();

		fileItems.clear();
		for (int i = 0; i < list.length; i++) {
			FileItem tmp = new FileItem();

			tmp.setName(list[i]);
			tmp.setChecked(false);
			fileItems.add(tmp);
		}

		// The adapter records path, which openImagePager and onBackPressed later read to know
		// which directory is shown.
		fileAdapter = new FileGridAdapter(this, path, fileItems);

		gridView.setAdapter(fileAdapter);
	}

	/**
	 * The first back press leaves select mode and clears all checks and select-all. After that, a
	 * subdirectory returns to the root, and only the root finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (checkLayout.getVisibility() == View.VISIBLE) {
			fileAdapter.setSelectMode(false);
			for (int i = 0; i < fileItems.size(); i++)
				fileItems.get(i).setChecked(false);

			fileAdapter.notifyDataSetChanged();
			selectAll = false;
			checkText.setText(getResources().getString(
					(CommandPacket.language == 0) ? R.string.cn_selectAll : R.string.en_selectAll));
			selectButton.setVisibility(View.VISIBLE);
			checkLayout.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			return;
		}

		if (!fileAdapter.getPath().equals(path)) {
			loadDirectory(path);
		} else
			finish();
	}

	/**
	 * Deletes children before the directory itself, because File.delete fails on a directory that
	 * still has entries. listFiles returns null on an I/O error, and then only the directory's own
	 * delete is tried. A path that is neither a file nor a directory, such as one that does not
	 * exist, is left alone.
	 */
	public static void deleteRecursively(File rm_file) {
		if (rm_file.isFile()) {
			rm_file.delete();
		} else if (rm_file.isDirectory()) {
			File[] files = rm_file.listFiles();
			if (files != null && files.length != 0) {
				int ln = files.length;
				for (int counter = 0; counter < ln; counter++) {
					deleteRecursively(files[counter]);
				}
			}
			rm_file.delete();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		// Cancel shares back's handling. In select mode both leave select mode; otherwise both
		// navigate back.
		case R.id.cancel:
			onBackPressed();
			break;
		case R.id.select:
			// v is the select button itself, which stays hidden until select mode ends.
			v.setVisibility(View.GONE);
			checkLayout.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);

			fileAdapter.setSelectMode(true);
			fileAdapter.notifyDataSetChanged();
			break;
		case R.id.delete:
			// Nothing is deleted here; the activity is passed to DeleteConfirmListener, which the
			// positive button runs.
			new AlertDialog.Builder(FileListActivity.this)
					.setTitle(
							getResources().getString(
									(CommandPacket.language == 0) ? R.string.cn_prompt
											: R.string.en_prompt))
					.setMessage(
							getResources().getString(
									(CommandPacket.language == 0) ? R.string.cn_deleteselected
											: R.string.en_deleteselected))
					.setPositiveButton(
							getResources().getString(
									(CommandPacket.language == 0) ? R.string.cn_ok
											: R.string.en_ok),
							new DeleteConfirmListener(this))
					.setNegativeButton(
							getResources().getString(
									(CommandPacket.language == 0) ? R.string.cn_cancel
											: R.string.en_cancel),
							new DeleteCancelListener(this)).show();
			break;
		case R.id.check:
			Log.i("FileList", "r.id.check.........");
			// Toggles between checking and clearing every item, and swaps the label to the
			// opposite action.
			if (selectAll) {
				Log.i("FileList", "isSelectAll.........");
				for (int i = 0; i < fileItems.size(); i++)
					fileItems.get(i).setChecked(false);

				selectAll = false;
				if (CommandPacket.language == 0)
					checkText
							.setText(getResources()
									.getString(R.string.cn_selectAll));
				else
					checkText
							.setText(getResources().getString(
									R.string.en_selectAll));
			} else {
				Log.i("FileList", "isSelectAll = true.........");
				selectAll = true;
				for (int i = 0; i < fileItems.size(); i++)
					fileItems.get(i).setChecked(true);
				if (CommandPacket.language == 0)
					checkText.setText(getResources().getString(
							R.string.cn_cancelSelectAll));
				else
					checkText.setText(getResources().getString(
							R.string.en_cancelSelectAll));
			}
			fileAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

}
