/*
 * Turns an HTTP response into an error dialog. getMsg reads the body once and takes its "Message"
 * field from the JSON. handleMsgResponse shows that text in an alert on the UI thread and then
 * hides the activity's processing indicator.
 */
package com.bridavel.europiel.utils;

import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.bridavel.europiel.activities.MainActivity;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHelper {

    public static String getMsg(Response fResp) {
        String respMsg = "";
        String fRespStr = "";

        try {
            // The body can be read only once, so the text is kept here. On an IOException it stays
            // empty, the JSON parse below then fails, and the method returns an empty string.
            fRespStr = fResp.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jObjC = new JSONObject(fRespStr);
            // A body that is not a JSON object, or has no "Message" key, leaves respMsg empty.
            respMsg = jObjC.getString("Message");
        } catch (JSONException e) {
            Log.d("Exception", e.toString());
        }

        return respMsg;
    }

    public static void handleMsgResponse(Response fResp, MainActivity fcontext) {
        // The body is read on the calling thread before posting, so only the dialog work runs on
        // the UI thread.
        final String respMsg = getMsg(fResp);
        fcontext.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(fcontext)
                        .setTitle("Error")
                        .setMessage(respMsg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
                // Runs right after show(), not when OK is tapped.
                fcontext.hideDummyProcessing();
            }
        });
    }
}
