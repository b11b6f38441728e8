/*
 * Handles FCM callbacks. A non-empty new token is saved to the FCM_TOKEN preferences as not
 * uploaded and then sent to the server. Only a successful upload marks it uploaded, so a failed
 * one leaves IS_UPLOADED false. Received messages are only passed to the superclass.
 */
package com.drasavik.vidtubeapp.fcm;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drasavik.vidtubeapp.net.ResultException;

import app.net.ResultCallback;

import api.ServerApi;

public class VidtuFcmMessageService extends FirebaseMessagingService {

    /**
     * Called when a new token for the default Firebase project is generated.
     *
     * @param s token
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Null or empty tokens are neither saved nor uploaded.
        if (TextUtils.isEmpty(s)) {
            return;
        }
        new StringBuilder().append("VidtuFcmMessageService onNewToken: ").append(s);
        // Saving before the upload means the token is stored even if the request fails.
        saveToken(s, false);
        ServerApi.uploadFcmToken(new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                setTokenUploaded();
            }

            @Override
            public void onFailure(@NonNull ResultException e) {
                new StringBuilder().append("--->onException").append(e);
            }
        }, s, "");

    }

    public final void saveToken(String token, boolean isUploaded) {
        // Both keys are written in one apply, which saves asynchronously.
        SharedPreferences preferences = getSharedPreferences("FCM_TOKEN", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FCM_TOKEN", token);
        editor.putBoolean("IS_UPLOADED", isUploaded);
        editor.apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        new StringBuilder().append("VidtuFcmMessageService:").append(remoteMessage.getFrom());
    }

    /**
     * Only the flag changes; the stored token stays as saved.
     */
    public final void setTokenUploaded() {
        SharedPreferences preferences = getSharedPreferences("FCM_TOKEN", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IS_UPLOADED", true);
        editor.apply();
    }


}
