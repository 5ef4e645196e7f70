package com.lorbevel.AerialShot;

import android.os.Environment;
import android.view.View;

import java.io.File;

/**
 * Opens the file list on VideoStream/Picture under external storage, making the folder if it is
 * missing, since the list needs a readable directory.
 */
class PictureClickListener implements View.OnClickListener {
	final OpenMyFileActivity activity;

	PictureClickListener(OpenMyFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/VideoStream/Picture");
		dir.mkdirs();
		activity.openFileList(dir.getAbsolutePath());
	}
}
