/*
 * Shows an alert with one button that only dismisses it. The message and label come from the
 * two-argument constructor on first creation, and from the bundle written by onSaveInstanceState
 * after the framework rebuilds the fragment through the empty constructor.
 */
package com.syderen.quote.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * Shows a message with one button that closes it.
 */
public class FireDialogFragment extends SherlockDialogFragment {
	private String message;
	private String buttonLabel;

	/**
	 * Used when the framework recreates the fragment. onCreateDialog then takes the texts back
	 * from the saved state.
	 */
	public FireDialogFragment() {
	}

	public FireDialogFragment(String message, String buttonLabel) {
		this.message = message;
		this.buttonLabel = buttonLabel;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			message = savedInstanceState.getString("message");
			buttonLabel = savedInstanceState.getString("buttonLabel");
		}
		// A null listener leaves the button with only the dialog's own dismissal.
		return new AlertDialog.Builder(getActivity()).setMessage(message)
				.setPositiveButton(buttonLabel, null).create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("message", message);
		outState.putString("buttonLabel", buttonLabel);
	}
}
