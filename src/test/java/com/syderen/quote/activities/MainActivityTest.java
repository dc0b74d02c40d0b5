/*
 * Robolectric tests that drive MainActivity end to end against a local HTTP server from
 * QuoteService. Before each test the server starts on the port in service_url and serves a
 * temporary copy of stubs/quotes.txt, which it rereads on every request, so a test can rewrite the
 * served texts or stop the server mid-test. Fetches run on AsyncTask's serial executor. The
 * helpers launch, finishFetch, select and pickFirstShareTarget settle that executor and the main
 * looper before anything is asserted. The cache is seeded and read back directly through
 * CacheDataSource. Dialog checks read the message of the most recently shown AlertDialog.
 */
package com.syderen.quote.activities;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syderen.quote.R;
import com.syderen.quote.util.ArabicUtilities;
import com.syderen.quote.util.CacheDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import stubs.QuoteService;

/**
 * Runs MainActivity against the stand-in quote service from stubs/, serving a copy of its data
 * file that a test may rewrite.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private Path texts;
    private HttpServer service;

    @Before
    public void startService() throws Exception {
        // Each test gets its own temporary copy, so rewriting it never touches stubs/quotes.txt or
        // the texts other tests see.
        texts = Files.createTempFile("quotes", ".txt");
        Files.copy(Paths.get("stubs/quotes.txt"), texts, StandardCopyOption.REPLACE_EXISTING);
        // The server must listen on the same port as service_url, or the activity's request would
        // not reach it.
        service = QuoteService.start(new URL(app.getString(R.string.service_url)).getPort(), texts);
    }

    @After
    public void stopService() throws Exception {
        // stop(0) closes the server without waiting for open exchanges; the temporary file is
        // removed after it.
        service.stop(0);
        Files.delete(texts);
    }

    @Test
    public void launchShowsTheShapedTitleAndAPagePerServedTextThatTheButtonsMoveBetween()
            throws Exception {
        // Read before launch so the expected texts are exactly the ones the server sends.
        List<String> served = Files.readAllLines(texts, UTF_8);
        MainActivity activity = launch(true);

        assertEquals(ArabicUtilities.reshapeSentence(app.getString(R.string.app_name)),
                activity.getSupportActionBar().getTitle());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // One page per served line; the next/back steps below rely on the data file holding at
        // least two lines.
        assertEquals(served.size(), pager.getAdapter().getCount());
        assertEquals(ArabicUtilities.reshapeSentence(served.get(0)), shownText(activity));
        activity.findViewById(R.id.next).performClick();
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.back).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void fetchedTextsReplaceTheCacheUpToItsSize() throws Exception {
        cache("old");
        // With caching_records_size at, say, 5, seven texts are served: the activity shows all
        // seven, while the cache must hold only the first five, and the seeded "old" is gone.
        int size = Integer.valueOf(app.getString(R.string.caching_records_size));
        List<String> served = new ArrayList<String>();
        for (int i = 0; i < size + 2; i++) {
            served.add("text " + i);
        }
        Files.write(texts, served, UTF_8);

        MainActivity activity = launch(true);

        assertEquals(served, activity.getListFragmentArray());
        assertEquals(served.subList(0, size), cached());
    }

    @Test
    public void anEmptyOrFailedFetchShowsTheCachedTextsAndKeepsThem() throws Exception {
        cache("kept one", "kept two");
        // An empty file is served as "[]", because toJson appends nothing between the brackets, so
        // the fetch gives an empty list rather than null.
        Files.write(texts, new byte[0]);
        MainActivity activity = launch(true);

        assertEquals(Arrays.asList("kept one", "kept two"), activity.getListFragmentArray());
        assertEquals("kept one", shownText(activity));

        // With the server stopped, the next fetch throws and RequestHandler hands null; the cached
        // texts must survive that as well.
        service.stop(0);
        activity.loadData();
        finishFetch();

        assertEquals(Arrays.asList("kept one", "kept two"), activity.getListFragmentArray());
        assertEquals(Arrays.asList("kept one", "kept two"), cached());
    }

    @Test
    public void aKeyPressAsksToExitAndEachAnswerDoesWhatItSays() throws Exception {
        MainActivity activity = launch(true);

        // The negative answer is tried first, since a positive one finishes the activity and no
        // further question could be raised.
        answerExitQuestion(activity, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        answerExitQuestion(activity, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOfflineStartWarns() throws Exception {
        // The expected warning is the connection error immediately followed by the caching note,
        // with no separator.
        launch(false);

        assertEquals(app.getString(R.string.error_connection_message)
                + app.getString(R.string.caching_message), latestMessage());
    }

    @Test
    public void aboutShowsItsMessage() throws Exception {
        MainActivity activity = launch(true);

        select(activity, optionsMenu(activity).findItem(R.id.action_about));

        assertEquals(app.getString(R.string.about_message), latestMessage());
    }

    @Test
    public void contactUsOffersAnEmailToTheConfiguredAddress() throws Exception {
        MainActivity activity = launch(true);

        select(activity, optionsMenu(activity).findItem(R.id.action_email));

        // The send intent is wrapped in a chooser, so it is read from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] { app.getString(R.string.email_config) },
                email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app.getString(R.string.app_name),
                email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void shareSendsThePageTextAndAnOfflinePickOnlyWarns() throws Exception {
        // Registers one activity that accepts plain-text sends, so the share submenu has a first
        // target to pick.
        ComponentName target = new ComponentName(app, "com.example.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target,
                new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        MainActivity activity = launch(true);
        Menu menu = optionsMenu(activity);

        pickFirstShareTarget(menu);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("text/plain", shared.getType());
        assertEquals(target, shared.getComponent());
        assertEquals(Files.readAllLines(texts, UTF_8).get(0) + "\n\n"
                + app.getString(R.string.share_copyrights) + " " + app.getString(R.string.app_name),
                shared.getStringExtra(Intent.EXTRA_TEXT));

        // Going offline after launch makes the same pick start nothing and show the connection
        // warning instead.
        goOffline(activity);
        pickFirstShareTarget(menu);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.error_connection_message)
                + app.getString(R.string.caching_message), latestMessage());
    }

    @Test
    public void upWithAnEmptyBackStackAsksToExit() throws Exception {
        MainActivity activity = launch(true);

        select(activity, new RoboMenuItem(android.R.id.home));

        assertEquals(app.getString(R.string.exit_message), latestMessage());
    }

    @Test
    public void refreshShowsTheNewTexts() throws Exception {
        MainActivity activity = launch(true);
        // The file is rewritten after launch, so only the refresh fetch can pick up the new texts.
        Files.write(texts, Arrays.asList("alpha", "beta"), UTF_8);

        select(activity, optionsMenu(activity).findItem(R.id.action_refresh));
        finishFetch();

        assertEquals(Arrays.asList("alpha", "beta"), activity.getListFragmentArray());
        assertEquals("alpha", shownText(activity));
    }

    @Test
    public void aRecreatedActivityKeepsThePageAndDialogTextsWhileItFetchesAgain() throws Exception {
        List<String> served = Files.readAllLines(texts, UTF_8);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = controller.setup().get();
        // Delivers the first activity's fetch before the dialogs are opened.
        finishFetch();
        // The about dialog and the exit question are both left open, so both must come back after
        // recreation.
        select(activity, optionsMenu(activity).findItem(R.id.action_about));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
        // This task blocks the serial executor, so the fetch started by the recreated activity
        // waits behind it. The pages checked below must therefore come from saved state, not from
        // a new fetch.
        CountDownLatch fetchHeld = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new FutureTask<Void>(() -> {
            fetchHeld.await();
            return null;
        }));

        activity = controller.recreate().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Released only after the pager has been looked up; the fetch's result is delivered by the
        // looper idle in finishFetch at the end.
        fetchHeld.countDown();

        // The pager is at item 0 and keeps one neighbour alive, so two child pages are expected.
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertEquals(ArabicUtilities.reshapeSentence(served.get(i)),
                    ((TextView) pager.getChildAt(i).findViewById(R.id.details)).getText());
        }
        Set<CharSequence> messages = new HashSet<CharSequence>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs of the first activity are still in the shown list, so only those owned by
            // the recreated activity are counted.
            if (dialog.getOwnerActivity() == activity) {
                messages.add(shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        assertEquals(new HashSet<CharSequence>(Arrays.asList(app.getString(R.string.about_message),
                app.getString(R.string.exit_message))), messages);
        finishFetch();
    }

    private MainActivity launch(boolean online) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Offline state must be set before setup, so the connectivity check made during launch
        // already sees no network.
        if (!online) {
            goOffline(controller.get());
        }
        MainActivity activity = controller.setup().get();
        // Every launch waits for its first fetch to be delivered before the test goes on.
        finishFetch();
        return activity;
    }

    private static void goOffline(Activity activity) {
        // A null active network info is the state in which the activity's offline paths are taken.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Waits for the fetches started so far, then delivers their results on the main thread. */
    private static void finishFetch() throws Exception {
        // The executor runs one task at a time in order, so this empty task completes only after
        // every fetch queued before it; get waits up to 10 seconds and then throws
        // TimeoutException.
        FutureTask<Void> after = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get(10, TimeUnit.SECONDS);
        // Runs the onPostExecute calls the finished fetches posted to the main looper.
        shadowOf(getMainLooper()).idle();
    }

    private void cache(String... cachedTexts) {
        CacheDataSource cacheDataSource = new CacheDataSource(app);
        // Each helper opens and closes its own connection, so the activity's own access is never
        // left overlapping with it.
        cacheDataSource.open();
        for (String text : cachedTexts) {
            cacheDataSource.createCacheText(text);
        }
        cacheDataSource.close();
    }

    private List<String> cached() {
        CacheDataSource cacheDataSource = new CacheDataSource(app);
        cacheDataSource.open();
        List<String> cachedTexts = cacheDataSource.getAllText();
        cacheDataSource.close();
        return cachedTexts;
    }

    /** The text of the page that the pager has scrolled to. */
    private static CharSequence shownText(MainActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The shown page is the child whose left edge sits at the pager's scroll offset; null
            // comes back when no child lines up, for example mid-scroll.
            if (page.getLeft() == pager.getScrollX()) {
                return ((TextView) page.findViewById(R.id.details)).getText();
            }
        }
        return null;
    }

    /** The framework's own menu, filled by the activity and its pages as the window fills it. */
    private static Menu optionsMenu(Activity activity) throws Exception {
        // MenuBuilder is internal to the framework and is reached by reflection; a real menu gives
        // working findItem, submenus and performIdentifierAction.
        Menu menu = (Menu) Class.forName("com.android.internal.view.menu.MenuBuilder")
                .getConstructor(Context.class).newInstance(activity);
        // Create and then prepare, in the window's order, so items that are added or changed at
        // prepare time are present too.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private static void select(Activity activity, MenuItem item) {
        // Idling lets a dialog fragment shown by the item be committed before latestMessage reads
        // it.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        shadowOf(getMainLooper()).idle();
    }

    private static void pickFirstShareTarget(Menu menu) {
        // Performing the share item opens its submenu, and its first target is picked from that.
        menu.performIdentifierAction(R.id.menu_share, 0);
        SubMenu targets = menu.findItem(R.id.menu_share).getSubMenu();
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
        shadowOf(getMainLooper()).idle();
    }

    private static void answerExitQuestion(Activity activity, int button) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
        // Confirms the exit question is the dialog shown before one of its buttons is pressed.
        assertEquals(activity.getString(R.string.exit_message), latestMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static CharSequence latestMessage() {
        // Reads whichever dialog was shown last, so callers check it right after the action that
        // shows it.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage();
    }
}
