package com.ixlerio.onetouchquicksend.view.TomAndJerry;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * A loading dialog: a spinning wheel shown while a list is being fetched.
 */
public class CatLoadingView extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(new ProgressBar(getActivity()));
		return dialog;
	}
}
