/*
 * Shows a single-choice dialog of country names built from the codes stored under "countries",
 * sorted alphabetically. Picking a name maps it back to its code, saves it under "countryCode" in
 * the "MyPreferences" shared preferences, dismisses the dialog and calls onCountryChanged on the
 * host. countryCodes and countryNames keep the same order, while sortedCountryNames holds what the
 * dialog shows, and indexOf bridges a sorted position back to the stored one.
 */
package com.tellelin.country;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.tellelin.R;
import com.tellelin.prefs.StringListStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

@SuppressWarnings({"ConstantConditions", "Java8ListSort"})
public class CountryPickerDialog extends DialogFragment {

    private CountryChangeListener listener;
    private List<String> countryCodes;
    private List<String> countryNames;
    private List<String> sortedCountryNames;
    private StringListStore countryStore;
    private SharedPreferences preferences;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement CountryChangeListener; otherwise attaching fails with a
            // ClassCastException that names the context.
            listener = (CountryChangeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnCompleteListener");
        }
    }

    public interface CountryChangeListener {
        void onCountryChanged();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireNonNull throws if the fragment has no activity when the dialog is built.
        Context context = Objects.requireNonNull(getActivity()).getApplicationContext();
        countryStore = new StringListStore(context);
        preferences = getActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        countryCodes = countryStore.loadList("countries");
        countryNames = new ArrayList<>();
        sortedCountryNames = new ArrayList<>();
        for (int i = 0; i < countryCodes.size(); i++) {
            String countryCode = countryCodes.get(i);
            String language = Locale.getDefault().getLanguage();
            Locale locale = new Locale(language, countryCode);
            // Names the country in the default locale, so code "FR" on an English device gives
            // "France".
            String countryName = locale.getDisplayCountry();
            countryNames.add(i, countryName);
        }
        sortedCountryNames = new ArrayList<>(countryNames);
        // The sorted copy is shown, while countryNames keeps the stored order so its positions
        // still match countryCodes.
        Collections.sort(sortedCountryNames);
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        builder.setTitle(R.string.countryDialog);
        builder.setIcon(R.drawable.ic_country_dialog_two);
        // The -1 preselects nothing.
        builder.setSingleChoiceItems(sortedCountryNames.toArray(new String[0]), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String countryName = sortedCountryNames.get(which);
                // With codes [DE, FR] shown in English as [France, Germany], tapping 0 finds
                // France at stored index 1 and saves FR.
                int index = indexOf(countryNames, countryName);
                String code = countryCodes.get(index);
                preferences.edit().putString("countryCode", code).apply();
                dialog.dismiss();
                listener.onCountryChanged();
            }
        });
        return builder.create();
    }

    // Linear search by equals that returns the first match, or 0 when the value is absent, which
    // then selects the first stored code.
    private int indexOf(List<String> list, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(value)) {
                return i;
            }
        }
        return 0;
    }
}
