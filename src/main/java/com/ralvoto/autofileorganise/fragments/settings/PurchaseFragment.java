/*
 * Activation screen where the user enters an email and a license key, either by typing or from a
 * scanned QR code. Each field has a clear button that is shown only while the field holds text.
 * The activate button validates both fields and passes them to LicenseActivator, and the get-key
 * link opens a product web page. The scan button starts an external scanner, and onActivityResult
 * fills the fields from its result. Because onCreateView assigns both fields, it has to run before
 * onActivityResult and onResume, which read them. Each resume warns when there is no network,
 * prefills the fields from any arguments, and sets the action bar.
 */
package com.ralvoto.autofileorganise.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.DialogUtils;
import com.ralvoto.autofileorganise.LicenseActivator;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.ui.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseFragment extends BaseFragment implements View.OnClickListener,
        View.OnLongClickListener {
    /**
     * Assigned in onCreateView and read later by the click handlers, the scan result handler and
     * onResume.
     */
    private TextInputEditText emailField;
    private TextInputEditText licenseField;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup activationLayout = (ViewGroup) inflater.inflate(com.ralvoto
                        .autofileorganise.R.layout.activatelayout,
                container, false);
        emailField = (TextInputEditText)
                activationLayout.findViewById(com.ralvoto.autofileorganise.R.id.emailEditText);
        licenseField = (TextInputEditText)
                activationLayout.findViewById(com.ralvoto.autofileorganise.R.id.licenseEditText);
        // Empties the email field and clears any error shown on it. The watcher below controls
        // whether this button is visible.
        final AppCompatImageView clearEmailButton = (AppCompatImageView) activationLayout.findViewById(com.ralvoto.autofileorganise.R.id.clearEmail);
        clearEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailField.setText("");
                emailField.setError(null);
            }
        });
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button shows only while the field has text. The watcher fires only on edits,
                // so the layout sets the button's initial visibility.
                if (s.toString().isEmpty()) {
                    hide(clearEmailButton);
                } else {
                    show(clearEmailButton);
                }
            }
        });
        final AppCompatImageView clearKeyButton = (AppCompatImageView)
                activationLayout.findViewById(com.ralvoto.autofileorganise.R.id.clearKey);
        // Same clearing behaviour as the email field, applied to the license key.
        clearKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                licenseField.setText("");
                licenseField.setError(null);
            }
        });
        licenseField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    hide(clearKeyButton);
                } else {
                    show(clearKeyButton);
                }
            }
        });

        // This fragment handles clicks for the activate button, the get-key link and the scan
        // button. Only the scan button also has a long-click handler.
        activationLayout.findViewById(com.ralvoto.autofileorganise.R.id.buttonActivate).setOnClickListener(this);
        activationLayout.findViewById(com.ralvoto.autofileorganise.R.id.textViewGetKey).setOnClickListener(this);
        activationLayout.findViewById(com.ralvoto.autofileorganise.R.id.scanQrCode).setOnClickListener(this);
        activationLayout.findViewById(com.ralvoto.autofileorganise.R.id.scanQrCode).setOnLongClickListener(this);
        ((AppCompatTextView) activationLayout.findViewById(com.ralvoto.autofileorganise.R.id.activateDesciption)).
                setText(getString(com.ralvoto.autofileorganise.R.string.activateSummary,
                        getString(com.ralvoto.autofileorganise.R.string.app_name)));
        return activationLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful scans are applied; a cancelled scan leaves both fields as they were. The
        // request code is not checked.
        if (resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("SCAN_RESULT");
            // The scanned code holds either JSON with key and email, or the bare key
            try {
                // For example, a JSON object with "license_key" and "email" fills both fields. A
                // plain scan such as "ABCD-1234" fails to parse, goes to the catch block, and is
                // used verbatim as the key.
                JSONObject jsonObject = new JSONObject(result);
                licenseField.setText(jsonObject.getString("license_key"));
                emailField.setText(jsonObject.getString("email"));
            } catch (JSONException e) {
                licenseField.setText(result);
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        logEvent("view_purchase_settings");
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the view that was clicked.
        switch (view.getId()) {
            case com.ralvoto.autofileorganise.R.id.buttonActivate:
                String email = emailField.getText().toString();
                String licenseKey = licenseField.getText().toString();
                // msgId stays 0 when neither field is empty. The email check runs first, so when
                // both fields are empty only the email field shows an error.
                TextInputEditText focus = null;
                int msgId = 0;
                if (email.isEmpty()) {
                    msgId = R.string.emailFieldEmpty;
                    focus = emailField;
                } else if (licenseKey.isEmpty()) {
                    msgId = R.string.licenseKeyFieldEmpty;
                    focus = licenseField;
                }
                if (msgId != 0) {
                    focus.setError(getString(msgId));
                    return;
                } else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailField.setError(null);
                    licenseField.setError(null);
                    new LicenseActivator().startActivation(getActivity(), email, licenseKey, true);
                } else {
                    emailField.setError(getString(R.string.emailFieldInvalid, email));
                }

                break;
            case com.ralvoto.autofileorganise.R.id.textViewGetKey:
                // The product page address is built by formatting webAddressProduct with the
                // package name.
                Uri viewUri = Uri.parse(getString(R.string.webAddressProduct,
                        getContext().getPackageName()));
                Intent viewBuyIntent = new Intent(Intent.ACTION_VIEW, viewUri);
                startActivity(viewBuyIntent);
                break;
            case com.ralvoto.autofileorganise.R.id.scanQrCode:
                // Implicit scanner intent in QR mode. It is resolved before starting, so when no
                // scanner is installed, a dialog offers the scanner's store page instead of
                // launching nothing.
                Intent scannerIntent = new Intent("com.google.zxing.client.android.SCAN");
                scannerIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                if (scannerIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    logEvent("scan_qr_code_license_key");
                    // Started with request code 0; the result comes back through onActivityResult.
                    startActivityForResult(scannerIntent, 0);
                } else {
                    new MaterialDialog.Builder(getContext()).content(com.ralvoto.autofileorganise.R.string.noQrCodeScanner).
                            title(com.ralvoto.autofileorganise.R.string.scanQrCode).
                            iconRes(com.ralvoto.autofileorganise.R.mipmap.ic_qrcode).
                            positiveText(R.string.confirmyes).
                            onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    AppUtils.openPlayStore(getContext(), "com.google.zxing.client.android");
                                }
                            }).negativeText(com.ralvoto.autofileorganise.R.string.dialogActionCancel).show();
                }

                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Only the scan button consumes the long click, showing a hint toast. Any other view
        // returns false, so the event is not consumed.
        boolean consumed = false;
        switch (view.getId()) {
            case com.ralvoto.autofileorganise.R.id.scanQrCode:
                consumed = true;
                DialogUtils.showToastByRes(getContext(), R.string.scanLicenseKeyQrCode);
                break;
        }
        return consumed;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The network check repeats on every resume. Choosing OK leaves the screen through the
        // activity's back handling, while Cancel keeps the user on it.
        boolean network = AppUtils.isNetworkAvailable(getContext());
        if (!network) {
            new MaterialDialog.Builder(getContext()).content(com.ralvoto.autofileorganise.R.string.noNetwork).
                    title(com.ralvoto.autofileorganise.R.string.activate).
                    iconRes(com.ralvoto.autofileorganise.R.mipmap.ic_activate).
                    positiveText(R.string.confirmok).
                    onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            getActivity().onBackPressed();
                        }
                    }).negativeText(com.ralvoto.autofileorganise.R.string.dialogActionCancel).show();

        }

        Bundle arguments = getArguments();
        // Both "license_key" and "email" must be present before either field is prefilled. Because
        // this runs on every resume, the argument values are written into the fields each time the
        // screen comes back.
        if (arguments != null && arguments.containsKey("license_key") && arguments.containsKey("email")) {
            licenseField.setText(arguments.getString("license_key"));
            emailField.setText(arguments.getString("email"));
        }
        // Sets the up button and the "activate" title on the host's action bar, which requires an
        // AppCompatActivity host.
        ActionBar ab =
                ((AppCompatActivity)
                        getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.activate);
        }
    }
}
