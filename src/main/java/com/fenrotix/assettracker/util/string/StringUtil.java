/*
 * Static string helpers: null-safe text conversion and blank checks, local and GMT date
 * formatting, and a character whitelist test. It also builds the URL-encoded XML fragments sent in
 * request URLs, such as service headers and search bodies. Headers carry the device id from
 * TelephonyManager, and they use SupervisorInfo.supervisor_name as the user name when it is set,
 * instead of the uid argument.
 */
package com.fenrotix.assettracker.util.string;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.util.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class StringUtil {

    public static boolean isEmpty(String data) {
        // Whitespace-only text counts as empty, so "  " gives true.
        return (data == null || data.trim().length() == 0);
    }

    public static String toString(Object obj) {
        return (toString(obj, ""));
    }

    public static String toString(Object obj, String defaultValue) {
        // Null becomes defaultValue; any other object uses its own toString().
        return (obj != null ? obj.toString() : defaultValue);
    }

    public static String formatDateInYears(Date date) {
        SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return (iso8601Format.format(date));
    }

    public static String encodeTime(String ts) {
        // Both replacements use regular expressions. Colons become %3A and spaces become T, so "D
        // 12:05" becomes "DT12%3A05".
        return (ts.replaceAll(":", "%3A").replaceAll(" ", "T"));
    }

    /**
     * Each tag is written as %3C...%3E, the URL-encoded form of <...>. Only the user name and
     * password pass through encodeXmlValue; srvName, franId, priActCd and licKey are inserted as
     * given. A null uid, pass or franId throws NullPointerException on trim().
     */
    public static String getUrlHeader(Activity act, String uid, String pass, String srvName, String franId, String priActCd, String licKey) {
        StringBuilder sb = new StringBuilder();
        sb.append("%3CSERVICEHEADER%3E");
        sb.append("%3CSN%3E" + srvName + "%3C/SN%3E");
        if (!isEmpty(SupervisorInfo.supervisor_name)) {
            sb.append("%3CUN%3E" + encodeXmlValue(SupervisorInfo.supervisor_name) + "%3C/UN%3E");
        } else {
            sb.append("%3CUN%3E" + encodeXmlValue(uid.trim()) + "%3C/UN%3E");
        }
        sb.append("%3CPWD%3E" + encodeXmlValue(pass.trim()) + "%3C/PWD%3E");
        sb.append("%3CTZ%3E%3C/TZ%3E");
        sb.append("%3CUTO%3E%3C/UTO%3E");
        sb.append("%3CVN%3Ev1.3.3%3C/VN%3E");
        if (franId.trim().length() > 0) {
            sb.append("%3CFranId%3E" + franId + "%3C/FranId%3E");
        } else {
            sb.append("%3CFranId%3E%3C/FranId%3E");
        }
        sb.append("%3CPAC%3E" + priActCd + "%3C/PAC%3E");
        sb.append("%3CSRC%3EAndroid%3C/SRC%3E");
        sb.append("%3CDI%3E" + getImei(act) + "%3C/DI%3E");
        sb.append("%3CDBV%3E1%3C/DBV%3E");
        sb.append("%3CLN%3E" + licKey + "%3C/LN%3E");
        // The VENDOR_CODE element is added only when the service name matches MACROSBYCODE,
        // ignoring case.
        if ("MACROSBYCODE".equalsIgnoreCase(srvName)) {
            sb.append("%3CVENDOR_CODE%3ESYSTEMCODE%3C/VENDOR_CODE%3E");
        }
        sb.append("%3C/SERVICEHEADER%3E");
        return sb.toString();
    }

    /**
     * A value for the URL-encoded XML of a request: markup is escaped, then the text is URL-encoded,
     * so that characters such as &, +, # and < reach the service as typed.
     */
    public static String encodeXmlValue(String value) {
        try {
            // Example: "a&b" is escaped to "a&amp;b" and then URL-encoded to "a%26amp%3Bb".
            return URLEncoder.encode(escapeXml(value), Constants.DEFAULT_ENCODING);
        } catch (UnsupportedEncodingException e) {
            // Falls back to the escaped text without URL encoding if the configured charset is
            // unsupported.
            return escapeXml(value);
        }
    }

    /** Escapes the characters that would end or break an XML element's text. */
    public static String escapeXml(String value) {
        // Ampersand is replaced first so the entities added afterwards are not escaped again. Null
        // becomes an empty string through toString.
        return toString(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static String getPhoneNumber(Activity act) {
        TelephonyManager t = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
        return t.getLine1Number();
    }

    public static String getImei(Activity act) {
        String s;
        try {
            TelephonyManager t = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception from the lookup, and a null id, both yield an empty string, so the
            // header still gets its DI element.
            s = toString(t.getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }
        return s;
    }

    public static String getGuid() {
        return UUID.randomUUID().toString();
    }

    public static long getCurrentMillis() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }

    public static String getDateinyyyyMMddFormat() {
        // yyyy/MM/dd HH:mm:ss a
        Calendar cal = Calendar.getInstance();
        // formatDate uses the "yyyy/MM/dd HH:mm:ss a" pattern in the device's time zone.
        String dt = formatDate(cal.getTimeInMillis());

        return dt;
    }

    public static String formatDateSlashFormatted(Date date) {
        SimpleDateFormat iso8601Format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aaa");
        return (iso8601Format.format(date));
    }

    public static String getCurrentDate() {
        // yyyy/MM/dd HH:mm:ss a
        Calendar cal = Calendar.getInstance();
        long currentTime = cal.getTimeInMillis();
        return formatDate(currentTime);
    }

    public static String getUTCTime() {
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // Formats the current instant in GMT rather than the device's zone.
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormatGmt.format(new Date());
    }

    public static String getUTCTime2() {
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss a");
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormatGmt.format(new Date());
    }

    public static boolean containSpecialCharacters(String data) {
        boolean contains = false;

        int len = data.length();
        int i = 0;
        char ch;
        while (i < len) {
            ch = data.charAt(i);
            // Only ASCII letters, digits, space and underscore pass. "ab_1" returns false and
            // "a-b" returns true. An empty string returns false, and null throws
            // NullPointerException.
            if ((Character.isDigit(ch) || ch == ' ' || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
                    || ch == '_')) {
                i++;
            } else {
                contains = true;
                break;
            }
        }

        return contains;
    }

    public static String getLossSearchXml(String lossId) {
        return (lossId + ",");
    }


    public static String getUserSearchXml(String user, String email, String phone, String userName, String fran) {
        String s = "%3CUSER_NM%3E" + user + "%3C/USER_NM%3E";
        String s1 = "%3CNAME%3E" + email + "%3C/NAME%3E";
        String s2 = "%3CPHONE%3E" + phone + "%3C/PHONE%3E";
        String s3 = "%3CEMAIL%3E" + userName + "%3C/EMAIL%3E";
        String s4 = "%3CFRANIDS%3E" + fran + "%3C/FRANIDS%3E";
        return "%3CDOCUMENTELEMENT%3E%3CSEARCHUSERS%3E"
                + s + s1 + s2 + s3 + s4 + "%3C/SEARCHUSERS%3E%3C/DOCUMENTELEMENT%3E";
    }


    public static String getLossSearchXml(String claimNum,
                                          String lossName, String ownerName, String fran) {
        StringBuilder sb = new StringBuilder();
        // Spaces in the claim number and loss name become %20. The owner name is fully URL-encoded
        // instead.
        String s = claimNum.trim().replaceAll(" ", "%20");
        sb.append("%3CBODY%3E");
        sb.append("%3CCLAIM%3E" + s + "%3C/CLAIM%3E");
        sb.append("%3CLOSSNAME%3E" + lossName.trim().replaceAll(" ", "%20")
                + "%3C/LOSSNAME%3E");
        String s1 = ownerName.trim();
        try {
            // If encoding throws, the trimmed owner name is used as it is.
            s1 = URLEncoder.encode(s1, Constants.DEFAULT_ENCODING);
        } catch (Throwable e) {

        }

        sb.append("%3COWNERNAME%3E" + s1 + "%3C/OWNERNAME%3E");

        sb.append("%3CFranId%3E" + fran.trim() + "%3C/FranId%3E");
        sb.append("%3C/BODY%3E");
        return sb.toString();
    }

    /**
     * Builds the same kind of header as getUrlHeader, with elements in a different order. It also
     * adds empty LG and MS elements, and carries guId in LossName and refType in TYPE.
     */
    public static String getUrlHeaderForEqUnderLoss(Activity act, String uid, String pass, String srvName,
                                                    String franId, String priActCd, String licKey, String guId,
                                                    String refType) {
        StringBuilder sb = new StringBuilder();
        sb.append("%3CSERVICEHEADER%3E");
        sb.append("%3CSN%3E" + srvName + "%3C/SN%3E");
        if (!isEmpty(SupervisorInfo.supervisor_name)) {
            sb.append("%3CUN%3E" + encodeXmlValue(SupervisorInfo.supervisor_name) + "%3C/UN%3E");
        } else {
            sb.append("%3CUN%3E" + encodeXmlValue(uid.trim()) + "%3C/UN%3E");
        }
        sb.append("%3CPWD%3E" + encodeXmlValue(pass.trim()) + "%3C/PWD%3E");

        if (franId.trim().length() > 0) {
            sb.append("%3CFranId%3E" + franId + "%3C/FranId%3E");
        } else {
            sb.append("%3CFranId%3E%3C/FranId%3E");
        }

        sb.append("%3CPAC%3E" + priActCd + "%3C/PAC%3E");
        sb.append("%3CVN%3Ev1.3.3%3C/VN%3E");
        sb.append("%3CSRC%3EAndroid%3C/SRC%3E");
        sb.append("%3CDI%3E" + getImei(act) + "%3C/DI%3E");
        sb.append("%3CDBV%3E1%3C/DBV%3E");
        sb.append("%3CLN%3E" + licKey + "%3C/LN%3E");
        sb.append("%3CLG%3E%3C/LG%3E");
        sb.append("%3CMS%3E%3C/MS%3E");

        sb.append("%3CLossName%3E" + guId + "%3C/LossName%3E");
        sb.append("%3CTYPE%3E" + refType + "%3C/TYPE%3E");

        if ("MACROSBYCODE".equalsIgnoreCase(srvName)) {
            sb.append("%3CVENDOR_CODE%3ESYSTEMCODE%3C/VENDOR_CODE%3E");
        }

        sb.append("%3C/SERVICEHEADER%3E");
        return sb.toString();
    }

    public static String formatDate(long millitimes) {
        SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a");

        Date date = new Date(millitimes);
        return (iso8601Format.format(date));
    }

    /**
     * Parses strictly, because lenient parsing is off, so out-of-range fields fail. On a parse
     * failure the trace is printed and the current time is returned instead.
     */
    public static Date getCurrentDateInDateFormat(String date) {
        Date dateObj = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setLenient(false);

        try {
            dateObj = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateObj;
    }
}
