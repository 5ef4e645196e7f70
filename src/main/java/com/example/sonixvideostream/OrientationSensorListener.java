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
	public void onAccuracyChanged(Sensor paramSensor, int paramInt) {

	}

	@Override
	public void onSensorChanged(SensorEvent paramSensorEvent) {
		float f1 = paramSensorEvent.values[0];
		float f2 = paramSensorEvent.values[1];
		float f3 = paramSensorEvent.values[2];

		this.activity.myWheelView.updateFromSensor(f1, f2, f3);

	}
}
