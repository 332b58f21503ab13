/*
 * Records one reconciliation checklist entry: the source entity's code and id, the checked
 * entity's code and id, an out timestamp, a drawable value and an action code. All values are
 * strings stored and returned unchanged with no defaults, so unset fields read as null.
 */
package com.fenrotix.assettracker.beans;

public class ReconciliationCheckList {
    private String _srcEntityCode, _srcEntityGuid, _entityCatCode, _entityGuId, _outTs, _drawable;
    private String actionCode;

    public void setSourceEntityCode(String value) {
        this._srcEntityCode = value;
    }

    public String getSrcEntityCode() {
        return _srcEntityCode;
    }

    public void setSourceEntityGuid(String value) {
        this._srcEntityGuid = value;
    }

    public String getSrcEntityGuId() {
        return _srcEntityGuid;
    }

    public void setEntityCode(String value) {
        this._entityCatCode = value;
    }

    public String getEntityCode() {
        return _entityCatCode;
    }

    public void setEntityGuId(String value) {
        this._entityGuId = value;
    }

    public String getEntityGuId() {
        return _entityGuId;
    }

    /**
     * The timestamp stays a string, so parsing or ordering by time is up to the caller.
     */
    public void setOutTStamp(String value) {
        this._outTs = value;
    }

    public String getOutTStamp() {
        return _outTs;
    }

    public void setDrawable(String value) {
        this._drawable = value;
    }

    public String drawable() {
        return this._drawable;
    }

    public void setactionCode(String value) {
        this.actionCode = value;
    }

    public String actionCode() {
        return this.actionCode;
    }

}
