package com.example.sonixvideostream;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * On every event, forwards the first three sensor values to myWheelView.updateFromSensor. The event
 * must carry at least three values. Accuracy changes are ignored.
 */
class OrientationSensorListener implements SensorEventListener {
	final SonixVideoStreamActivity activity;

	OrientationSensorListener(SonixVideoStreamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		this.activity.myWheelView.updateFromSensor(x, y, z);

	}
}
