/*
 * Shows a swipeable pager with one text page per string in a list that the activity shares with
 * its adapter. On start and on refresh, it turns on a progress spinner and hands the service URL
 * to RequestHandler, passing itself as the GetJSONListener. When onRemoteCallComplete, that
 * interface's method, receives a non-empty list, it shows the list and stores a capped copy in the
 * SQLite cache. Otherwise it shows the cached rows. The action bar also opens the about dialog and
 * an email chooser. The home button and key presses either pop the fragment back stack or ask the
 * user to confirm exit.
 */
package com.syderen.quote.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.syderen.quote.R;
import com.syderen.quote.fragments.AboutDialogFragment;
import com.syderen.quote.fragments.FireDialogFragment;
import com.syderen.quote.fragments.MyDetailsFragment;
import com.syderen.quote.util.ArabicUtilities;
import com.syderen.quote.util.CacheDataSource;
import com.syderen.quote.util.GetJSONListener;
import com.syderen.quote.util.RequestHandler;

import java.util.ArrayList;

public class MainActivity extends SherlockFragmentActivity implements GetJSONListener{
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * The same list object is shared by reference with every SectionsPagerAdapter built here.
     * Refreshes clear and refill it in place, so the adapters see the new contents.
     */
    private ArrayList<String> listFragmentArray;
    
    /**
     * This stays null until the first onRemoteCallComplete, which creates it, opens it and closes
     * it. loadCachedData relies on it being open.
     */
    CacheDataSource cacheDataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be requested before setContentView. It enables the indeterminate progress
        // indicator that loadData switches on and onRemoteCallComplete switches off.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);        
        actionBar.setTitle(ArabicUtilities.reshapeSentence(getString(R.string.app_name)));
        setContentView(R.layout.activity_main);
        listFragmentArray = new ArrayList<String>();
        
        // set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter starts with the empty list, so the pager shows no pages until data arrives.
        mSectionsPagerAdapter = new SectionsPagerAdapter(
                getSupportFragmentManager(), listFragmentArray);
        mViewPager.setAdapter(mSectionsPagerAdapter);

