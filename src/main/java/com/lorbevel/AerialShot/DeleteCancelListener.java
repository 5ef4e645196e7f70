package com.lorbevel.AerialShot;

import android.content.DialogInterface;

/**
 * Closes the delete dialog and keeps the files.
 */
class DeleteCancelListener implements DialogInterface.OnClickListener {
	final FileListActivity activity;

	DeleteCancelListener(FileListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
