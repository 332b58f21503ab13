/*
 * Holds one user's name parts, contact details, user id and guid, status, category code, account
 * code, franchise and barcode. Each getter except statusCode maps any value StringUtil.isEmpty
 * accepts to "". Values can therefore go straight into display text or concatenation without null
 * checks. statusCode returns the field exactly as stored.
 */
package com.fenrotix.assettracker.beans;

import com.fenrotix.assettracker.util.string.StringUtil;

public class Users {

    private String _fName, _lName, _uName, _phone, _guIdTx;
    private String _email, _uId, _statusCode, _entityCatCode, _barcode;
    private String _priAcctCd, _franId;

    public Users() {

    }

    public void setStatusCode(String value) {
        this._statusCode = value;
    }

    /**
     * Unlike the other getters, this has no empty check, so it returns null when no status was
     * set.
     */
    public String statusCode() {
        return this._statusCode;
    }

    public void setUserName(String value) {
        this._uName = value;
    }

    public void setUserFName(String value) {
        this._fName = value;
    }

    public void setUserLName(String value) {
        this._lName = value;
    }

    public void setUserPhone(String value) {
        this._phone = value;
    }

    public void setUserEmail(String value) {
        this._email = value;
    }

    public void setUserGuId(String value) {
        this._guIdTx = value;
    }

    /**
     * Kept apart from the guid: setUserId feeds getUserId, while setUserGuId feeds getUserGuId.
     */
    public void setUserId(String value) {
        this._uId = value;
    }

    public void setFranId(String value) {
        this._franId = value;
    }

    public void setEntityCatCode(String value) {
        this._entityCatCode = value;
    }

    public void setPriAcctCd(String value) {
        this._priAcctCd = value;
    }

    public void setBarcode(String value) {
        this._barcode = value;
    }

    public String getUserName() {
        return StringUtil.isEmpty(_uName) ? "" : _uName;
    }

    public String getUserFName() {
        return StringUtil.isEmpty(_fName) ? "" : _fName;
    }

    public String getUserLName() {
        return StringUtil.isEmpty(_lName) ? "" : _lName;
    }

    /**
     * Joins the two normalised parts with one space. First "A1" with an empty last name gives "A1
     * " with a trailing space. If both are empty, the result is a single space, never null.
     */
    public String fullName() {
        return getUserFName() + " " + getUserLName();
    }

    public String getUserPhone() {
        return StringUtil.isEmpty(_phone) ? "" : _phone;
    }

    public String getUserEmail() {
        return StringUtil.isEmpty(_email) ? "" : _email;
    }

    public String getUserGuId() {
        return StringUtil.isEmpty(_guIdTx) ? "" : _guIdTx;
    }

    public String getUserId() {
        return StringUtil.isEmpty(_uId) ? "" : _uId;
    }

    /**
     * The franchise id and primary account code follow the same empty-to-"" rule.
     */
    public String getFranId() {
        return StringUtil.isEmpty(_franId) ? "" : _franId;
    }

    public String getEntityCatCode() {
        return StringUtil.isEmpty(_entityCatCode) ? "" : _entityCatCode;
    }

    public String getPriAcctCd() {
        return StringUtil.isEmpty(_priAcctCd) ? "" : _priAcctCd;
    }

    public String getBarcode() {
        return StringUtil.isEmpty(_barcode) ? "" : _barcode;
    }

}
