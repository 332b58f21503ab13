/*
 * Describes one container entry: barcode, id, parent id, status and franchise id, mostly held in
 * public fields. Only getStatus and getUniqueName derive their results instead of returning a
 * field.
 */
package com.fenrotix.assettracker.beans;

import com.fenrotix.assettracker.util.string.StringUtil;

public class AtContentHolderDetails {
    private String mdrawable;
    private String _franId;
    private String _status;
    public String _guid;
    public String _barcode;
    public String _isReconciled;
    public String _entityCatCode;
    public String _name;
    public String _parentGuid;

    public AtContentHolderDetails() {
    }

    public AtContentHolderDetails(String barcode, String guid, String parentId, String status) {

        this._barcode = barcode;
        this._guid = guid;
        this._parentGuid = parentId;
        setStatus(status);
    }

    public void setStatus(String value) {
        this._status = value;
    }

    public String getStatus() {
        // The default is applied only on read; the constructor and setStatus keep the raw value.
        // Whenever StringUtil.isEmpty accepts the stored status, this returns "R".
        return StringUtil.isEmpty(_status) ? "R" : _status;
    }

    public void setDrawable(String value) {
        this.mdrawable = value;
    }

    public String getDrawable() {
        return this.mdrawable;
    }

    public void setFranId(String value) {
        this._franId = value;
    }

    public String getFranId() {
        return _franId;
    }

    public String getUniqueName() {
        // Barcode "B12" with franchise "F3" gives "B12 [ F3 ]". String concatenation prints an
        // unset part as "null".
        return this._barcode + " [ " + _franId + " ]";
    }
}
