package com.lorbevel.AerialShot;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows the progress bar while a picture loads, a toast when it fails, and refits the zoom once
 * it is shown.
 */
class ImageLoadListener extends SimpleImageLoadingListener {
	final ImageDetailFragment fragment;

	ImageLoadListener(ImageDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		fragment.loadingBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		fragment.loadingBar.setVisibility(View.GONE);
		Toast.makeText(fragment.getActivity(), "Image load failed: " + failReason.getType(),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		fragment.loadingBar.setVisibility(View.GONE);
		fragment.photoAttacher.update();
	}
}
