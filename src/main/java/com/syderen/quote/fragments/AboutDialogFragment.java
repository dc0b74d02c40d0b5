/*
 * Builds a two-button alert whose positive button finishes the hosting activity and whose negative
 * button only dismisses the dialog. The texts come in through the three-argument constructor.
 * onSaveInstanceState writes them to the saved state, and onCreateDialog reads them back when the
 * framework rebuilds the fragment through the empty constructor, so a recreated dialog shows the
 * same texts.
 */
package com.syderen.quote.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * Asks a question: yes finishes the activity, no closes the dialog.
 */
public class AboutDialogFragment extends SherlockDialogFragment {
	private String message;
	private String yes;
	private String no;

	/**
	 * Used when the framework recreates the fragment. onCreateDialog then takes the texts back
	 * from the saved state.
	 */
	public AboutDialogFragment() {
	}

	public AboutDialogFragment(String message, String yes, String no) {
		this.message = message;
		this.yes = yes;
		this.no = no;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A null bundle means a first creation, so the constructor's values stand; after a rebuild
		// the fields start empty and must come from the bundle.
		if (savedInstanceState != null) {
			message = savedInstanceState.getString("message");
			yes = savedInstanceState.getString("yes");
			no = savedInstanceState.getString("no");
		}
		return new AlertDialog.Builder(getActivity()).setMessage(message)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish();
					}
				}).setNegativeButton(no, null).create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreateDialog.
		outState.putString("message", message);
		outState.putString("yes", yes);
		outState.putString("no", no);
	}
}
