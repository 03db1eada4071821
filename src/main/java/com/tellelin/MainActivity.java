/*
 * Hosts the app's main screen: a toolbar title, a bottom bar that swaps four channel fragments
 * into one container, and an options menu of theme, country, consent, sharing and info actions. On
 * creation it upgrades the local channel database when the stored version is behind, applies the
 * saved theme, and fetches the country list from Parse. If no country is saved yet, it opens a
 * picker. The picker reports back through onCountryChanged, which requests ad consent once and
 * rebuilds the home fragment for the new country. Settings are kept in the "MyPreferences" shared
 * preferences.
 */
package com.tellelin;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tellelin.channel.ChannelsFragment;
import com.tellelin.country.Country;
import com.tellelin.country.CountryPickerDialog;
import com.tellelin.database.ChannelDatabaseHelper;
import com.tellelin.database.DatabaseConfig;
import com.tellelin.event.ConsentUpdatedEvent;
import com.tellelin.favoriteschannels.FavouriteChannelsFragment;
import com.tellelin.genre.GenresFragment;
import com.tellelin.recentlychannels.RecentlyChannelsFragment;
import com.tellelin.sleeptimer.SleepTimerDialog;
import com.tellelin.sleeptimer.TimerService;
import com.tellelin.util.ChannelPreferences;
import com.tellelin.prefs.StringListStore;
import com.tellelin.servicecheck.ServiceChecker;
import com.tellelin.settings.gdpr.ConsentDialog;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, CountryPickerDialog.CountryChangeListener {
    /**
     * Holds "true" or "false" as read from the "config_ads" preference; "false" means the one-time
     * consent request in onCountryChanged has not run yet.
     */
    private String adsConfigValue;
    private ConsentInformation consentInfo;
    private ConsentDialog consentManager;
    /**
     * Holds the country codes from the last Parse fetch, in the query's name order. The list is
     * rebuilt on each loadInfoCountry call and saved under "countries".
     */
    private List<String> countries;
    /**
     * Cached copy of the "countryCode" preference. onCountryChanged compares it with the stored
     * value to detect a real change, and an empty value means no country has been chosen yet.
     */
    private String countryCode;
    private CountryPickerDialog countryPicker;
    private DatabaseConfig dbConfig;
    private BottomNavigationView bottomNavigationView;
    /**
     * The fragment last committed by navigation. An unknown menu id leaves it unchanged, so that
     * case commits the same fragment again.
     */
    private Fragment fragmentActive;
    private RecentlyChannelsFragment fragmentRecently;
    private GenresFragment fragmentExplorer;
    private FavouriteChannelsFragment fragmentFavoritos;
    private ChannelsFragment fragmentHome;
    private SharedPreferences preferences;
    private String[] publisherId;
    private ChannelPreferences setting;
    private SleepTimerDialog sleepTimerDialog;
    private TextView tv;
    Toolbar toolbar;
    /**
     * Database version stored under "db" before any upgrade; it defaults to 1 when nothing is
     * stored.
     */
    private int version;
    private AlertDialog.Builder webViewDialog;
    private WebView wv;
    /**
     * Theme name read once in onCreate. The theme toggle writes the opposite value, so this always
     * holds the theme the activity was created with.
     */
    private String mode;

    /**
     * Replaces whatever is in the content container with the given fragment; a null fragment
     * commits nothing. It always returns true, so the navigation listener marks the tapped item as
     * selected.
     */
    private boolean goTo(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_fragment, fragment);
            transaction.commit();
        }
        return true;
    }

    /**
     * Builds an ad request with the AdMob extra npa=1 when the consent status is non-personalized,
     * and a plain request for any other status.
     */
    private void loadAds() {
        AdRequest.Builder builder;
        if (this.consentInfo.getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else {
            builder = new AdRequest.Builder();
        }
        builder.build();
    }

    /**
     * Fetches up to 135 Country rows ordered by name and falls back to the Parse cache when the
     * network fails. The codes are collected asynchronously in the callback.
     */
    private void loadInfoCountry() {
        StringListStore storeList = new StringListStore(getApplicationContext());
        this.countries = new ArrayList();
        ParseQuery<Country> query = ParseQuery.getQuery(Country.class);
        query.setLimit(135);
        query.orderByAscending("name");
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findInBackground(new FindCallback<Country>() {
            @Override
            public void done(List<Country> object, ParseException e) {
                // On success the codes are saved for other screens. A failed query only logs and
                // leaves the list empty.
                if (e == null) {
                    for (Country country : object) {
                        MainActivity.this.countries.add(country.getCountryCode());
                    }
                    storeList.saveList(MainActivity.this.countries, "countries");
                    MainActivity mainActivity = MainActivity.this;
                    mainActivity.countryCode = mainActivity.preferences.getString("countryCode", "");
                    // No country is saved yet, so the picker is shown. It cannot be dismissed
                    // without a choice and reports back through onCountryChanged.
                    if (MainActivity.this.countryCode.isEmpty()) {
                        MainActivity.this.countryPicker = new CountryPickerDialog();
                        MainActivity.this.countryPicker.show(MainActivity.this.getSupportFragmentManager(), "countrydialog");
                        MainActivity.this.countryPicker.setCancelable(false);
                        return;
                    }
                    return;
                }
                Log.e("Error", "Error inesperado al leer la base de datos");
            }
        });
    }

    /**
     * Called by the country picker after a choice. The first call ever, with the flag still
     * "false", sets the flag to "true" before requesting consent info, so the request runs at most
     * once across launches. The consent dialog appears only when the location is in the EEA or
     * unknown.
     */
    @Override
    public void onCountryChanged() {
        this.adsConfigValue = this.preferences.getString("config_ads", "false");
        if (this.adsConfigValue.equals("false")) {
            this.preferences.edit().putString("config_ads", "true").apply();
            this.consentInfo.requestConsentInfoUpdate(this.publisherId, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    if (MainActivity.this.consentInfo.isRequestLocationInEeaOrUnknown()) {
                        MainActivity.this.consentManager.showDialog(MainActivity.this.consentInfo);
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String str) {
                }
            });
        }
        // The home fragment is rebuilt only when the stored code really differs, e.g. cached "ES"
        // and stored "MX". The swap and title update happen now only if the country tab is
        // showing; otherwise the new fragment appears the next time that tab is chosen.
        String currentCode = this.countryCode;
        String countryCodePref = this.preferences.getString("countryCode", "");
        if (!Objects.equals(currentCode, countryCodePref)) {
            this.countryCode = this.preferences.getString("countryCode", "");
            this.fragmentHome = ChannelsFragment.newInstance(this.countryCode);
            if (this.bottomNavigationView.getSelectedItemId() == R.id.navigation_country) {
                // The title is the country's name in the device language; for example, language
                // "en" with code "MX" gives "Mexico".
                this.tv.setText(new Locale(Locale.getDefault().getLanguage(), this.countryCode).getDisplayCountry());
                this.tv.setSelected(true);
                goTo(this.fragmentHome);
            }
        }
    }

    /**
     * Maps each of the four tabs to its fragment and toolbar title, then commits the fragment. The
     * home tab's title is the current country's display name, which is empty while no country is
     * set.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.navigation_country) {
            if (itemId != R.id.navigation_explorer) {
                if (itemId != R.id.navigation_favorites) {
                    if (itemId == R.id.navigation_recently) {
                        this.fragmentActive = this.fragmentRecently;
                        this.tv.setText(getString(R.string.title_recently));
                    }
                } else {
                    this.fragmentActive = this.fragmentFavoritos;
                    this.tv.setText(getString(R.string.favorite));
                }
            } else {
                this.fragmentActive = this.fragmentExplorer;
                this.tv.setText(getString(R.string.explorer));
            }
        } else {
            this.fragmentActive = this.fragmentHome;
            this.tv.setText(new Locale(Locale.getDefault().getLanguage(), this.countryCode).getDisplayCountry());
            this.tv.setSelected(true);
        }
        return goTo(this.fragmentActive);
    }

    /**
     * Back presses are consumed without calling super, so back never finishes this activity.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Order matters here. The theme must be set before setContentView inflates the views, and the
     * bottom bar listener is attached before the first tab is selected.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        MobileAds.initialize(this);
        MobileAds.setAppMuted(true);
        MobileAds.setAppVolume(0.0f);
        this.dbConfig = new DatabaseConfig();
        this.preferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        this.version = this.preferences.getInt("db", 1);
        // Example: stored version 1 and configured version 3. The code stores 3 first, then calls
        // onUpgrade(bd, 1, 3) by hand on a writable handle. Equal versions skip the block.
        if (this.version < this.dbConfig.version) {
            this.preferences.edit().putInt("db", this.dbConfig.version).apply();
            ChannelDatabaseHelper admin = new ChannelDatabaseHelper(this, "DB", null, this.dbConfig.version);
            SQLiteDatabase bd = admin.getWritableDatabase();
            admin.onUpgrade(bd, this.version, this.dbConfig.version);
            bd.close();
            admin.close();
        }
        // The query finishes in the background, so its callback runs later than the rest of this
        // method.
        loadInfoCountry();
        this.preferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        this.mode = this.preferences.getString("theme", "light");
        if (this.mode.equals("light")) {
            setTheme(R.style.AppThemeLight);
        } else {
            setTheme(R.style.AppThemeNight);
        }
        setContentView(R.layout.activity_main);
        this.tv = (TextView) findViewById(R.id.txt_titulo);
        this.countryCode = this.preferences.getString("countryCode", "");
        this.tv.setText(getString(R.string.favorite));
        this.setting = new ChannelPreferences(this);
        // Value 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so phones are locked to portrait.
        if (this.setting.isPhone(this)) {
            setRequestedOrientation(1);
        }
        this.consentInfo = ConsentInformation.getInstance(this);
        this.publisherId = new String[]{"pub-0000000000000000"};
        this.adsConfigValue = this.preferences.getString("config_ads", "false");
        this.consentManager = new ConsentDialog(this);
        this.toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(this.toolbar);
        // Throws if the toolbar did not become the action bar, before the title call below uses
        // it.
        Objects.requireNonNull(getSupportActionBar());
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        this.bottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation);
        this.bottomNavigationView.setOnNavigationItemSelectedListener(this);
        // Runs only on a fresh start. The fragment fields are still null here, so this call sets
        // the favorites title and goTo commits nothing.
        if (bundle == null) {
            onNavigationItemSelected(this.bottomNavigationView.getMenu().findItem(R.id.navigation_favorites));
        }
        // All four fragments are created on every onCreate, and favorites is then committed as the
        // starting screen.
        this.fragmentHome = ChannelsFragment.newInstance(this.countryCode);
        this.fragmentFavoritos = FavouriteChannelsFragment.newInstance();
        this.fragmentRecently = RecentlyChannelsFragment.newInstance();
        this.fragmentExplorer = GenresFragment.newInstance();
        this.fragmentActive = this.fragmentFavoritos;
        goTo(this.fragmentActive);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the sleep timer along with this activity only when no radio is playing. If the
        // radio service is running, the timer keeps going after this screen is destroyed.
        if (!ServiceChecker.isRadioServiceRunning(this) && ServiceChecker.isTimerServiceRunning(this)) {
            stopService(new Intent(this, TimerService.class));
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the ad request each time consent changes; ThreadMode.MAIN delivers the event on the
     * UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConsentUpdatedEvent event) {
        loadAds();
    }

    /**
     * Each handled item returns true, and unknown ids go to the superclass.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_more_ads:
                if (this.consentInfo.isRequestLocationInEeaOrUnknown()) {
                    this.consentManager.showDialog(this.consentInfo);
                    return true;
                }
                Toast.makeText(this, R.string.gdpr_no, Toast.LENGTH_SHORT).show();
                return true;
            case R.id.menu_more_change:
                // Writes the opposite of the theme this activity was created with and resets the
                // bar to favorites. recreate then makes onCreate read the new value and apply the
                // other style.
                if (this.mode.equals("light")) {
                    this.preferences.edit().putString("theme", "night").apply();
                } else {
                    this.preferences.edit().putString("theme", "light").apply();
                }
                this.bottomNavigationView.setSelectedItemId(R.id.navigation_favorites);
                this.tv.setText(getString(R.string.favorite));
                recreate();
                return true;
            case R.id.menu_more_contact:
                Intent contact = new Intent("android.intent.action.SENDTO");
                contact.setData(Uri.parse("mailto:info@exampleapp.example"));
                startActivity(Intent.createChooser(contact, getString(R.string.contact_help)));
                return true;
            case R.id.menu_more_country:
                this.countryPicker = new CountryPickerDialog();
                this.countryPicker.show(getSupportFragmentManager(), "countrydialog");
                this.countryPicker.setCancelable(false);
                return true;
            case R.id.menu_more_facebook:
                Intent facebook;
                try {
                    // getPackageInfo throws when the Facebook app is not installed, and the catch
                    // then opens the web page in a browser instead.
                    getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    facebook = new Intent("android.intent.action.VIEW", Uri.parse("fb://page/000000000000000"));
                } catch (Exception e) {
                    facebook = new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/exampleapp"));
                }
                startActivity(facebook);
                return true;
            case R.id.menu_more_instagram:
                // A null launch intent means the Instagram app is missing, so a plain browser view
                // intent is used instead.
                Intent instagram = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                if (instagram != null) {
                    instagram.setData(Uri.parse("https://www.instagram.com/exampleapp/"));
                } else {
                    instagram = new Intent("android.intent.action.VIEW", Uri.parse("https://www.instagram.com/exampleapp/"));
                }
                startActivity(instagram);
                return true;
            case R.id.menu_more_privacy:
                // Shows a bundled HTML asset in a dialog. The OK listener does nothing beyond the
                // dialog's own dismissal.
                this.wv = new WebView(this);
                this.webViewDialog = new AlertDialog.Builder(this);
                this.wv.loadUrl("file:///android_asset/privacypolicy.html");
                this.webViewDialog.setTitle("Privacy Policy");
                this.webViewDialog.setView(this.wv);
                this.webViewDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                this.webViewDialog.show();
                return true;
            case R.id.menu_more_rate:
                Intent gp = new Intent("android.intent.action.VIEW");
                gp.setData(Uri.parse(getString(R.string.share_link)));
                startActivity(gp);
                return true;
            case R.id.menu_more_share:
                Intent share = new Intent("android.intent.action.SEND");
                share.setType("text/plain");
                share.putExtra("android.intent.extra.TEXT", getString(R.string.share_info) + " " + getString(R.string.share_link));
                startActivity(share);
                return true;
            case R.id.menu_more_sleep:
                this.sleepTimerDialog = new SleepTimerDialog(this);
                this.sleepTimerDialog.show();
                return true;
            case R.id.menu_more_terms:
                // Same dialog as the privacy policy, but it shows the terms asset.
                this.wv = new WebView(this);
                this.webViewDialog = new AlertDialog.Builder(this);
                this.wv.loadUrl("file:///android_asset/termsandconditions.html");
                this.webViewDialog.setTitle("Terms and Conditions");
                this.webViewDialog.setView(this.wv);
                this.webViewDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                this.webViewDialog.show();
                return true;
            case R.id.menu_more_web:
                Intent web = new Intent("android.intent.action.VIEW");
                web.setData(Uri.parse("https://www.exampleapp.example"));
                startActivity(web);
                return true;
            case R.id.search:
                Intent search = new Intent(this, SearchActivity.class);
                startActivity(search);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Play services are checked and the ad settings reapplied on every resume, so a resolvable
     * error dialog can appear again each time the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkPlayServices();
        MobileAds.initialize(this);
        MobileAds.setAppMuted(true);
        MobileAds.setAppVolume(0.0f);
    }

    /**
     * Bus events reach this activity only between onStart and onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows Google's resolution dialog, with request code 20000, only for errors the user can
     * resolve. Success and unresolvable errors show nothing.
     */
    private void checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS && apiAvailability.isUserResolvableError(resultCode)) {
            apiAvailability.getErrorDialog(this, resultCode, 20000).show();
        }
    }
}
