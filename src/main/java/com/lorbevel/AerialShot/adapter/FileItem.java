package com.lorbevel.AerialShot.adapter;

/**
 * One entry of the file list: its name in the directory and whether it is checked.
 */
public class FileItem {
	private String name;
	private boolean checked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
