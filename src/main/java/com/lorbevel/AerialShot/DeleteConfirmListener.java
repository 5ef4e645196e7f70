package com.lorbevel.AerialShot;

import android.content.DialogInterface;

import com.lorbevel.AerialShot.adapter.FileItem;

import java.io.File;

/**
 * Deletes the checked items, reloads the directory and leaves select mode.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final FileListActivity activity;

	DeleteConfirmListener(FileListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String dir = activity.fileAdapter.getPath();
		for (FileItem item : activity.fileItems) {
			if (item.isChecked()) {
				FileListActivity.deleteRecursively(new File(dir, item.getName()));
			}
		}
		activity.loadDirectory(dir);
		// still in select mode, so back only leaves it
		activity.onBackPressed();
	}
}
