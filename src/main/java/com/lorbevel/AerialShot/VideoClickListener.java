package com.lorbevel.AerialShot;

import android.os.Environment;
import android.view.View;

import java.io.File;

/**
 * Opens the file list on VideoStream/Video under external storage, making the folder if it is
 * missing, since the list needs a readable directory.
 */
class VideoClickListener implements View.OnClickListener {
	final OpenMyFileActivity activity;

	VideoClickListener(OpenMyFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/VideoStream/Video");
		dir.mkdirs();
		activity.openFileList(dir.getAbsolutePath());
	}
}
