package com.example.sonixvideostream;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Saves pendingFrame as a .jpg under VideoStream/Picture/<yyyyMMdd>/. With no frame yet, it shows a
 * toast instead. The camera sound plays in both cases, but not when the file can't be written.
 */
class CapturePhotoListener implements View.OnClickListener {
	final SonixVideoStreamActivity activity;

	CapturePhotoListener(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (this.activity.pendingFrame != null) {
			SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
			// Folder and file name come from one Date, so they always agree, even across midnight.
			// Two captures in the same second get the same name, and the later one replaces the
			// earlier.
			Date now = new Date(System.currentTimeMillis());
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			String day = dayFormat.format(now);
			String time = timeFormat.format(now);

			String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/VideoStream" + "/Picture/" + day;
			String filePath = dirPath + "/" + time + ".jpg";

			File dir = new File(dirPath);
			// mkdirs also creates any missing parent folders.
			if (!dir.exists()) {
				dir.mkdirs();

			}
			File file = new File(filePath);
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(this.activity.pendingFrame);
				out.flush();
			} catch (IOException e) {
				// the picture was not saved: say so, and no camera sound
				e.printStackTrace();
				Toast.makeText(this.activity.getApplicationContext(),
						"Save picture failed !!", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			Toast.makeText(this.activity.getApplicationContext(),
					"Please connect device !!", Toast.LENGTH_SHORT).show();
		}

		this.activity.playCameraVoice();
	}
}
