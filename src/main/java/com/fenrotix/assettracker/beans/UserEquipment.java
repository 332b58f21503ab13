/*
 * Describes one equipment item assigned to a user: ids, barcodes, codes, name, reconciliation
 * status, message and timestamp. Most getters replace any value StringUtil.isEmpty accepts with
 * "", so callers can concatenate or compare it without a null check. franId, getDrawable and
 * uniqueName return or combine the raw fields instead.
 */
package com.fenrotix.assettracker.beans;

import com.fenrotix.assettracker.util.string.StringUtil;

public class UserEquipment {
    private String _guId, _barcode, _parentId, _active, _refGuId, _statCd, _eqName, _entityCatCode;
    private String _uniqueName, _reconStatus, _priAcctCd, _timeStamp, _refBarcode;
    private String _franId, _userIdNb, _message, _refType, _isReconCiled, _statusCode, _name;
    private String _serverStatus;
    private String drawable;
    private String mReconstatus;
    private String serverTs;

    public UserEquipment() {

    }

    public void setGuId(String value) {
        this._guId = value;
    }

    public void setBarcode(String value) {
        this._barcode = value;
    }

    public void setParentId(String value) {
        this._parentId = value;
    }

    public void setRefBarcode(String value) {
        this._refBarcode = value;
    }

    public void setStatCd(String value) {
        this._statCd = value;
    }

    public void setEntityCatCd(String value) {
        this._entityCatCode = value;
    }

    public void setEquipmentName(String value) {
        this._eqName = value;
    }

    public void setDrawable(String value) {
        this.drawable = value;
    }

    public String getDrawable() {
        return drawable;
    }

    public String getGuId() {
        // Pattern shared by the getters below: if StringUtil.isEmpty accepts the stored id, this
        // returns "" instead of that value.
        return StringUtil.isEmpty(_guId) ? "" : _guId;
    }

    public String getBarcode() {
        return StringUtil.isEmpty(_barcode) ? "" : _barcode;
    }

    public String getParentId() {
        return StringUtil.isEmpty(_parentId) ? "" : _parentId;
    }

    public String getRefBarcode() {
        return StringUtil.isEmpty(_refBarcode) ? "" : _refBarcode;
    }

    public String getStatCd() {
        return StringUtil.isEmpty(_statCd) ? "" : _statCd;
    }

    public String getEntityCd() {
        return StringUtil.isEmpty(_entityCatCode) ? "" : _entityCatCode;
    }

    public String getEqName() {
        return StringUtil.isEmpty(_eqName) ? "" : _eqName;
    }

    /**
     * Writes _reconStatus, which getReconStatus reads. The separate mReconstatus field is neither
     * written by this setter nor read by that getter.
     */
    public void setReconStatus(String value) {
        this._reconStatus = value;
    }

    public void setUniqueName(String value) {
        this._uniqueName = value;
    }

    /**
     * Built from the raw barcode and franchise fields, not from the value given to setUniqueName.
     * Barcode "EQ7" with franchise "F2" gives "EQ7 [F2]". An unset part prints as "null" because
     * these fields skip the empty check.
     */
    public String uniqueName() {
        return _barcode + " [" + _franId + "]";
    }

    public void setFranId(String value) {
        this._franId = value;
    }

    /**
     * Returns the raw field, unlike the empty-to-"" getters around it.
     */
    public String franId() {
        return this._franId;
    }

    public String getReconStatus() {
        return StringUtil.isEmpty(_reconStatus) ? "" : _reconStatus;
    }

    public String getMessage() {
        return StringUtil.isEmpty(_message) ? "" : _message;
    }

    public void setMessage(String value) {
        this._message = value;
    }

    /**
     * The timestamp is kept as text and goes through the same empty-to-"" rule as the other
     * getters.
     */
    public String getTimeStamp() {
        return StringUtil.isEmpty(_timeStamp) ? "" : _timeStamp;
    }

    public void setTimeStamp(String value) {
        this._timeStamp = value;
    }


}
