/*
 * Intro slide that plays a bundled video from the app's raw resources and starts playback on every
 * onStart, cancelling the host activity's autoplay at that point. When playback completes it logs
 * an intro-complete event, moves to the next slide and calls the host's autoplay again. The host
 * must be a SplashActivity for those casts to succeed.
 */
package com.ralvoto.autofileorganise.fragments.intro;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.activities.SplashActivity;

public final class SplashVideoFragment extends BaseIntroFragment {
    private VideoView videoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splashvideo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = view.findViewById(R.id.videoView);

        // The android.resource URI names the raw resource by its numeric id within this package.
        Uri video = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.intro_keyboards);

        videoView.setVideoURI(video);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Logged even if the fragment has been detached; only the navigation below is
                // guarded.
                getAnalytics().logEvent("intro_complete", new Bundle());
                // Only acts while the fragment is still attached, so getActivity() does not return null
                // here.
                if (isAdded()) {
                    // Advances the slide first, then passes 2500L and 2 to the host's autoplay.
                    nextSlide();
                    ((SplashActivity)getActivity()).autoplay(2500L, 2);
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        videoView.start();
        // Playback starts before the host's autoplay is cancelled. isAdded() guards the cast and
        // call.
        if (isAdded()) ((SplashActivity) getActivity()).cancelAutoplay();
    }
}
