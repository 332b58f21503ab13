/*
 * Reads line-terminated text from the socket held in CachedInfo on a background thread and passes
 * each line to the listener on the UI thread. The input and output streams are fetched from
 * CachedInfo._socket only when missing, and are stored back in CachedInfo, so other code using
 * those fields sees the same objects. The loop runs while CachedInfo._connected is true, and both
 * end of stream and any thrown error clear it and stop the loop. setEventListener must be called
 * before run, because every line that is read calls the listener.
 */
package com.fenrotix.assettracker.util.btutils;

import android.app.Activity;
import android.util.Log;

import com.fenrotix.assettracker.util.CachedInfo;

public class BTStreamProcessor implements Runnable {
    /**
     * Used only to post listener calls onto this activity's UI thread.
     */
    private Activity _act;
    private BTEventListener _listener;

    public BTStreamProcessor(Activity act) {
        _act = act;
    }

    public void setEventListener(BTEventListener listener) {
        _listener = listener;
    }

    @Override
    public void run() {
        processStream();
    }

    private void processStream() {
        StringBuilder sb = new StringBuilder();
        try {
            while (CachedInfo._connected) {
                if (CachedInfo._istream == null) {
                    CachedInfo._istream = CachedInfo._socket.getInputStream();
                }
                if (CachedInfo._ostream == null) {
                    CachedInfo._ostream = CachedInfo._socket.getOutputStream();
                }
                CachedInfo._ostream.write("".getBytes());
                sb = new StringBuilder();
                // A line ends at the first CR or LF; a CRLF pair therefore also yields
                // an empty line. At end of stream, read returns -1: the partial line is delivered
                // as is and the link counts as closed, which ends the loop.
                int x;
                while ((x = CachedInfo._istream.read()) != -1) {
                    if (x == '\r' || x == '\n') break;
                    sb.append((char) x);
                }
                if (x == -1) {
                    CachedInfo._connected = false;
                }
                System.out.println("AAAA" + sb.toString());
                final String data = sb.toString();
                // Lines of three or more characters lose their non-alphanumeric characters at both
                // ends, so "*AB12#" becomes "AB12". Shorter lines, including the empty line a CRLF
                // pair yields, go to the listener unchanged.
                if (data != null && data.length() > 2) {
                    String temp = removeSuffixCharacters(data);
                    temp = removePrefixCharacters(temp).trim();
                    // Copied to a final local so the runnable can capture it, because the runnable
                    // runs later, when the loop may already be reading the next line.
                    final String showData = temp;
                    System.out.println("data=" + showData);
                    _act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.print(showData + "1");
                            System.out.println("calling submit action::" + showData);
                            _listener.submitAction(showData);
                        }
                    });
                } else {
                    final String showData = data;
                    _act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _listener.submitAction(showData);
                            System.out.print(showData + "2");
                        }
                    });
                }
            }
        } catch (Throwable t) {
            Log.e("Error", t.toString());
            CachedInfo._connected = false;
            _act.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    /**
     * Keeps everything up to and including the last ASCII letter or digit, and Character.isDigit
     * also accepts non-ASCII digits. Example: "AB1#$" gives "AB1" and "A#B" stays "A#B". When
     * there is no such character, x ends at -1, so end is 0 and the result is "".
     */
    private String removeSuffixCharacters(String temp) {
        int len = temp.length();
        int x;
        for (x = len - 1; x >= 0; x--) {
            char c = temp.charAt(x);
            if (Character.isDigit(c) || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                break;
            }
        }
        int end = x + 1;
        return temp.substring(0, end);
    }

    private String removePrefixCharacters(String temp) {
        int len = temp.length();
        int x;
        // Drops the characters before the first letter or digit. Example: "#$AB" gives "AB",
        // "A#B" stays "A#B" and "##" gives "".
        for (x = 0; x < len; x++) {
            char c = temp.charAt(x);
            if (Character.isDigit(c) || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                break;
            }
        }
        return temp.substring(x, temp.length());
    }

}
