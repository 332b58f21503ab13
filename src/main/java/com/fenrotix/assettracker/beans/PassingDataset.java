/*
 * Carries a key, a reference barcode and a reference name between Android components as a
 * Parcelable. writeToParcel writes key, name and barcode in that order, and the Parcel constructor
 * reads them back in the same order. Both sides must stay aligned, or values land in the wrong
 * fields.
 */
package com.fenrotix.assettracker.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class PassingDataset implements Parcelable {
    private String _key, _refBarcode, _refname, _refGuId, _className;

    /**
     * Reads in write order; reading the barcode before the name would swap the two values.
     */
    public PassingDataset(Parcel in) {
        this.setKey(in.readString());
        this.setRefName(in.readString());
        this.setRefBarcode(in.readString());
    }

    /**
     * Arguments arrive as key, barcode, name but are stored through the same setters the parcel
     * path uses, so argument order does not affect what is written.
     */
    public PassingDataset(String key, String refBarcode, String refName) {
        this.setKey(key);
        this.setRefName(refName);
        this.setRefBarcode(refBarcode);
    }

    private void setRefBarcode(String value) {
        this._refBarcode = value;
    }

    private void setRefName(String value) {
        this._refname = value;
    }

    private void setKey(String value) {
        this._key = value;
    }

    public String getKey() {
        return _key;
    }

    public String getRefBarcode() {
        return this._refBarcode;
    }

    public String getrefName() {
        return this._refname;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PassingDataset> CREATOR = new Parcelable.Creator<PassingDataset>() {
        @Override
        public PassingDataset createFromParcel(Parcel in) {
            return new PassingDataset(in);
        }

        @Override
        public PassingDataset[] newArray(int size) {
            return new PassingDataset[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_key);
        dest.writeString(_refname);
        dest.writeString(_refBarcode);
    }
}
