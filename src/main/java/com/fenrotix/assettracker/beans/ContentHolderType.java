/*
 * Parcelable type with no fields: writeToParcel writes nothing and describeContents reports no
 * special contents.
 */
package com.fenrotix.assettracker.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentHolderType implements Parcelable {

    public ContentHolderType() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

}
