/*
 * Shows a banner ad on an intro slide. A first ad request is sent as soon as the view exists. From
 * onResume on, the banner is shown when an ad loads and hidden when one fails, and each failure
 * sends a new request. The AdView's resume, pause and destroy calls follow the fragment's own
 * lifecycle, each guarded against a layout with no ad view.
 */
package com.ralvoto.autofileorganise.fragments.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralvoto.autofileorganise.R;

public final class AdSplashFragment extends BaseIntroFragment {
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash_ads, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adView = view.findViewById(R.id.adView);
        // The layout may lack the ad view, so every use of adView in this class is guarded against
        // null.
        if (adView != null) {
            // The first request is made as soon as the view is created, before the listener is
            // attached in onResume().
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
            // A new listener is attached on each resume and replaces the previous one. An outcome
            // of the first request reported before this point is not handled here.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    showView(adView);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Hiding comes before the retry, so the banner stays gone until a later
                    // request succeeds and onAdLoaded shows it again.
                    hideView(adView);
                    //try another request

                    AdRequest adRequest = new AdRequest.Builder().build();

                    adView.loadAd(adRequest);

                }
            });

        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // The ad is paused before super.onPause(), while the fragment is still in its resumed
            // state.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }


}
