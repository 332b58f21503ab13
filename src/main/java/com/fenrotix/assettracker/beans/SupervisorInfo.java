/*
 * Static fields holding one supervisor's login, licence, account and contact details. Because the
 * fields are static, one set of values is shared by all code in the process, and each field is
 * null until assigned.
 */
package com.fenrotix.assettracker.beans;

public class SupervisorInfo {
    public static String supervisor_fran_list, supervisor_lickey;
    public static String supervisor_password;
    public static String supervisor_id;
    public static String supervisor_pri_acct_cd;
    public static String supervisor_franchise;
    public static String supervisor_name;
    public static String supervisor_first_name;
    public static String supervisor_last_name;
    public static String supervisor_country;
    public static String supervisor_city;
    public static String supervisor_address;
    public static String supervisor_phone;
    public static String supervisor_email;
}