       // The offline alert only informs the user; loadData runs either way.
       if (!isOnline()) {
            noConnectionAlert();
        }
       
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true, and any other id returns false so the framework can process
        // it.
        switch (item.getItemId()) {
        case R.id.action_refresh:
            loadData();
            break;
        case R.id.action_about:
            goToActionAbout();
            break;
        case R.id.action_email:
            contactUs();
            break;
        case android.R.id.home:
            FragmentManager fm = getSupportFragmentManager();
            // With no fragment on the back stack, the home button asks for exit confirmation in a
            // dialog with yes and no labels. Otherwise it steps back one fragment.
            if(fm.getBackStackEntryCount()==0){
                AboutDialogFragment newFragment =new AboutDialogFragment(
                         getString(R.string.exit_message),
                      getString(R.string.label_yes), getString( R.string.label_no));
                  newFragment.show(getSupportFragmentManager(), "");               
            }else {
                fm.popBackStack();
            }
         
            break;
        default:
            return false;
        }

        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       
        // The same back-stack rule as the home button is applied to every key code, and returning
        // true marks each key event as consumed.
        FragmentManager fm = getSupportFragmentManager();
        if(fm.getBackStackEntryCount()==0){
           AboutDialogFragment newFragment =new AboutDialogFragment(
                    getString(R.string.exit_message),
                 getString(R.string.label_yes), getString( R.string.label_no));
             newFragment.show(getSupportFragmentManager(), "");               
        }else {
            fm.popBackStack();
        }
        
        
        return true;
    }
    public void nextFragment(View v){
        // ViewPager clamps the index to the page range, so moving past the last page or before the
        // first leaves the pager where it is.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
    }
    
    public void backFragment(View v){
        mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
    }
    
    public ArrayList<String> getListFragmentArray() {
        return listFragmentArray;
    }

    public void setListFragmentArray(ArrayList<String> listFragmentArray) {
        // Replacing the list does not reach adapters already built, because they keep the old
        // reference.
        this.listFragmentArray = listFragmentArray;
    }    

    /**
     * Each string becomes a MyDetailsFragment, created on demand. The state-saving base class may
     * destroy pages that are off screen and rebuild them later.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> mListArray;


        public SectionsPagerAdapter(FragmentManager fm,
                ArrayList<String> listFragmentArray) {
            super(fm);
            mListArray = listFragmentArray;
        }

        @Override
        public SherlockFragment getItem(int position) {
            // getItem and getPageTitle read the activity's listFragmentArray, while getCount reads
            // mListArray, so both must be the same list object. With three strings, positions 0 to
            // 2 each give one page and its title.
            return new MyDetailsFragment(listFragmentArray.get(position));
        }

        @Override
        public int getCount() {
            return mListArray.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return listFragmentArray.get(position);
        }
    }
    
    public void contactUs (){
        // The chooser lets the user pick an app. The recipient comes from the email_config
        // resource, the subject is the app name and the body is empty.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);        
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[] { getString(R.string.email_config) });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getString(R.string.app_name));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(emailIntent, getString(R.string.action_contact_us)));
        
    }
    public void goToActionAbout() {      

        SherlockDialogFragment newFragment = new FireDialogFragment(
                getString(R.string.about_message),
                getString(R.string.label_done));
        newFragment.show(getSupportFragmentManager(), "");

    }

    public void noConnectionAlert() {

        // The two resource messages are joined with no separator between them.
        FireDialogFragment fireDialogFragment = new FireDialogFragment(
                getString(R.string.error_connection_message)+getString(R.string.caching_message),
                getString(R.string.label_done));
        fireDialogFragment.show(getSupportFragmentManager(), "");

    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline. A connection that is still being set up counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public void loadData() {
        // The spinner stays visible until onRemoteCallComplete turns it off.
        setSupportProgressBarIndeterminateVisibility(true);
        // This activity is passed as the GetJSONListener for the request.
        RequestHandler jsonParser = new RequestHandler(this);
        jsonParser.execute(new String[] { getString(R.string.service_url) });
        mSectionsPagerAdapter = new SectionsPagerAdapter(
                getSupportFragmentManager(), listFragmentArray);
    }

    /**
     * cacheDataSource must already be open, so this is only called from within
     * onRemoteCallComplete, before close.
     */
    private void loadCachedData() {
        listFragmentArray.clear();
        listFragmentArray.addAll(cacheDataSource.getAllText());
        // A new adapter is set rather than notifying the old one, which makes the pager rebuild
        // every page from the refilled list.
        mViewPager.setAdapter(new SectionsPagerAdapter(
                getSupportFragmentManager(), listFragmentArray));
    }

    @Override
    public void onRemoteCallComplete(ArrayList<String> listItems) {
        // A fresh CacheDataSource is opened on each callback and closed at the end, after either
        // branch.
        cacheDataSource = new CacheDataSource(this);
        cacheDataSource.open();
        // A null or empty result leaves the cache untouched and shows whatever the cache holds
        // instead. An empty cache gives an empty pager.
        if (listItems != null && listItems.size() > 0) {
            // Replace the cache with the first records of the fresh list
            cacheDataSource.deleteAllCacheTable();
            // The cap is a string resource parsed as an integer, so it must hold digits or
            // Integer.valueOf throws NumberFormatException. With a cap of 5 and 12 fetched items,
            // items 0 to 4 are cached while all 12 are shown. With only 3 fetched items, all 3 are
            // cached.
            int cacheSize = Integer.valueOf(getString(R.string.caching_records_size));
            for (int i = 0; i < cacheSize && i < listItems.size(); i++) {
                cacheDataSource.createCacheText(listItems.get(i));
            }
            listFragmentArray.clear();
            listFragmentArray.addAll(listItems);
            mViewPager.setAdapter(new SectionsPagerAdapter(
                    getSupportFragmentManager(), listFragmentArray));
        } else {
            loadCachedData();
        }
        // This runs after both branches, so the spinner is turned off whichever path was taken.
        setSupportProgressBarIndeterminateVisibility(false);
        cacheDataSource.close();
    }
}
