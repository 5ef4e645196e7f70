package com.lorbevel.AerialShot;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.VelreRel.VideoActivity;
import com.lorbevel.AerialShot.adapter.FileItem;

import java.io.File;

/**
 * In select mode a click flips the item. Otherwise a folder opens in the list, a picture opens
 * the image viewer and a video the player.
 */
class FileItemClickListener implements AdapterView.OnItemClickListener {
	final FileListActivity activity;

	FileItemClickListener(FileListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileItem item = activity.fileItems.get(position);
		if (activity.checkLayout.getVisibility() == View.VISIBLE) {
			item.setChecked(!item.isChecked());
			activity.fileAdapter.notifyDataSetChanged();
			return;
		}
		File file = new File(activity.fileAdapter.getPath(), item.getName());
		if (file.isDirectory()) {
			activity.loadDirectory(file.getAbsolutePath());
		} else if (item.getName().endsWith(".jpg")) {
			activity.openImagePager(position, activity.fileItems);
		} else if (item.getName().endsWith(".avi")) {
			Intent intent = new Intent(activity, VideoActivity.class);
			intent.putExtra("playFile", file.getAbsolutePath());
			activity.startActivity(intent);
		}
	}
}
