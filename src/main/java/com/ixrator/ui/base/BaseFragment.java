package com.ixrator.ui.base;

import android.app.Activity;
import android.app.Fragment;

/**
 * Base of the shop screens' fragments: keeps the host activity in baseActivity once attached.
 */
public class BaseFragment extends Fragment {

	protected Activity baseActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		baseActivity = activity;
	}
}
