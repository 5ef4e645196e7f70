/*
 * Settings screen whose values are kept in static fields of CommandPacket (language, handModel and
 * format), so every reader in the app sees the same values. onCreate looks up the views and fills
 * their texts from language and format. It then sets both slide switches from handModel and
 * format. Tapping the language text flips language between 0 and 1 and redraws every label. Each
 * switch reports to its own listener object, which is built with this activity.
 */
package com.lorbevel.AerialShot;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorbevel.AerialShot.view.SlideSwitch;
import com.example.sonixvideostream.CommandPacket;

public class SettingActivity extends Activity implements View.OnClickListener {

	private TextView backButton;
	private TextView nameText;
	private TextView topLanguageText;
	private TextView languageChangeText;
	private TextView topFlySettingText;
	private TextView autoSaveText;
	private TextView resetText;
	private TextView windowSettingText;
	private TextView gSensorText;
	private TextView handModelText;
	private SlideSwitch handModelSwitch;
	private TextView transferSettingText;
	private TextView transferByteText;
	private SlideSwitch transferChangeSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		initViews();
		// Must follow initViews, because it writes to the fields that initViews fills; if it ran
		// earlier they would be null and the first setText would throw.
		updateTexts();
		// A switch shows on only for a value of exactly 1; any other value, such as 0 or 2, shows
		// it off.
		this.handModelSwitch.setStatus(CommandPacket.handModel == 1);
		this.transferChangeSwitch.setStatus(CommandPacket.format == 1);
	}

	private void initViews() {
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.name);
		topLanguageText = (TextView) findViewById(R.id.top_language_change);
		languageChangeText = (TextView) findViewById(R.id.language_change);
		languageChangeText.setOnClickListener(this);
		topFlySettingText = (TextView) findViewById(R.id.top_fly_setting);
		autoSaveText = (TextView) findViewById(R.id.auto_save);
		resetText = (TextView) findViewById(R.id.reset);
		windowSettingText = (TextView) findViewById(R.id.window_setting);
		gSensorText = (TextView) findViewById(R.id.g_sensor);
		handModelText = (TextView) findViewById(R.id.hander_model);
		handModelSwitch = (SlideSwitch) findViewById(R.id.hander_model_select);
		handModelSwitch.setOnSwitchChangedListener(new HandModelSwitchListener(this));
		transferByteText = (TextView) findViewById(R.id.transfer_byte);
		transferSettingText = (TextView) findViewById(R.id.transfer_setting);
		transferChangeSwitch = (SlideSwitch) findViewById(R.id.transfer_change);
		transferChangeSwitch.setOnSwitchChangedListener(new TransferSwitchListener(this));
	}

	/**
	 * Package-visible, so other code in this package can redraw the labels after it changes a
	 * CommandPacket field. Language and format are checked separately, so each combination of the
	 * two gets the right set of texts.
	 */
	final void updateTexts() {
		// 0 selects the Chinese texts, anything else the English ones
		if (CommandPacket.language == 0) {
			backButton.setText(R.string.cn_back);
			nameText.setText(R.string.cn_setting);
			topLanguageText.setText(R.string.cn_language_setting);
			languageChangeText.setText(R.string.chinese);
			topFlySettingText.setText(R.string.cn_fly_setting);
			autoSaveText.setText(R.string.cn_auto_save);
			resetText.setText(R.string.cn_reset);
			windowSettingText.setText(R.string.cn_window_setting);
			gSensorText.setText(R.string.cn_sensor);
			handModelText.setText(R.string.cn_model);
			transferSettingText.setText(R.string.cn_tran);
		} else {
			backButton.setText(R.string.en_back);
			nameText.setText(R.string.en_setting);
			topLanguageText.setText(R.string.en_language_setting);
			languageChangeText.setText(R.string.english);
			topFlySettingText.setText(R.string.en_fly_setting);
			autoSaveText.setText(R.string.en_auto_save);
			resetText.setText(R.string.en_reset);
			windowSettingText.setText(R.string.en_window_setting);
			gSensorText.setText(R.string.en_sensor);
			handModelText.setText(R.string.en_model);
			transferSettingText.setText(R.string.en_tran);
		}
		// Only 0 picks the tran_byte11 text; any other format value, such as 1, picks tran_byte16.
		if (CommandPacket.format == 0) {
			transferByteText.setText(R.string.tran_byte11);
		} else {
			transferByteText.setText(R.string.tran_byte16);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Closing returns to the previous screen. The changed static fields keep their values
			// because this class writes them straight into CommandPacket.
			finish();
			break;
		case R.id.language_change:
			// Only 0 becomes 1, and any other value becomes 0, so a stray value such as 2 goes to
			// 0 on the first tap and then alternates with 1.
			CommandPacket.language = (CommandPacket.language == 0 ? 1 : 0);
			updateTexts();
			break;
		}
	}
}
