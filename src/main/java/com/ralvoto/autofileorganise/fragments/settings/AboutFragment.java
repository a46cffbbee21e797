/*
 * Builds the About screen in code through AboutBuilder. It shows the profile and app details, a
 * set of contact and social links, and actions that open the app's settings sections. Those
 * settings actions go through openSettings, which starts SettingsActivity with a section key.
 * Extra actions are appended only when their conditions hold: a purchase screen while the app is
 * not activated, an invite when some app can handle it, and APK sharing before Android O. onResume
 * sets the host's action bar on each return to this screen.
 */
package com.ralvoto.autofileorganise.fragments.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.activities.SettingsActivity;
import com.ralvoto.autofileorganise.activities.SplashActivity;
import com.ralvoto.autofileorganise.ui.BaseFragment;
import com.vansuita.materialabout.builder.AboutBuilder;

import de.psdev.licensesdialog.LicensesDialog;

import java.io.File;

/**
 * About screen fragment whose whole view comes from the builder's result rather than from an
 * inflated layout.
 */
public final class AboutFragment extends BaseFragment {
    /**
     * Starts SettingsActivity and passes the section key unchanged as the "fragment" extra. The
     * actions below use four keys: "display", "file", "serviceOptions" and "task".
     */
    private void openSettings(String fragment) {
        Intent settingsIntent = new Intent(getContext(), SettingsActivity.class);
        settingsIntent.putExtra("fragment", fragment);
        startActivity(settingsIntent);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The builder is kept in a local variable so that the chain can stop at each condition
        // below, and conditional actions can be appended between the fixed ones on the same
        // builder.
        AboutBuilder aboutBuilder = AboutBuilder.with(getContext())
                .setPhoto(com.ralvoto.autofileorganise.R.raw.profile_picture)
                .setCover(com.ralvoto.autofileorganise.R.raw.banner)
                .setName(com.ralvoto.autofileorganise.R.string.devName).setNameColor(com.ralvoto.autofileorganise.R.color.colorAccent).setSubTitle(com.ralvoto.autofileorganise.R.string.devTitle).setBrief(com.ralvoto.autofileorganise.R.string.devBrief).setAppIcon(com.ralvoto.autofileorganise.R.raw.ic_launcher).setAppName(com.ralvoto.autofileorganise.R.string.app_name).setVersionNameAsAppSubTitle()
                .addEmailLink(getString(com.ralvoto.autofileorganise.R.string.txtemail), getContext().getPackageName(), "")
                .addFacebookLink(com.ralvoto.autofileorganise.R.string.linkFaceBook)
                .addLink(com.ralvoto.autofileorganise.R.mipmap.ic_freelancer, com.ralvoto.autofileorganise.R.string.linkFreeLancerTitle, getString(com.ralvoto.autofileorganise.R.string.linkFreeLancer))
                .addGitHubLink(com.ralvoto.autofileorganise.R.string.linkGitHub)
                .addGooglePlusLink(com.ralvoto.autofileorganise.R.string.linkGooglePlus)
                .addLinkedInLink(com.ralvoto.autofileorganise.R.string.linkLinkedIn)
                .addGooglePlayStoreLink(com.ralvoto.autofileorganise.R.string.linkPlayStoreDev)
                .addLink(com.ralvoto.autofileorganise.R.mipmap.ic_pinterest, com.ralvoto.autofileorganise.R.string.pInterestTitle, getString(com.ralvoto.autofileorganise.R.string.linkPInterest))
                .addSkypeLink(com.ralvoto.autofileorganise.R.string.txtemail)
                .addLink(com.ralvoto.autofileorganise.R.mipmap.ic_stackoverflow, com.ralvoto.autofileorganise.R.string.linkStackOverFlowTitle, getString(com.ralvoto.autofileorganise.R.string.linkStackOverFlow))
                .addTwitterLink(com.ralvoto.autofileorganise.R.string.linkTwitter)
                .addWebsiteLink(getString(com.ralvoto.autofileorganise.R.string.webAddress))
                .addWhatsappLink(com.ralvoto.autofileorganise.R.string.devName, com.ralvoto.autofileorganise.R.string.linkTel)
                .addYoutubeChannelLink(com.ralvoto.autofileorganise.R.string.linkYouTube)
                .addAction(com.ralvoto.autofileorganise.R.mipmap.ic_hidden, R.string.displayHeader, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the settings section keyed "display".
                        openSettings("display");
                    }
                })
                .addAction(com.ralvoto.autofileorganise.R.mipmap.ic_folder, R.string.filesCategory, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the settings section keyed "file".
                        openSettings("file");
                    }
                })
                .addAction(com.ralvoto.autofileorganise.R.mipmap.ic_settings, R.string.serciceCategory, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the settings section keyed "serviceOptions".
                        openSettings("serviceOptions");
                    }
                })
                .addAction(com.ralvoto.autofileorganise.R.mipmap.ic_backup_restore, R.string.backUpTitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the settings section keyed "task".
                        openSettings("task");
                    }
                });
        // Offer the purchase screen only while the app is not yet activated
        if (!AppUtils.isActivated(getContext())) {
            aboutBuilder.addRemoveAdsAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps main_container's content for a new PurchaseFragment tagged with its
                    // simple class name. Adding the transaction to the back stack lets Back return
                    // to this About screen.
                    getFragmentManager().beginTransaction().replace(com.ralvoto.autofileorganise.R.id.main_container, new PurchaseFragment(),
                            PurchaseFragment.class.getSimpleName()).
                            addToBackStack(null).commit();
                }
            });
        }
        aboutBuilder
                .addFiveStarsAction();
        // The invite action is added only when the invite intent resolves to an activity, so the
        // button appears only if tapping it has something to open. On each tap a fresh invite
        // intent is built from AppUtils.
        if (AppUtils.getInviteIntent(getContext()).resolveActivity(getContext().getPackageManager()) != null) {
            aboutBuilder.addAction(com.ralvoto.autofileorganise.R.mipmap.ic_invite, R.string.menuInvite, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the invite flow with request code 12.
                    startActivityForResult(AppUtils.getInviteIntent(getContext()), 12);
                }
            });
        }
        aboutBuilder.addShareAction(com.ralvoto.autofileorganise.R.string.app_name);
        // The APK-sharing action is offered only on API levels below 26 (Android O).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            aboutBuilder.addAction(com.ralvoto.autofileorganise.R.mipmap.ic_package, R.string.shareApplicationPackage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the installed package file as a stream. Its path comes from the
                    // application's sourceDir, and it is sent as a file Uri with the APK MIME
                    // type.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    String apkPath = getActivity().getApplication().getApplicationInfo().sourceDir;
                    shareIntent.setType("application/vnd.android.package-archive");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(apkPath)));
                    // A chooser lets the user pick the receiving app. The share is then logged as
                    // "share_apk" through BaseFragment.logEvent.
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.shareAppTitle)));
                    logEvent("share_apk");
                }
            });
        }
        // Appends the remaining fixed actions. "Introduce" relaunches SplashActivity, and feedback
        // goes to the same email string used for the email link, with the package name passed
        // alongside.
        aboutBuilder.addUpdateAction().addMoreFromMeAction(com.ralvoto.autofileorganise.R.string.linkPlayStoreApps).addIntroduceAction(new Intent(getActivity(), SplashActivity.class)).addFeedbackAction(getString(com.ralvoto.autofileorganise.R.string.txtemail), getContext().getPackageName())
                .addAction(com.ralvoto.autofileorganise.R.mipmap.ic_license, R.string.licenseTitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the notices from the raw license resource, together with the
                        // dialog library's own license, and then logs "view_licenses".
                        new LicensesDialog.Builder(getContext())
                                .setNotices(com.ralvoto.autofileorganise.R.raw.license)
                                .setIncludeOwnLicense(true)
                                .build()
                                .show();
                        logEvent("view_licenses");
                    }
                })
                .setWrapScrollView(true).setLinksAnimated(true).setLinksColumnsCount(getResources().getInteger(com.ralvoto.autofileorganise.R.integer.linksCount))
                .setActionsColumnsCount(getResources().getInteger(com.ralvoto.autofileorganise.R.integer.actionCount)).setShowAsCard(false);
        // Returns the view produced by the builder; the inflater and container are not used.
        return aboutBuilder.build();
    }

    @Override
    public void onResume() {
        // Runs on every resume because the action bar belongs to the host activity, so another
        // fragment may have changed it in between. The cast requires an AppCompatActivity host.
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity)
                getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(com.ralvoto.autofileorganise.R.string.appsettings);
        }
    }
}
