/*
 * Tests MainActivity's ad-consent dialog under Robolectric and the ad requests built after a
 * choice. ShadowBuilder intercepts AdRequest.Builder.build and records each request in a static
 * list. ok uses that list to report exactly the requests built while the positive button is
 * handled. Each test stores a country and consent status or leaves them unset, then opens the
 * dialog by a country pick or through the menu. It then toggles the two checkboxes and checks the
 * stored ConsentStatus and the non-personalised extra on the requests.
 */
package com.tellelin.settings.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.tellelin.Host;
import com.tellelin.MainActivity;
import com.tellelin.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConsentTest.ShadowBuilder.class)
public class ConsentTest {
    /** Keeps the ad requests the app builds; MainActivity's loadAds drops its own. */
    @Implements(AdRequest.Builder.class)
    public static class ShadowBuilder {
        /**
         * Static, so requests from every builder land in one list. ok reads only the part added
         * after its own mark, so entries left from earlier tests don't disturb it.
         */
        static final List<AdRequest> built = new ArrayList<>();
        /**
         * Robolectric injects the builder being shadowed here.
         */
        @RealObject AdRequest.Builder real;

        @Implementation
        protected AdRequest build() {
            // Calling real.build() would re-enter this method, so the library's own build runs
            // through the reflector. The same object is recorded and returned, so list membership
            // checks can match what the app holds.
            built.add(reflector(Build.class, real).build());
            return built.get(built.size() - 1);
        }
    }

    @ForType(AdRequest.Builder.class)
    interface Build {
        @Direct AdRequest build();
    }

    private ActivityController<MainActivity> main;
    private Host host;

    @After
    public void close() {
        // Every test must set main before this runs.
        main.pause().stop().destroy();
    }

    @Test
    public void firstCountryPickAsksConsentAndAdsGoNonPersonalised() {
        ShadowBuilder.built.clear();
        // Host is created before the activity, so the radio binding and the running-service report
        // are ready when MainActivity starts.
        host = new Host();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // With no stored country, a country list dialog appears; the test waits until its list
        // view exists.
        host.until(() -> dialog() instanceof AlertDialog && ((AlertDialog) dialog()).getListView() != null);
        ListView countries = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < countries.getCount(); i++) {
            // The country is chosen through the list's item click, with no row view passed.
            if ("France".equals(countries.getItemAtPosition(i))) {
                countries.performItemClick(null, i, i);
            }
        }
        host.until(() -> dialog() != null && dialog().findViewById(R.id.btn_re_ads) != null);
        Dialog consent = dialog();
        // A new consent dialog starts with the personalised box checked, and checking the other
        // box clears it.
        assertTrue(box(R.id.btn_re_ads).isChecked());
        box(R.id.btn_no_re_ads).performClick();
        assertFalse(box(R.id.btn_re_ads).isChecked());

        List<AdRequest> requests = ok();
        assertFalse(consent.isShowing());
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(main.get()).getConsentStatus());
        // The positive button builds two requests, and both must carry npa set to "1", AdMob's
        // non-personalised flag.
        assertEquals(2, requests.size());
        for (AdRequest request : requests) {
            assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        }
        Object mini = main.get().getSupportFragmentManager().findFragmentById(R.id.miniplayer);
        // One of them is the request kept in the miniplayer fragment's adRequest field, read by
        // reflection.
        assertTrue(requests.contains(ReflectionHelpers.getField(mini, "adRequest")));
    }

    @Test
    public void menuDialogNeedsAChoiceAndStoresIt() {
        ShadowBuilder.built.clear();
        host = new Host();
        // The country is stored before the activity starts, so the test goes straight to the menu.
        host.app.getSharedPreferences("MyPreferences", 0).edit().putString("countryCode", "FR").commit();
        ConsentInformation.getInstance(host.app).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        host.settle(500);
        shadowOf(main.get()).clickMenuItem(R.id.menu_more_ads);
        Dialog consent = dialog();
        // The dialog shows the stored NON_PERSONALIZED status.
        assertTrue(box(R.id.btn_no_re_ads).isChecked());
        assertFalse(box(R.id.btn_re_ads).isChecked());
        // Checking personalised clears non-personalised, and the second click unchecks it again,
        // so neither box is checked.
        box(R.id.btn_re_ads).performClick();
        assertFalse(box(R.id.btn_no_re_ads).isChecked());
        box(R.id.btn_re_ads).performClick();

        // With no box checked, OK builds no requests, shows the warning toast, keeps the dialog
        // open and leaves the stored status unchanged.
        assertEquals(0, ok().size());
        assertEquals(main.get().getString(R.string.choicewarning), ShadowToast.getTextOfLatestToast());
        assertTrue(consent.isShowing());
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(host.app).getConsentStatus());

        // Checking personalised and confirming stores PERSONALIZED, and the two new requests carry
        // no AdMob extras bundle at all.
        box(R.id.btn_re_ads).performClick();
        List<AdRequest> requests = ok();
        assertFalse(consent.isShowing());
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(host.app).getConsentStatus());
        assertEquals(2, requests.size());
        for (AdRequest request : requests) {
            assertNull(request.getNetworkExtrasBundle(AdMobAdapter.class));
        }
        shadowOf(main.get()).clickMenuItem(R.id.menu_more_ads);
        // Reopening the dialog from the menu shows the newly stored choice.
        assertTrue(box(R.id.btn_re_ads).isChecked());
        assertFalse(box(R.id.btn_no_re_ads).isChecked());
    }

    @Test
    public void anUnknownStatusStoresThePersonalisedChoiceItShows() {
        host = new Host();
        host.app.getSharedPreferences("MyPreferences", 0).edit().putString("countryCode", "FR").commit();
        // No consent status is stored, yet the dialog still shows personalised checked, and OK
        // stores that choice.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        host.settle(500);
        shadowOf(main.get()).clickMenuItem(R.id.menu_more_ads);
        assertTrue(box(R.id.btn_re_ads).isChecked());
        ok();
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(host.app).getConsentStatus());
    }

    /** Taps the positive button and gives the ad requests built meanwhile. */
    private List<AdRequest> ok() {
        // The size before the click marks where this click's requests begin. The sublist is
        // copied, so later additions to built can't change the result.
        int before = ShadowBuilder.built.size();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return new ArrayList<>(ShadowBuilder.built.subList(before, ShadowBuilder.built.size()));
    }

    private Dialog dialog() {
        // This is the last dialog shown, which may already be dismissed; callers check isShowing
        // where that matters.
        return ShadowDialog.getLatestDialog();
    }

    private CheckBox box(int id) {
        return dialog().findViewById(id);
    }
}
