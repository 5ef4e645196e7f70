/*
 * Shows one image, given by URL, in a zoomable view with a loading indicator. newInstance stores
 * the URL in the fragment's arguments and onCreate reads it back. onCreateView inflates the layout
 * and attaches PhotoViewAttacher to the image view, and onActivityCreated starts the load through
 * the shared ImageLoader.
 */
package com.lorbevel.AerialShot;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {
	private String imageUrl;
	private ImageView imageView;
	PhotoViewAttacher photoAttacher;
	ProgressBar loadingBar;

	/**
	 * The URL goes in the arguments bundle, so it is still there when the system recreates the
	 * fragment.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments imageUrl stays null and is passed to displayImage as it is.
		imageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment,
				container, false);
		imageView = (ImageView) v.findViewById(R.id.image);
		photoAttacher = new PhotoViewAttacher(imageView);

		photoAttacher.setOnPhotoTapListener(new PhotoTapListener(this));
		loadingBar = (ProgressBar) v.findViewById(R.id.loading);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ImageLoader.getInstance().displayImage(imageUrl, imageView,
				new ImageLoadListener(this));
	}
}
