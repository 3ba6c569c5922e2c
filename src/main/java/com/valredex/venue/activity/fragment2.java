package com.valredex.venue.activity;

import com.valredex.venue.R;

/**
 * Page 2 of the first-run guide.
 */
public class fragment2 extends fragment1 {

	public fragment2() {
		layout = R.layout.fragment_2;
		imageId = R.id.image_2_1;
		picture = R.drawable.image_2_1;
	}
}
