// Stand-in for Firebase Cloud Messaging's RemoteMessage: the message's sender ("from") and, when
// the message carries one, its notification ("gcm.notification.body"), read from the intent extras.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    private final Bundle mData;

    public RemoteMessage(Bundle data) {
        mData = data;
    }

    public String getFrom() {
        return mData.getString("from");
    }

    public Notification getNotification() {
        String body = mData.getString("gcm.notification.body");
        return body == null ? null : new Notification(body);
    }

    /**
     * Only the body is kept here, while Firebase's Notification also carries a title and other
     * fields.
     */
    public static class Notification {
        private final String mBody;

        Notification(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }
}
