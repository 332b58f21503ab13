/*
 * Holds one master equipment record: barcode, franchise, account code, id, category code and name.
 * The EntityProperties methods return the raw name and barcode fields. As a result, barcode() and
 * getbarcode() take different paths to the same stored value.
 */
package com.fenrotix.assettracker.beans;

import com.fenrotix.assettracker.util.string.StringUtil;

public class EquipmentMaster implements EntityProperties {

    private String _barcode, _franId, _accountCode, _guIdTx, _entityCatCode, _equipName;

    public EquipmentMaster() {

    }

    public void setBarcode(String value) {
        this._barcode = value;
    }

    /**
     * These accessors go through StringUtil.toString, while id, entityCatCode and equipName return
     * the raw field.
     */
    public String barcode() {
        return StringUtil.toString(_barcode);
    }

    public void setFranId(String value) {
        this._franId = value;
    }

    public String franId() {
        return StringUtil.toString(_franId);
    }

    public void setAccountCode(String value) {
        this._accountCode = value;
    }

    public String accountCode() {
        return StringUtil.toString(_accountCode);
    }

    public void setId(String value) {
        this._guIdTx = value;
    }

    /**
     * Returns the value set by setId; this field is also the record's guid.
     */
    public String id() {
        return this._guIdTx;
    }

    public void setEntityCatCode(String value) {
        this._entityCatCode = value;
    }

    public String entityCatCode() {
        return this._entityCatCode;
    }

    public void setEquipName(String value) {
        this._equipName = value;
    }

    public String equipName() {
        return this._equipName;
    }


    /**
     * Same field as equipName(), returned without conversion.
     */
    @Override
    public String name() {
        return _equipName;
    }

    /**
     * Returns the stored barcode directly and skips the StringUtil.toString step that barcode()
     * applies.
     */
    @Override
    public String getbarcode() {
        return _barcode;
    }

}
