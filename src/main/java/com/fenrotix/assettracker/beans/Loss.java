/*
 * Plain record of a loss claim, with public string fields for claim, contact, address, phone,
 * status, account and franchise data. It has no behaviour, and every field stays null until a
 * caller assigns it directly.
 */
package com.fenrotix.assettracker.beans;

public class Loss {
    public String _assignType;
    public String _claimType;
    public String _active;
    public String _contact_nm;
    public String _contact_email_tx;
    public String _address_tx;
    public String _address_city;
    public String _address_zip_cd;
    public String _address_type;
    public String _guid_tx;
    public String _address_country_nm;
    public String _address_state_nm;
    public String _lossInsuranceNm;
    public String _locations;
    public String _deviceStatus;
    public String _setting;
    /**
     * Dates, ids and numbers such as the appointment date, loss date and claim number are all kept
     * as strings; parsing is left to callers.
     */
    public String _lossAppointDt;
    public String _loss_stat_cd;
    public String _loss_claim_nb;
    public String _loss_id_nb;
    public String _loss_dt;
    public String _loss_cause;
    public String _lossChanged;
    public String _loss_nm;
    public String _pri_acct_cd;
    public String _franid;
    public String _user_id_nb;
    public String _phone_nb;
    public String _phone_type;
    public String _phone_ext;

    public Loss() {
    }
}
