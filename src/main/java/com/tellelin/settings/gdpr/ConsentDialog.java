/*
 * Shows a non-cancelable dialog with two checkboxes for personalized and non-personalized ads,
 * preset from the current consent status. consentStatus holds the pending choice: the preset sets
 * it, and clicking either box unchecks the other and updates it. The positive button writes that
 * status to ConsentInformation, posts ConsentUpdatedEvent and dismisses, but only while a box is
 * checked; otherwise it shows a warning toast and stays open.
 */
package com.tellelin.settings.gdpr;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.tellelin.R;
import com.tellelin.event.ConsentUpdatedEvent;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("FieldCanBeLocal")
public class ConsentDialog {

    private CheckBox personalizedBox;
    private CheckBox nonPersonalizedBox;
    /**
     * The pending choice written on confirm; it starts from the stored status.
     */
    private ConsentStatus consentStatus;
    private Context context;

    public ConsentDialog(Context context) {
        this.context = context;
    }

    public void showDialog(final ConsentInformation consentInformation) {
        final View view = LayoutInflater.from(context).inflate(R.layout.gdpr_dialog, null, false);
        personalizedBox = view.findViewById(R.id.btn_re_ads);
        nonPersonalizedBox = view.findViewById(R.id.btn_no_re_ads);
        consentStatus = consentInformation.getConsentStatus();
        // An UNKNOWN status starts with personalized checked and chosen, the same as PERSONALIZED.
        if (consentStatus == ConsentStatus.PERSONALIZED) {
            personalizedBox.setChecked(true);
        } else if (consentStatus == ConsentStatus.UNKNOWN) {
            personalizedBox.setChecked(true);
            consentStatus = ConsentStatus.PERSONALIZED;
        } else if (consentInformation.getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            nonPersonalizedBox.setChecked(true);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.app_name);
        builder.setView(view);
        builder.setCancelable(false);
        // Left empty here because the real handler is attached after show.
        builder.setPositiveButton(R.string.positivebuttonloadaboutdialog,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();

        // getButton returns the button only once the dialog is shown; replacing its listener drops
        // the automatic dismiss, so the handler can keep the dialog open.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nonPersonalizedBox.isChecked() ||
                        personalizedBox.isChecked()) {
                    // Stores the checked starting choice or the box clicked last, then posts the
                    // event before closing.
                    consentInformation.setConsentStatus(consentStatus);
                    EventBus.getDefault().post(new ConsentUpdatedEvent());
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.choicewarning), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Clicking a checked box also clears it while consentStatus keeps its value, so both boxes
        // can end unchecked and the toast then blocks confirming.
        personalizedBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nonPersonalizedBox.setChecked(false);
                consentStatus = ConsentStatus.PERSONALIZED;
            }
        });

        nonPersonalizedBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personalizedBox.setChecked(false);
                consentStatus = ConsentStatus.NON_PERSONALIZED;
            }
        });
    }

}
