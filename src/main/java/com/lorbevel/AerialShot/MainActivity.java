/*
 * Home screen with three image buttons that share one click handler, which chooses by view id
 * whether to open the video stream, help or settings screen. onCreate inflates the layout and
 * wires the buttons before calling Utils.start.
 */
package com.lorbevel.AerialShot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorbevel.AerialShot.util.Utils;
import com.example.sonixvideostream.SonixVideoStreamActivity;

public class MainActivity extends Activity implements View.OnClickListener {
	
	private ImageView startPlayButton;
	private ImageView settingButton;
	private ImageView helpButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		// Runs after initViews, so the buttons are already wired when this call starts.
		Utils.start(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initViews(){
		startPlayButton = (ImageView) findViewById(R.id.btn_startPlay);
		startPlayButton.setOnClickListener(this);
		settingButton = (ImageView) findViewById(R.id.btn_setting);
		settingButton.setOnClickListener(this);
		helpButton = (ImageView) findViewById(R.id.btn_help);
		helpButton.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		// A view whose id matches none of these cases is ignored.
		switch (v.getId()) {
		case R.id.btn_startPlay:
			openPlay();
			break;
		case R.id.btn_help:
			openHelp();
			break;
		case R.id.btn_setting:
			openSetting();
			break;
		}
	}
	
	/**
	 * Each open method starts its screen on top of this one without finishing it, so Back on that
	 * screen returns here.
	 */
	private void openPlay(){
		Intent intent = new Intent(this, SonixVideoStreamActivity.class);
		startActivity(intent);
	}
	
	private void openHelp(){
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}
	private void openSetting(){
		
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

}
