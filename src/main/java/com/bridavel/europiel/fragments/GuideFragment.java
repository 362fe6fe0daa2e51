/*
 * Plays a bundled guide video in a VideoView and swaps visibility between the video and a play
 * button. Once the video is prepared, it is shown and playback starts. When playback ends, the
 * video is hidden, the button is shown and the position is moved near the start, so tapping the
 * button replays it. onResume and onPause adjust MainActivity's shared toolbar title.
 */
package com.bridavel.europiel.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;

public class GuideFragment extends Fragment {
    private MainActivity mActivity;
    private Fragment fragment = this;

    private VideoView videoView;
    private AppCompatImageButton btnPlay;

    public GuideFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);

        mActivity = (MainActivity) getActivity();


        btnPlay = view.findViewById(R.id.btnPlay);
        videoView = view.findViewById(R.id.videoView);
        mActivity.boolIsNotInShopList = false;
        // Builds an android.resource URI from the package name and the raw resource id, the form
        // VideoView uses to read a file from res/raw.
        String path = "android.resource://" + MainActivity.PACKAGE_NAME + "/" + R.raw.video_guide;
        videoView.setVideoURI(Uri.parse(path));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping is off so playback ends and the completion listener runs.
                mediaPlayer.setLooping(false);
                showVideo();
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                hideVideo();
                // Seeking to 1 ms leaves the player near the start, so the next start() from the
                // play button plays from the beginning.
                videoView.seekTo(1);
            }
        });
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideo();
                videoView.start();
            }
        });

        return view;
    }

    public void hideVideo() {
        videoView.setVisibility(View.GONE);
        btnPlay.setVisibility(View.VISIBLE);
    }

    public void showVideo() {
        videoView.setVisibility(View.VISIBLE);
        btnPlay.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (fragment instanceof GuideFragment) {
            mActivity.textToolbarTitle.setWidth(400);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the shared toolbar title when leaving; onResume only sets its width to 400
        // pixels.
        mActivity.textToolbarTitle.setText("");
    }
}
