/*
 * Receives push messages from Firebase Cloud Messaging and only logs them under the REG_TOKEN tag:
 * the sender for every message, plus the notification body when one is present.
 */
package com.fenrotix.assettracker;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MFBMs extends FirebaseMessagingService{
    private static final String TAG = "REG_TOKEN";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // data-only messages carry no notification payload
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG,"Notification Message Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
