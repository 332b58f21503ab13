/*
 * Row of public string fields for one upload record, written and read directly by callers.
 */
package com.fenrotix.assettracker.beans;

public class UploadDataTable {
    public String mBarcode, mName, mParentType, mRefBarcode, mId, mStatusCode,
            mActive, mUpdateDt, mParentId, mServerTs, mCreationDt;

    public UploadDataTable() {

    }
}
