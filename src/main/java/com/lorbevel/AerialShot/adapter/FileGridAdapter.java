/*
 * Turns the entries of one directory into grid cells, reusing recycled cells. Each icon is chosen
 * by checking the entry on disk and then its extension, and check marks appear only while select
 * mode is set.
 */
package com.lorbevel.AerialShot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.AerialShot.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The cells of one directory: an icon for a folder, a video or a picture, the name, and in select
 * mode the check mark.
 */
public class FileGridAdapter extends BaseAdapter {
	private final Context context;
	private final String path;
	/**
	 * Kept as given, not copied, so the caller's changes to this list appear after
	 * notifyDataSetChanged.
	 */
	private final ArrayList<FileItem> items;
	private boolean selectMode = false;

	public FileGridAdapter(Context context, String path, ArrayList<FileItem> items) {
		this.context = context;
		this.path = path;
		this.items = items;
	}

	/** The directory whose items this adapter shows. */
	public String getPath() {
		return path;
	}

	/**
	 * Only stores the flag; cells change at their next getView, so callers refresh the adapter
	 * after switching.
	 */
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.simple_adapter, parent, false);
		FileItem item = items.get(position);
		int icon = R.drawable.camicon;
		// A folder wins over its name, so a folder called clip.avi gets the folder icon; anything
		// that is neither a folder nor .avi, pictures included, keeps camicon.
		if (new File(path, item.getName()).isDirectory()) {
			icon = R.drawable.directory;
		} else if (item.getName().endsWith(".avi")) {
			icon = R.drawable.ic_play_land;
		}
		((ImageView) cell.findViewById(R.id.image_item)).setImageResource(icon);
		((TextView) cell.findViewById(R.id.text)).setText(item.getName());
		ImageView check = (ImageView) cell.findViewById(R.id.isselected);
		check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
		// The mark's image is set even when it is hidden, so a recycled cell never shows a stale
		// state.
		check.setImageResource(item.isChecked() ? R.drawable.select : R.drawable.unselect);
		return cell;
	}
}
