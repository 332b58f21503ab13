/*
 * Plain holder for one reconciliation record: its id, a creation date kept as text, and the id and
 * name of its parent record. Each value has a setter and a getter with no validation or defaults,
 * so any unset value reads as null.
 */
package com.fenrotix.assettracker.beans;

public class Reconciliation {
    private String mId;
    private String mCreationDt;
    private String mParentId;
    private String mParentNm;

    public void setId(String value) {
        this.mId = value;
    }

    public void setParentId(String value) {
        this.mParentId = value;
    }

    public void setParentNm(String value) {
        this.mParentNm = value;
    }

    public void setDate(String value) {
        this.mCreationDt = value;
    }

    public String getId() {
        return this.mId;
    }

    public String getParentId() {
        return this.mParentId;
    }

    public String getParentNm() {
        return this.mParentNm;
    }

    public String getDate() {
        return this.mCreationDt;
    }


}
