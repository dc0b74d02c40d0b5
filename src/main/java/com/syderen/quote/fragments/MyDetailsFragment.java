/*
 * Shows one text page and offers that text through the action bar share menu. The text arrives
 * through the constructor or setDetailText. It is saved in the instance state under "detailText"
 * and restored from there when the view is recreated. The share intent is built when the options
 * menu is created, and choosing a share target while offline shows a connection alert.
 */
package com.syderen.quote.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.syderen.quote.R;
import com.syderen.quote.util.ArabicUtilities;

public class MyDetailsFragment extends SherlockFragment implements ShareActionProvider.OnShareTargetSelectedListener {
	private String detailText;

	/**
	 * Used when the framework recreates the fragment. onCreateView then takes detailText back from
	 * the saved state.
	 */
	public MyDetailsFragment() {
	}

	/**
	 * MainActivity's pager adapter creates one instance per string through this constructor.
	 */
	public MyDetailsFragment(String detailPassed) {
		detailText = detailPassed;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(
				true);
        setHasOptionsMenu(true); 
		// Saved state takes precedence over the constructor value, because that value is lost when
		// the framework rebuilds the fragment through the empty constructor.
		if (savedInstanceState != null) {
			detailText = savedInstanceState.getString("detailText");
		}

		View view = inflater.inflate(R.layout.my_details_fragment, container,
				false);
		TextView textView = (TextView) view.findViewById(R.id.details);
		// The displayed text is reshaped, while the share intent below sends detailText unchanged.
		textView.setText(ArabicUtilities.reshapeSentence(detailText));

		return view;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("detailText", detailText);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.detail, menu);        
       MenuItem item = menu.findItem(R.id.menu_share);
       // Fetch and store ShareActionProvider
       ShareActionProvider mShareActionProvider = (ShareActionProvider) item.getActionProvider();
      
       // ShareActionProvider keeps its ranking of past share targets in this history file.
       mShareActionProvider.setShareHistoryFileName("share_history.xml");
       mShareActionProvider.setOnShareTargetSelectedListener(this);
              
        item.setActionProvider(mShareActionProvider);
       
        Intent shareIntent = new Intent(Intent.ACTION_SEND);        
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.setType("text/plain");
        // With the text "Q", the shared body is "Q", a blank line, then the share_copyrights
        // string, a space and the app name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, detailText+"\n\n"+
        getString(R.string.share_copyrights)+" "+getString(R.string.app_name));
        
        // Set the share Intent
        if(shareIntent != null){
       mShareActionProvider.setShareIntent(shareIntent);
        }
    }
    
    public boolean isOnline() {
        // This uses getActivity(), so it may only be called while the fragment is attached.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public void noConnectionAlert() {

        FireDialogFragment fireDialogFragment = new FireDialogFragment(
                getString(R.string.error_connection_message)+getString(R.string.caching_message),
                getString(R.string.label_done));
        fireDialogFragment.show(getFragmentManager(), "");

    }
   

    public String getDetailText() {
        return detailText;
    }

    public void setDetailText(String detailText) {
        this.detailText = detailText;
    }
    
    @Override
    public boolean onShareTargetSelected(ShareActionProvider source,
            Intent intent) {
        
        // When offline, the alert is shown and true is returned. When online, false is returned.
        if(!isOnline()){
            noConnectionAlert();
            return true;
        }
        return false;
    }
}
