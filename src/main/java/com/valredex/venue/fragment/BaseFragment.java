package com.valredex.venue.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the main screen's tabs: opens other screens.
 */
public class BaseFragment extends Fragment {

	public void turnToNextActivity(Class<?> cls) {
		turnToNextActivity(cls, null);
	}

	public void turnToNextActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	// opens the screen and closes the one holding this tab
	public void turnToActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
		getActivity().finish();
	}
}
