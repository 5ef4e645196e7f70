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
	public void onClick(View paramView) {
		if (this.activity.pendingFrame != null) {
			SimpleDateFormat localSimpleDateFormat1 = new SimpleDateFormat(
					"yyyyMMdd");
			// Folder and file name come from one Date, so they always agree, even across midnight.
			// Two captures in the same second get the same name, and the later one replaces the
			// earlier.
			Date localDate = new Date(System.currentTimeMillis());
			SimpleDateFormat localSimpleDateFormat2 = new SimpleDateFormat(
					"yyyy-MM-dd-HH-mm-ss");
			String str1 = localSimpleDateFormat1.format(localDate);
			String str2 = localSimpleDateFormat2.format(localDate);

			StringBuilder localStringBuilder = new StringBuilder(String.valueOf(
					Environment.getExternalStorageDirectory().getAbsolutePath()))
					.append("/VideoStream").append("/Picture/").append(str1);
			String str3 = new StringBuilder(String.valueOf(
					Environment.getExternalStorageDirectory().getAbsolutePath()))
					.append("/VideoStream").append("/Picture/").append(str1)
					.append("/").append(str2).append(".jpg").toString();

			File localFile1 = new File(localStringBuilder.toString());
			// mkdirs also creates any missing parent folders.
			if (!localFile1.exists()) {
				localFile1.mkdirs();

			}
			File localFile2 = new File(str3);
			try (FileOutputStream localFileOutputStream = new FileOutputStream(
					localFile2)) {
				localFileOutputStream.write(this.activity.pendingFrame);
				localFileOutputStream.flush();
			} catch (IOException e) {
				// the picture was not saved: say so, and no camera sound
				e.printStackTrace();
				Toast.makeText(this.activity.getApplicationContext(),
						"Save picture failed !!", 0).show();
				return;
			}
		} else {
			Toast.makeText(this.activity.getApplicationContext(),
					"Please connect device !!", 0).show();
		}

		this.activity.playCameraVoice();
	}
}
