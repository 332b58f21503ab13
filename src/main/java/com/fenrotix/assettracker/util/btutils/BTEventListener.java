/*
 * Callbacks that BTStreamProcessor invokes on the UI thread with each line it reads.
 */
package com.fenrotix.assettracker.util.btutils;

public interface BTEventListener {
    void submitAction(String data);

    void barcodeEnterAction();
}
