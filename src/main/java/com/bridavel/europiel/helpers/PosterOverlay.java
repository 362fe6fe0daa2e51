package com.bridavel.europiel.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.services.EuropielApi;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * PosterOverlay
 * <p>
 * Singleton that shows a poster image or video in a full screen popup
 * and reports its status (read, dismissed, linked).
 *
 */
public class PosterOverlay {

    private PopupWindow popupWindow;
    private View popupView;
    private ImageView notificationimage;

    /**
     * False until the first showPoster; together with popupView's context it decides when the
     * popup is rebuilt.
     */
    private boolean popupCreated = false;

    /**
     * INSTANCE is created when this holder class is first loaded, which is the first getInstance
     * call, and class initialisation runs only once.
     */
    private static class Loader {
        static volatile PosterOverlay INSTANCE = new PosterOverlay();
    }

    private PosterOverlay() {}

    public static PosterOverlay getInstance() {
        return Loader.INSTANCE;
    }

    public void showPoster(final MainActivity mainActivity, final String posterUrl, final String linkUrl, final String extra, final String messageid, final String accessKey) {

        Log.d("","INIT");
        // The popup and its view are built once per activity and reused while it lives; a new
        // activity gets its own. The close listener is set on every call, so it reports this
        // call's linkUrl, messageid and accessKey.
        if (!popupCreated || popupView.getContext() != mainActivity) {
            popupCreated = true;

            // inflate the layout of the popup window
            LayoutInflater inflater = LayoutInflater.from(mainActivity);
            popupView = inflater.inflate(R.layout.popup_notifications, null);

            // create the popup window
            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = LinearLayout.LayoutParams.MATCH_PARENT;

            popupWindow = new PopupWindow(popupView, width, height);

            // set an element in the popup window
            notificationimage = popupView.findViewById(R.id.notificationImage);
        }

        // Looked up on every call from the current popupView, so it is the button of the popup
        // actually shown.
        ImageButton close_noti_button = popupView.findViewById(R.id.closeNotificationButton);

        close_noti_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "dismissed" is reported only for a valid web link; an empty or malformed link
                // closes without a report.
                if (Patterns.WEB_URL.matcher(linkUrl).matches()) {
                    updateStatus("dismissed", messageid, accessKey);
                }

                // dismiss the popup window when touched
                popupWindow.dismiss();
            }
        });

        final VideoView videoView = this.popupView.findViewById(R.id.videoView);


        // A URL containing ".mp4" plays from that URL, the challenge marker plays the bundled
        // video, and anything else is loaded as an image.
        if (posterUrl.contains("local://challenge") || posterUrl.contains(".mp4")) {

            // Video posters show at once, with no progress overlay and no "read" report.
            popupWindow.showAtLocation(this.popupView, Gravity.CENTER, 0, 0);

            videoView.setVisibility(View.VISIBLE);
            String path = "";
            // A URL holding both the marker and ".mp4" plays the URL.
            if (!posterUrl.contains(".mp4")) {
                path = "android.resource://" + MainActivity.PACKAGE_NAME + "/" + R.raw.challengevideo;
            } else {
                path = posterUrl;
            }

            videoView.setVideoURI(Uri.parse(path));

            // only play video if app is on foreground...
            if(isAppOnForeground(mainActivity)){
                videoView.start();
            }

            // Tapping the video follows the link just as tapping an image does.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                 public void onClick(View v) {
                    redirectToLink(mainActivity, linkUrl, messageid, accessKey);
                }
            });

        }
        else {
            // The video view is hidden so it does not cover the image; the overlay stays up until
            // Picasso calls back.
            videoView.setVisibility(View.INVISIBLE);
            ProgressHUD.showDummyProcessing(mainActivity);

            // The popup opens only after the image has loaded; on error nothing is shown and no
            // status is sent.
            Picasso.get().load(posterUrl).into(notificationimage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    Log.d("PosterOverlay", "PICTURE LOADED SUCCESSFULLY");
                    ProgressHUD.hideDummyProcessing(mainActivity);
                    popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                    // Sent once for each successful image load.
                    updateStatus("read", messageid, accessKey);

                    notificationimage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            redirectToLink(mainActivity, linkUrl, messageid, accessKey);
                        }
                    });
                }
                @Override
                public void onError(Exception e) {
                    ProgressHUD.hideDummyProcessing(mainActivity);
                    Log.d("PosterOverlay", "POSTER URL IS NOT VALID");
                }
            });
        }
    }

    /**
     * True only when a running process named after this package has foreground importance; a null
     * process list counts as background.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty or invalid link just closes the popup. A valid link reports "linked" first, then
     * opens a viewer only if some activity can handle it; otherwise the popup stays open after the
     * report.
     */
    private void redirectToLink(MainActivity mainActivity, String linkUrl, String messageid, String accessKey) {
        if (linkUrl.isEmpty()) {
            // a message with no link is selected...
            popupWindow.dismiss();
        } else if (!Patterns.WEB_URL.matcher(linkUrl).matches()) {
            Log.d("PosterOverlay", "url not valid");
            // a message with faulty link is selected...
            popupWindow.dismiss();
        } else {

            updateStatus("linked", messageid, accessKey);

            Uri webpage = Uri.parse(linkUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            if (intent.resolveActivity(mainActivity.getPackageManager()) != null) {
                popupWindow.dismiss();
                mainActivity.startActivity(intent);
            }
        }

    }

    /**
     * Sends the status asynchronously; the outcome is only logged and does not change the popup.
     */
    private void updateStatus(final String status, String messageid, String accessKey) {

        EuropielApi.getInstance().posterStatusUpdatePost(status, accessKey, messageid, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("PosterOverlay", "status failed to update");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("PosterOverlay", "status updated to: " + status);
            }
        });
    }
}
