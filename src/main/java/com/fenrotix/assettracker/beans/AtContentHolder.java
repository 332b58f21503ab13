/*
 * Holds one container entity's attributes and serves them through its own setter/getter pairs and
 * through EntityProperties, where name() and getbarcode() read the same fields as getTruckName()
 * and getTruckBarcode(). Setting the entity code also fills a reference type and reference code
 * pair. Those two reference values are therefore filled only after setEntityCode has been called
 * with a recognised code.
 */
package com.fenrotix.assettracker.beans;

public class AtContentHolder implements EntityProperties {

    private String _statusCode, _guidTx, _userId;
    private String _barCode, _name, _active, _refCode, _refType;
    private String _priAcctCd, _entityCatCode, _franid;

    public AtContentHolder() {

    }

    public void setFranId(String value) {
        this._franid = value;
    }

    public String franId() {
        return _franid;
    }

    public void setPriacctCd(String value) {
        this._priAcctCd = value;
    }

    public String priAcctCd() {
        return _priAcctCd;
    }

    public void setUserId(String value) {
        _userId = value;
    }

    public String userId() {
        return _userId;
    }

    public void setStatusCode(String value) {
        _statusCode = value;
    }

    public String getStatusCode() {
        return _statusCode;
    }

    public void setGuidTx(String value) {
        _guidTx = value;
    }

    public void setTruckName(String value) {
        this._name = value;
    }

    public void setTruckBarcode(String value) {
        this._barCode = value;
    }

    public void setActive(String value) {
        this._active = value;
    }

    /**
     * Stores the category code, then derives the reference pair from it. setEntityCode is the only
     * place those reference fields are written.
     */
    public void setEntityCode(String value) {
        this._entityCatCode = value;
        setEntityDetailsReference(value);
    }

    /**
     * The match ignores case, so "truck" and "TRUCK" both give VHCL/ONTRPT. Any other value,
     * including null, leaves the pair as it was: setting TRUCK and then an unrecognised code still
     * reads back VHCL/ONTRPT.
     */
    private void setEntityDetailsReference(String value) {

        if ("TRUCK".equalsIgnoreCase(value)) {
            _refType = "VHCL";
            _refCode = "ONTRPT";
        } else if ("WAREHOUSE".equalsIgnoreCase(value)) {
            _refType = "WHS";
            _refCode = "ININVT";
        }
    }

    public String getEntityDetailsRefCode() {
        return _refCode;
    }

    public String getEntityDetailsRefType() {
        return _refType;
    }

    public String getGuIdTx() {
        return _guidTx;
    }

    public String getTruckName() {
        return _name;
    }

    public String getTruckBarcode() {
        return this._barCode;
    }

    public String getActive() {
        return this._active;
    }

    public String getEntityCode() {
        return this._entityCatCode;
    }

    @Override
    public String name() {
        return _name;
    }

    @Override
    public String getbarcode() {
        return _barCode;
    }

}
