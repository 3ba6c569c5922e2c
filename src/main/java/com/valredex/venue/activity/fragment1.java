package com.valredex.venue.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valredex.venue.R;

/**
 * Page 1 of the first-run guide; fragment2 is page 2 on its own layout and picture.
 */
public class fragment1 extends Fragment {
	int layout = R.layout.fragment_1, imageId = R.id.image_1_1, picture = R.drawable.image_1_1;
	private ImageView image;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(layout, container, false);
		image = (ImageView) root.findViewById(imageId);
		initView();
		return root;
	}

	// shows the page's picture as the page scrolls into view
	public void initView() {
		if (image != null) {
			image.setImageResource(picture);
		}
	}
}
