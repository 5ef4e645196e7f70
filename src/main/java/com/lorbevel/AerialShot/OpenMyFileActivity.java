/*
 * Screen for choosing between pictures and videos. Each image button gets its own listener object
 * built with this activity, and the back view uses a listener created with the instance.
 * openFileList starts FileListActivity and passes the path under the "path" extra.
 */
package com.lorbevel.AerialShot;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class OpenMyFileActivity extends Activity {

	private ImageView pictureButton;
	private ImageView videoButton;
	
	private View.OnClickListener backClickListener = new BackClickListener(this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_openfile);
			initViews();
			// Wired after initViews, using the listener field that was set when the object was
			// built.
			ImageView back = (ImageView) this.findViewById(R.id.back1);
			back.setOnClickListener(backClickListener);
	}

	private void initViews() {
		pictureButton = (ImageView) findViewById(R.id.picture);
		videoButton = (ImageView) findViewById(R.id.video);
		pictureButton.setOnClickListener(new PictureClickListener(this));
		videoButton.setOnClickListener(new VideoClickListener(this));
	}
	
	/**
	 * Package-visible, so other classes in this package can call it. If no activity matches the
	 * intent, the stack trace is printed and this screen stays open.
	 */
	final void openFileList(String path) {
		Intent i = new Intent(OpenMyFileActivity.this, FileListActivity.class);
		i.putExtra("path", path);
		try {
			startActivity(i);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}
}
