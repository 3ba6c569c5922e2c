package com.valredex.venue.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valredex.venue.R;

/**
 * Page 2 of the first-run guide.
 */
public class fragment2 extends Fragment {
	private ImageView image;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_2, container, false);
		image = (ImageView) root.findViewById(R.id.image_2_1);
		initView();
		return root;
	}

	// shows the page's picture as the page scrolls into view
	public void initView() {
		if (image != null) {
			image.setImageResource(R.drawable.image_2_1);
		}
	}
}
