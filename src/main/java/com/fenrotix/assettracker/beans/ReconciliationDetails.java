/*
 * Holds one reconciliation result line: barcode, name, message, status, drawable, creation date,
 * parent id, and reference and account details. The three constructors fill different subsets: a
 * message/status/drawable form, an empty form, and a barcode/reference/name/id/recon-status form.
 * Every other field stays null, or zero for the timestamp, until its setter runs.
 */
package com.fenrotix.assettracker.beans;

public class ReconciliationDetails {
    private String barcode;

    private String name;
    private String message;

    /**
     * Public and also read by getDate, so a direct write and setCreationDt reach the same value.
     */
    public String creationDt;
    private String parentId;
    private String statusCode;

    private String drawable;
    private String mReconstatus;

    private String mFranId, mRefType, mRefBarcode, mGuId, mPrimaryAcc, mActive, mReconciled;
    /**
     * Held as a long, while creationDt stays a string.
     */
    private long mTimeStamp;

    /**
     * Message form: fills only message, statusCode and drawable, leaving barcode, name and every
     * id null.
     */
    public ReconciliationDetails(String _message, String _statusCode, String _drawable) {
        message = _message;
        statusCode = _statusCode;
        drawable = _drawable;
    }

    public ReconciliationDetails() {

    }

    /**
     * Entry form. The second argument becomes the reference barcode, read by getRefBarcode. The
     * last argument becomes the recon status, read by getReconStatus. statusCode and message stay
     * null.
     */
    public ReconciliationDetails
            (String _barcode, String refBarcode, String _name, String _guId, String _recStatus) {
        setBarcode(_barcode);
        setRefBarcode(refBarcode);
        setName(_name);
        setGuId(_guId);
        setReconStatus(_recStatus);
    }

    public String getMessage() {
        return message;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getDrawable() {
        return drawable;
    }

    public void setBarcode(String value) {
        this.barcode = value;
    }


    public void setName(String value) {
        this.name = value;
    }

    public void setParentId(String value) {
        this.parentId = value;
    }

    public void setDrawable(String value) {
        this.drawable = value;
    }


    public String getBarcode() {
        return barcode;
    }


    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setCreationDt(String value) {
        this.creationDt = value;
    }

    public String getDate() {
        return this.creationDt;
    }


    public void setStatusCode(String value) {
        this.statusCode = value;
    }

    /**
     * The recon status is separate from statusCode; setStatusCode and getStatusCode never touch
     * it.
     */
    public void setReconStatus(String value) {
        this.mReconstatus = value;
    }

    public void setTimeStamp(long value) {
        mTimeStamp = value;
    }

    public void setReconciled(String value) {
        this.mReconciled = value;
    }

    public void setPrimaryAcc(String val) {
        this.mPrimaryAcc = val;
    }

    public void setFranId(String val) {
        this.mFranId = val;
    }

    public void setActive(String val) {
        this.mActive = val;
    }

    public void setRefBarcode(String val) {
        this.mRefBarcode = val;
    }

    public void setRefType(String val) {
        this.mRefType = val;
    }

    public void setGuId(String val) {
        this.mGuId = val;
    }

    public String getRefBarcode() {
        return this.mRefBarcode;
    }

    public String getGuId() {
        return this.mGuId;
    }

    public String getReconStatus() {
        return this.mReconstatus;
    }

}
