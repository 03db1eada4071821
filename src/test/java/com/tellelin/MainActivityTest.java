/*
 * Robolectric tests of MainActivity: each test stores its preferences in MyPreferences, then open
 * builds the activity, runs it through setup and settles the host before any assertion. Helpers
 * read the title TextView, the fragment in content_fragment and the countrydialog picker fragment.
 * menu clicks an options item and returns the next activity the app started, while dialog and find
 * reach views inside the latest dialog. The controller field holds the most recent activity that
 * open built, and close destroys it after each test.
 */
package com.tellelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseInstallation;
import com.shawnlin.numberpicker.NumberPicker;
import com.tellelin.channel.ChannelsFragment;
import com.tellelin.database.ChannelDatabaseHelper;
import com.tellelin.favoriteschannels.FavouriteChannelsFragment;
import com.tellelin.genre.GenresFragment;
import com.tellelin.prefs.StringListStore;
import com.tellelin.recentlychannels.RecentlyChannelsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Host host = new Host();
    /**
     * The same preferences file MainActivity reads, so values put here before open shape how it
     * starts.
     */
    private final SharedPreferences prefs = host.app.getSharedPreferences("MyPreferences", 0);
    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void startOpensFavouritesWithLightThemeAndSavesInstallation() {
        prefs.edit().putString("countryCode", "US").apply();
        MainActivity activity = open();
        assertEquals(R.style.AppThemeLight, activity.getThemeResId());
        assertEquals("Favourites", title());
        assertTrue(content() instanceof FavouriteChannelsFragment);
        assertTrue(activity.findViewById(R.id.miniplayer).isShown() && activity.findViewById(R.id.navigation).isShown());
        // The installation id is looked up through Seed on the installations endpoint, repeating
        // until the response mentions the id, since the save is not awaited by setup.
        String id = ParseInstallation.getCurrentInstallation().getInstallationId();
        // The where parameter is JSON, so it is URL encoded before it goes into the query string.
        String where = URLEncoder.encode("{\"installationId\":\"" + id + "\"}", StandardCharsets.UTF_8);
        host.until(() -> Seed.call("GET", "installations?where=" + where, null).contains(id));
    }

    @Test
    public void firstPickStoresCodeAsksConsentAndBuildsCountryTab() {
        // No country code is stored, so opening is expected to show the country picker.
        open();
        host.until(() -> picker() != null);
        assertTrue(new StringListStore(host.app).loadList("countries").containsAll(List.of("US", "FR", "DE")));
        // The picker cannot be dismissed, so the user has to choose a country.
        assertFalse(picker().isCancelable());
        pick("France");
        assertEquals("FR", prefs.getString("countryCode", ""));
        // Choosing a country stores its code and sets config_ads to "true"; then the ad consent
        // dialog, recognised by its btn_re_ads button, is expected to show.
        assertEquals("true", prefs.getString("config_ads", ""));
        host.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_re_ads) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertCountryTab("FR", "France");
    }

    @Test
    @Config(qualifiers = "fr")
    public void storedCodeOpensNoPickerAndMenuPickerSortsDisplayNames() {
        // With a stored code and config_ads already set, neither the picker nor the consent dialog
        // is expected at start.
        prefs.edit().putString("countryCode", "FR").putString("config_ads", "true").apply();
        open();
        // The countries list is stored during start, so waiting for it and settling again gives
        // any picker time to appear before the test asserts there is none.
        host.until(() -> prefs.getString("countries", null) != null);
        host.settle(300);
        assertNull(picker());
        shadowOf(controller.get()).clickMenuItem(R.id.menu_more_country);
        host.settle(300);
        assertFalse(picker().isCancelable());
        ListView list = ((AlertDialog) picker().getDialog()).getListView();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(list.getItemAtPosition(i));
        }
        // retainAll keeps the list order while dropping every other country, so only the relative
        // order of these three French names is compared.
        names.retainAll(List.of("Allemagne", "France", "États-Unis"));
        assertEquals(List.of("Allemagne", "France", "États-Unis"), names);
        pick("Allemagne");
        assertEquals("DE", prefs.getString("countryCode", ""));
        assertCountryTab("DE", "Allemagne");
        // Picking from the menu is expected to leave no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachTabShowsItsFragmentAndTitle() {
        prefs.edit().putString("countryCode", "DE").apply();
        open();
        // Under the default locale, the country tab's title is the English name of the stored
        // code, Germany for DE.
        tab(R.id.navigation_explorer, GenresFragment.class, "Genres");
        tab(R.id.navigation_recently, RecentlyChannelsFragment.class, "Recent");
        tab(R.id.navigation_country, ChannelsFragment.class, "Germany");
        tab(R.id.navigation_favorites, FavouriteChannelsFragment.class, "Favourites");
    }

    @Test
    public void themeItemFlipsThemeAndRecreates() {
        prefs.edit().putString("countryCode", "US").apply();
        open();
        // Each press flips the stored theme between night and light and recreates the activity, so
        // the theme is read from controller.get() afterwards.
        menu(R.id.menu_more_change);
        assertEquals("night", prefs.getString("theme", ""));
        assertEquals(R.style.AppThemeNight, controller.get().getThemeResId());
        menu(R.id.menu_more_change);
        assertEquals("light", prefs.getString("theme", ""));
        assertEquals(R.style.AppThemeLight, controller.get().getThemeResId());
        // After two recreations, the favourites tab is still the one shown.
        assertEquals("Favourites", title());
    }

    @Test
    public void overflowItemsOpenTheirIntentsAndDialogs() {
        prefs.edit().putString("countryCode", "US").apply();
        open();
        // The contact item starts a chooser, so the mail intent itself is the one wrapped in
        // EXTRA_INTENT.
        Intent contact = menu(R.id.menu_more_contact).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " mailto:info@exampleapp.example", contact.getAction() + " " + contact.getData());
        assertEquals("https://www.facebook.com/exampleapp", menu(R.id.menu_more_facebook).getDataString());
        assertEquals("https://www.instagram.com/exampleapp/", menu(R.id.menu_more_instagram).getDataString());
        assertEquals("https://www.exampleapp.example", menu(R.id.menu_more_web).getDataString());
        // Rating opens the same share_link string that sharing appends, after a space, to
        // share_info.
        assertEquals(host.app.getString(R.string.share_link), menu(R.id.menu_more_rate).getDataString());
        assertEquals(host.app.getString(R.string.share_info) + " " + host.app.getString(R.string.share_link),
                menu(R.id.menu_more_share).getStringExtra(Intent.EXTRA_TEXT));
        // These items open dialogs rather than activities, so the returned intent is ignored and
        // the latest dialog is searched for its WebView or NumberPicker.
        menu(R.id.menu_more_privacy);
        assertEquals("file:///android_asset/privacypolicy.html", shadowOf(find(dialog(), WebView.class)).getLastLoadedUrl());
        menu(R.id.menu_more_terms);
        assertEquals("file:///android_asset/termsandconditions.html", shadowOf(find(dialog(), WebView.class)).getLastLoadedUrl());
        menu(R.id.menu_more_sleep);
        assertTrue(find(dialog(), NumberPicker.class) != null);
        menu(R.id.menu_more_ads);
        assertTrue(dialog().findViewById(R.id.btn_re_ads) != null);
        // The search item starts SearchActivity, checked through the class name in the intent's
        // component.
        assertEquals(SearchActivity.class.getName(), menu(R.id.search).getComponent().getClassName());
    }

    @Test
    public void everyResumeShowsPlayServicesErrorDialog() {
        prefs.edit().putString("countryCode", "US").apply();
        open();
        // One resume gives one error dialog; pausing and resuming adds a second while the first is
        // still showing, so the count reaches 2.
        assertEquals(1, playServicesDialogs());
        controller.pause().resume();
        assertEquals(2, playServicesDialogs());
    }

    @Test
    public void lowerStoredDbVersionEmptiesFavouritesAndRecently() {
        prefs.edit().putString("countryCode", "US").apply();
        // Opened through the app's helper on the same DB file, so the rows inserted here are the
        // ones the activity sees.
        SQLiteDatabase db = new ChannelDatabaseHelper(host.app, "DB", null, 1).getWritableDatabase();
        ContentValues row = new ContentValues();
        for (String field : new String[]{"name", "city", "countryCode", "genre", "urlimage"}) {
            // Every column gets "Db Test" except countryCode, which gets "US".
            row.put(field, field.equals("countryCode") ? "US" : "Db Test");
        }
        db.insert("Favourites", null, row);
        db.insert("Recently", null, row);
        open();
        // The first open keeps both rows, so only the lowered value below brings on the clearing.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "Favourites") + DatabaseUtils.queryNumEntries(db, "Recently"));
        // close destroys this first activity before the value is lowered and a second one opens;
        // @After then destroys the second.
        close();
        prefs.edit().putInt("db", 0).apply();
        open();
        // Lowering the stored db value to 0 makes the next open empty both tables and store 1.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "Favourites") + DatabaseUtils.queryNumEntries(db, "Recently"));
        assertEquals(1, prefs.getInt("db", 0));
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        host.settle(300);
        return controller.get();
    }

    private String title() {
        return ((TextView) controller.get().findViewById(R.id.txt_titulo)).getText().toString();
    }

    private Fragment content() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    private DialogFragment picker() {
        return (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("countrydialog");
    }

    private void pick(String name) {
        ListView list = ((AlertDialog) picker().getDialog()).getListView();
        // Clicks every entry whose text equals the name, then settles so the choice takes effect.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(name)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        host.settle(300);
    }

    private void assertCountryTab(String code, String name) {
        assertEquals(name, title());
        // The channels fragment is expected to carry the chosen code in its countryCode argument.
        host.until(() -> content() instanceof ChannelsFragment && code.equals(content().getArguments().getString("countryCode")));
    }

    private void tab(int id, Class<?> type, String title) {
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(id);
        // Waits for the fragment of the wanted type before reading the title.
        host.until(() -> type.isInstance(content()));
        assertEquals(title, title());
    }

    private Intent menu(int id) {
        shadowOf(controller.get()).clickMenuItem(id);
        host.settle(300);
        // getNextStartedActivity hands over the oldest started intent not yet taken, or null when
        // the click started nothing.
        return shadowOf(host.app).getNextStartedActivity();
    }

    private View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test if the latest dialog is no longer showing, then returns its decor view to
        // search in.
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    private <T extends View> T find(View view, Class<T> type) {
        // Depth first: returns the view itself when it matches, else the first match among its
        // children in order, else null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private int playServicesDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // Counts only dialogs still showing whose android.R.id.message text names Google Play
            // services.
            count += dialog.isShowing() && message != null && message.getText().toString().contains("Google Play services") ? 1 : 0;
        }
        return count;
    }
}
