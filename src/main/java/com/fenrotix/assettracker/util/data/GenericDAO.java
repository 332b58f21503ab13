/*
 * Reads and writes the app's local SQLite tables for equipment, content holders, losses,
 * reconciliations and configuration through static helpers. Each helper fetches the shared
 * DBHelper from DBInitializer.getDbHelper() at call time. Many queries limit rows to the
 * supervisor's account code and franchise list, read from SupervisorInfo's static fields, so those
 * must be filled before such calls. Rows are soft-deleted by setting ACTIVE to '0', and most
 * readers keep rows whose ACTIVE is null, '1' or any case of 'TRUE'. Failures are caught inside
 * each method and become a null, empty or default result instead of an exception, and each cursor
 * opened is closed in a finally block.
 */
package com.fenrotix.assettracker.util.data;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.fenrotix.assettracker.beans.AtContentHolder;
import com.fenrotix.assettracker.beans.AtContentHolderDetails;
import com.fenrotix.assettracker.beans.EntityProperties;
import com.fenrotix.assettracker.beans.EquipmentMaster;
import com.fenrotix.assettracker.beans.Loss;
import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.beans.UploadDataTable;
import com.fenrotix.assettracker.beans.Users;
import com.fenrotix.assettracker.ui.model.BasicItem;
import com.fenrotix.assettracker.util.Constants;
import com.fenrotix.assettracker.util.string.StringUtil;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Stateless holder of static query and update methods; the state they share lives in DBInitializer
 * and SupervisorInfo.
 */
public class GenericDAO {

    /**
     * Probes for a column by selecting it from the table. Any Throwable from fetching the helper
     * or running the query counts as the column being absent. A query that runs counts as present,
     * even when the table has no rows.
     */
    public static boolean isColumnExists(String tableName, String columnName) {
        DBHelper d;
        boolean isExist = true;
        // Both names go into the SQL unquoted, so they must be plain identifiers.
        String sql = "select " + columnName + " from " + tableName;
        Cursor cursor = null;
        try {
            d = DBInitializer.getDbHelper();
            cursor = d.executeSQL(sql);

        } catch (Throwable t) {
            isExist = false;
        } finally {
            GenericDAO.closeCursor(cursor);
        }
        return isExist;
    }// method ends

    /**
     * Adds the column with type TEXT. If the ALTER fails, for example because SQLite already has a
     * column of that name, the error is printed and the method returns normally; isColumnExists
     * can be checked first.
     */
    public static void alterTable(String tableName, String newColumnName) {
        DBHelper dh = DBInitializer.getDbHelper();
        try {
            dh.executeDDL("ALTER TABLE " + tableName + " ADD "
                    + newColumnName + " TEXT");

        } catch (Throwable e) {

            e.printStackTrace();
        }

    }

    /**
     * True when SUPERVISORINFO holds at least one row; the selected columns are never read, and
     * any error yields false.
     */
    public static boolean isUserInfoAvailable() {
        Cursor c = null;
        String sql = "SELECT SUPERVISOR_NAME , SUPERVISOR_PASSWORD,SUPERVISOR_PRI_ACCT_CD FROM SUPERVISORINFO";
        try {
            c = GenericDAO.getCursor(sql);
            if (c.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            closeCursor(c);
        }
        return false;

    }

    /**
     * Returns null instead of throwing when the query fails. Each caller here then hits that null
     * inside its own try block and falls back to its default result.
     */
    public static Cursor getCursor(String sql) {
        Cursor c = null;

        try {
            DBHelper dh = DBInitializer.getDbHelper();
            c = dh.executeSQL(sql);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return c;
    }

    /**
     * Lists the active detail rows filed under a parent barcode for the supervisor's account. It
     * returns null, not an empty list, when nothing matches or the query fails, unlike
     * getAtContentHolderDetailsInfo.
     */
    public static ArrayList<AtContentHolderDetails> getContentHolderDetails(String refBarCode) {
        AtContentHolderDetails conDet = null;
        Cursor c = null;
        ArrayList<AtContentHolderDetails> alConDet = null;

        DBHelper dh = DBInitializer.getDbHelper();
        String sql = "SELECT NAME , BARCODE , GUID_TX , FRANID FROM AT_CONTENT_HOLDER_DETAILS WHERE REF_BARCODE="
                + quote(refBarCode) + " AND PRI_ACCT_CD =" + quote(SupervisorInfo.supervisor_pri_acct_cd) + " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        try {
            c = dh.executeSQL(sql);
            // The list is created only when rows exist, which is what makes an empty result null.
            if (c.getCount() > 0) {
                alConDet = new ArrayList<AtContentHolderDetails>();
                while (c.moveToNext()) {
                    conDet = new AtContentHolderDetails();
                    conDet._name = c.getString(0);
                    conDet._barcode = c.getString(1);
                    conDet._guid = c.getString(2);
                    conDet.setFranId(c.getString(3));
                    alConDet.add(conDet);
                }

            }

        } catch (Throwable throwable) {
        } finally {
            closeCursor(c);
        }

        return alConDet;
    }

    /**
     * Looks up one active equipment row by barcode within the supervisor's account and franchise
     * list; only the first matching row is used.
     */
    public static EquipmentMaster getEquipment(String barCode) {
        EquipmentMaster equipment = null;
        Cursor c = null;
        String sql = "SELECT LGR_NM , BARCODE , GUID_TX,ENTITY_PARENT_CODE FROM EQUIPMENTMASTER WHERE PRI_ACCT_CD ="
                + quote(SupervisorInfo.supervisor_pri_acct_cd) + "  AND FRANID IN(" + GenericDAO.getFranList() + ") AND BARCODE=" + quote(barCode) + "  AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        try {
            c = GenericDAO.getCursor(sql);
            if (c.getCount() > 0 && c.moveToNext()) {
                equipment = new EquipmentMaster();
                equipment.setEquipName(c.getString(0));
                equipment.setBarcode(c.getString(1));
                equipment.setId(c.getString(2));
                // ENTITY_PARENT_CODE is read as the category code; createNewEquipment writes the
                // same value into both ENTITY_PARENT_CODE and ENTITY_CATEGORY_CODE.
                equipment.setEntityCatCode(c.getString(3));
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(c);
        }

        return equipment;
    }

    /**
     * Lists active equipment of one category and keeps only the first row for each LGR_NM name.
     * Rows named A, B, A give two entries: A, with the first row's barcode and id, then B.
     */
    public static ArrayList<EquipmentMaster> getEquipmentList(String enCatCode) {
        ArrayList<EquipmentMaster> equipment = null;
        Cursor c = null;
        String sql = "SELECT LGR_NM , BARCODE , GUID_TX FROM EQUIPMENTMASTER WHERE PRI_ACCT_CD ="
                + quote(SupervisorInfo.supervisor_pri_acct_cd) + "  AND FRANID IN(" + GenericDAO.getFranList() + ")AND " +
                "ENTITY_CATEGORY_CODE=" + quote(enCatCode) + " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";

        try {
            c = GenericDAO.getCursor(sql);
            if (c.getCount() > 0) {
                EquipmentMaster master = null;
                equipment = new ArrayList<EquipmentMaster>();
                // Every name read is appended here, repeats included; contains only needs to find
                // it once.
                ArrayList<String> lgrName = new ArrayList<String>();
                while (c.moveToNext()) {
                    master = new EquipmentMaster();
                    master.setEquipName(c.getString(0));
                    master.setBarcode(c.getString(1));
                    master.setId(c.getString(2));
                    if (!lgrName.contains(c.getString(0))) {
                        equipment.add(master);
                    }
                    lgrName.add(c.getString(0));
                }

            }
        } catch (Throwable e) {
        } finally {
            closeCursor(c);
        }

        return equipment;
    }

    /**
     * Lists active content holders of one category in the supervisor's account, with no franchise
     * filter; returns null when none match or the query fails.
     */
    public static ArrayList<AtContentHolder> getTruckList(String enCatCode) {
        ArrayList<AtContentHolder> alTrucks = null;
        Cursor c = null;
        String sql = "SELECT NAME , BARCODE , GUID_TX FROM AT_CONTENT_HOLDER WHERE PRI_ACCT_CD =" +
                quote(SupervisorInfo.supervisor_pri_acct_cd) + " AND ENTITY_CATEGORY_CODE=" + quote(enCatCode) + " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        try {
            c = GenericDAO.getCursor(sql);
            if (c.getCount() > 0) {
                AtContentHolder truck = null;

                alTrucks = new ArrayList<AtContentHolder>();
                while (c.moveToNext()) {
                    truck = new AtContentHolder();

                    truck.setTruckName(c.getString(0));
                    truck.setTruckBarcode(c.getString(1));
                    truck.setGuidTx(c.getString(2));

                    alTrucks.add(truck);
                }

            }
        } catch (Throwable e) {
        } finally {
            closeCursor(c);
        }

        return alTrucks;
    }

    /**
     * The active content holder of the supervisor's account with this barcode, or null.
     */
    public static AtContentHolder getEntityInfo(String barCode) {
        AtContentHolder holder = null;
        Cursor c = null;
        String sql = "SELECT GUID_TX, NAME, BARCODE, ENTITY_CATEGORY_CODE FROM AT_CONTENT_HOLDER WHERE BARCODE=? AND PRI_ACCT_CD=?" +
                " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        try {
            // Values are bound as query arguments rather than quoted into the text. A null account
            // code becomes the text "null" through String.valueOf. A null barcode makes Android's
            // argument binding throw, and the catch turns that into a null result.
            c = DBInitializer.getDbHelper().db.rawQuery(sql, new String[]{barCode, String.valueOf(SupervisorInfo.supervisor_pri_acct_cd)});
            if (c.moveToNext()) {
                holder = new AtContentHolder();
                holder.setGuidTx(c.getString(0));
                holder.setTruckName(c.getString(1));
                holder.setTruckBarcode(c.getString(2));
                holder.setEntityCode(c.getString(3));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return holder;
    }

    /**
     * The stored default location's barcode, or "" when none is set.
     */
    public static String getDefaultLocationBarcode() {
        Cursor c = null;
        try {
            // Only the first DEFAULT_LOCATION row is read, and StringUtil.toString decides what a
            // null column becomes; "" comes back when there is no row or the query throws.
            c = DBInitializer.getDbHelper().executeSQL("SELECT TARGET_LOCATION FROM DEFAULT_LOCATION");
            if (c.moveToNext()) {
                return StringUtil.toString(c.getString(0));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return "";
    }

    /**
     * The active users downloaded into AT_USEREQUIPMENT, or null when there are none.
     */
    public static ArrayList<Users> getUserList() {
        ArrayList<Users> alUsers = null;
        Cursor c = null;
        String sql = "SELECT NAME, FRANID, GUID_TX FROM AT_USEREQUIPMENT WHERE ENTITY_CATEGORY_CODE=?" +
                " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        try {
            c = DBInitializer.getDbHelper().db.rawQuery(sql, new String[]{Constants.AtReferenceType.USER_CAT_CODE});
            while (c.moveToNext()) {
                // The list is created on the first row, so it stays null when no active user rows
                // exist or the query fails.
                if (alUsers == null) alUsers = new ArrayList<Users>();
                Users user = new Users();
                user.setUserFName(c.getString(0));
                user.setFranId(c.getString(1));
                user.setUserGuId(c.getString(2));
                alUsers.add(user);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return alUsers;
    }

    /**
     * Accepts null so finally blocks can call it even when no cursor was ever produced.
     */
    public static void closeCursor(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    /**
     * DatabaseUtils.sqlEscapeString wraps the value in single quotes and doubles any quote inside,
     * so O'Neil becomes 'O''Neil'. String.valueOf turns a null argument into the text null, so
     * null reaches SQL as the literal 'null', not NULL.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Copies the first URL-type configuration value into the static Constants.SERIVCE_URL; with no
     * such row or on error the field keeps its current value.
     */
    public static void restoreUrlValue() {

        String sql = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE TYPE='URL'";
        Cursor c = null;
        try {

            DBHelper dh = DBInitializer.getDbHelper();
            c = dh.executeSQL(sql);

            if (c.moveToNext()) {
                Constants.SERIVCE_URL = c.getString(0);
            }

        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Finds an active loss by name and fills only its GUID; null when none match.
     */
    public static Loss getLossByLossName(String lossNm) {
        Loss loss = null;
        String sql = "SELECT GUID_TX FROM LOSS WHERE LOSS_NM =" + quote(lossNm) + " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";

        Cursor c = null;
        try {
            c = GenericDAO.getCursor(sql);

            if (c.moveToNext()) {
                loss = new Loss();
                loss._guid_tx = c.getString(0);
            }

        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }

        return loss;

    }

    /**
     * Matches equipment by barcode and category within the supervisor's single franchise, not the
     * franchise list that getEquipment uses; only the id and category code are filled.
     */
    public static EquipmentMaster getContainerByBarCode(String barCode, String catCode) {
        EquipmentMaster eqpm = null;
        String sql = "SELECT GUID_TX,ENTITY_CATEGORY_CODE FROM EQUIPMENTMASTER WHERE " +
                "BARCODE=" + quote(barCode) + " AND ENTITY_CATEGORY_CODE=" + quote(catCode) + " AND FRANID=" + quote(SupervisorInfo.supervisor_franchise) + " " +
                "AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') AND PRI_ACCT_CD=" + quote(SupervisorInfo.supervisor_pri_acct_cd);
        Cursor c = null;
        try {
            c = GenericDAO.getCursor(sql);
            if (c.moveToNext()) {
                eqpm = new EquipmentMaster();
                eqpm.setId(c.getString(0));
                eqpm.setEntityCatCode(c.getString(1));
            }

        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }

        return eqpm;
    }

    /**
     * Same lookup in AT_CONTENT_HOLDER, with no franchise filter at all.
     */
    public static AtContentHolder getEquipmentMasterByBarCode(String barCode, String catCode) {
        AtContentHolder eqpm = null;
        String sql = "SELECT GUID_TX,ENTITY_CATEGORY_CODE FROM AT_CONTENT_HOLDER WHERE BARCODE=" + quote(barCode) +
                " AND ENTITY_CATEGORY_CODE=" + quote(catCode) + " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') AND PRI_ACCT_CD=" + quote(SupervisorInfo.supervisor_pri_acct_cd);
        Cursor c = null;
        try {
            c = GenericDAO.getCursor(sql);
            if (c.moveToNext()) {
                eqpm = new AtContentHolder();
                eqpm.setGuidTx(c.getString(0));
                eqpm.setEntityCode(c.getString(1));
            }

        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }

        return eqpm;

    }

    /**
     * Without a category, the first active row with this barcode in the account is returned,
     * whatever its category.
     */
    public static AtContentHolder getEquipmentMasterByBarCode(String barCode) {
        AtContentHolder eqpm = null;
        String sql = "SELECT GUID_TX,ENTITY_CATEGORY_CODE FROM AT_CONTENT_HOLDER WHERE BARCODE=" + quote(barCode) +
                " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') AND PRI_ACCT_CD=" + quote(SupervisorInfo.supervisor_pri_acct_cd);
        Cursor c = null;
        try {
            c = GenericDAO.getCursor(sql);
            if (c.moveToNext()) {
                eqpm = new AtContentHolder();
                eqpm.setGuidTx(c.getString(0));
                eqpm.setEntityCode(c.getString(1));
            }

        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }

        return eqpm;

    }

    /**
     * Inserts an active equipment row in which the barcode doubles as the LGR_NM name and the
     * category code fills both category columns. The given guid is returned whether or not the
     * insert succeeded, since insert errors are only printed.
     */
    public static String createNewEquipment(String guid, String barCode, String categoryCode, String entityCategoryName) {

        ContentValues hm = new ContentValues();
        hm.put("GUID_TX", guid);
        hm.put("ENTITY_CATEGORY_CODE", categoryCode);
        hm.put("PRI_ACCT_CD", SupervisorInfo.supervisor_pri_acct_cd);
        hm.put("FRANID", SupervisorInfo.supervisor_franchise);
        hm.put("LGR_NM", barCode);
        hm.put("BARCODE", barCode);
        hm.put("NOTE", "");
        hm.put("ACTIVE", "1");
        hm.put("ENTITY_CATEGORY_NAME", entityCategoryName);
        hm.put("ENTITY_PARENT_CODE", categoryCode);

        DBHelper dbHelper = DBInitializer.getDbHelper();
        try {
            dbHelper.insertRow("EQUIPMENTMASTER", hm);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return guid;
    }

    /**
     * Writes a fresh content holder row for the barcode, stamped with StringUtil.getUTCTime() and
     * the supervisor's account, franchise and user id, and returns the given guid.
     */
    public static String createNewEntryInCHolder(String guid, String barCode, String categoryCode) {

        ContentValues hm = new ContentValues();
        hm.put("GUID_TX", guid);
        hm.put("PARENT_GUID_TX", " ");
        hm.put("ACTIVE", "1");
        hm.put("SERVER_STATUS", "False");
        hm.put("PRI_ACCT_CD", SupervisorInfo.supervisor_pri_acct_cd);
        hm.put("FRANID", SupervisorInfo.supervisor_franchise);
        hm.put("USER_ID_NB", SupervisorInfo.supervisor_id);
        hm.put("BARCODE", barCode);
        hm.put("STATUS", " ");
        hm.put("TIMESTAMP", StringUtil.getUTCTime());
        hm.put("ENTITY_CATEGORY_CODE", categoryCode);

        DBHelper dh = DBInitializer.getDbHelper();
        try {
            // The delete matches on barcode alone, across every account and franchise, and runs
            // before the insert. If the insert then throws, the old row is already gone and the
            // guid is still returned.
            dh.executeDDL("DELETE FROM AT_CONTENT_HOLDER where BARCODE=" + quote(barCode));
            dh.insertRow("AT_CONTENT_HOLDER", hm);
        } catch (Throwable t) {
            t.printStackTrace();

        }
        return guid;
    }

    /**
     * Maps a category name to its code within the supervisor's franchise and account; returns ""
     * when nothing matches or on error.
     */
    public static String getEquipmentCode(String equipNm) {
        String code = "";
        DBHelper dh = DBInitializer.getDbHelper();
        Cursor c = null;
        String sql = "SELECT CODE FROM AT_CATEGORIES WHERE NAME=" + quote(equipNm) + " AND FRANID=" + quote(SupervisorInfo.supervisor_franchise) + " AND PRI_ACCT_CD=" + quote(SupervisorInfo.supervisor_pri_acct_cd) + " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        try {
            c = dh.executeSQL(sql);
            if (c.moveToNext()) {
                code = c.getString(0);
            }

        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return code;
    }

    /**
     * Picks the parent link. With no parent GUID, rows match the parent's barcode in REF_BARCODE;
     * with one, rows match on either PARENT_GUID_TX or REF_GUID_TX. Both forms add the row's own
     * barcode and an active test written as three alternatives, which keeps the same rows as the
     * IFNULL form used elsewhere.
     */
    public static ArrayList<AtContentHolderDetails> getAsset(String parentBarcode, String selfBarCode, String parentGuid) {
        String where = "";

        if (StringUtil.isEmpty(parentGuid)) {
            where = "REF_BARCODE=" + quote(parentBarcode) + " AND BARCODE=" + quote(selfBarCode) + " AND (ACTIVE='1' OR ACTIVE IS NULL OR UPPER(ACTIVE)='TRUE')";
        } else {
            where = "(PARENT_GUID_TX=" + quote(parentGuid) + " OR REF_GUID_TX=" + quote(parentGuid) + ")AND BARCODE=" + quote(selfBarCode) + " AND (ACTIVE='1' OR ACTIVE IS NULL OR UPPER(ACTIVE)='TRUE')";
        }
        ArrayList<AtContentHolderDetails> atConDetails = getAtContentHolderDetailsInfo(where);
        return atConDetails;
    }

    /**
     * Same parent choice as the three-argument overload, but returns every active child instead of
     * one barcode.
     */
    public static ArrayList<AtContentHolderDetails> getAsset(String parentBarcode, String parentGuid) {
        String where = "";

        if (StringUtil.isEmpty(parentGuid)) {
            where = "REF_BARCODE=" + quote(parentBarcode) + " AND (ACTIVE='1' OR ACTIVE IS NULL OR UPPER(ACTIVE)='TRUE')";
        } else {
            where = "(PARENT_GUID_TX=" + quote(parentGuid) + " OR REF_GUID_TX=" + quote(parentGuid) + ") AND (ACTIVE='1' OR ACTIVE IS NULL OR UPPER(ACTIVE)='TRUE')";
        }
        ArrayList<AtContentHolderDetails> atConDetails = getAtContentHolderDetailsInfo(where);
        return atConDetails;
    }

    /**
     * Runs a caller-built WHERE clause against AT_CONTENT_HOLDER_DETAILS. It returns an empty
     * list, never null, when nothing matches or the query fails.
     */
    public static ArrayList<AtContentHolderDetails> getAtContentHolderDetailsInfo(String where) {

        ArrayList<AtContentHolderDetails> al = new ArrayList<AtContentHolderDetails>();
        AtContentHolderDetails atConDetails = null;
        DBHelper dh = DBInitializer.getDbHelper();
        Cursor c = null;

        String[] fld = {
                "GUID_TX",
                "PARENT_GUID_TX",
                "BARCODE",
                "ISRECONCILED"};

        try {
            c = dh.getSelectiveRows("AT_CONTENT_HOLDER_DETAILS", fld, where, null, null, "BARCODE");
            while (c.moveToNext()) {
                atConDetails = new AtContentHolderDetails();

                atConDetails._guid = c.getString(0);
                atConDetails._parentGuid = c.getString(1);
                atConDetails._barcode = c.getString(2);
                atConDetails._isReconciled = c.getString(3);
                // Every row read here is tagged with status "M", whatever its stored values.
                atConDetails.setStatus("M");

                al.add(atConDetails);
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(c);
        }
        return al;
    }

    /**
     * Both branches build the same GUID_TX filter, so the table name does not change the result. A
     * null GUID becomes 'null' through quote.
     */
    public static String constructWhereCondition(String _tabName, BasicItem item) {
        String where = "";

        if (("LOSS").equalsIgnoreCase(_tabName)) {

            where = "GUID_TX=" + quote(item.getGuIdTx());
        } else {
            where = "GUID_TX=" + quote(item.getGuIdTx());

        }

        return where;
    }

    /**
     * Removes a reconciliation and its detail rows, and does nothing for an id that
     * StringUtil.isEmpty treats as empty.
     */
    public static void deleteReconciliation(String id) {
        String sql;
        try {

            DBHelper dh = DBInitializer.getDbHelper();

            if (!StringUtil.isEmpty(id)) {

                // Details go first. Each DELETE runs on its own, so if the second throws, the
                // parent row stays with its details already removed, and the error is swallowed
                // without output.
                sql = "DELETE FROM RECONCILIATION_DETAILS WHERE PARENTID=" + quote(id);

                dh.executeDDL(sql);
                sql = "DELETE FROM RECONCILIATION WHERE ID=" + quote(id);
                dh.executeDDL(sql);

            }

        } catch (Throwable t) {

        }

    }

    /**
     * Soft-deletes by setting ACTIVE to '0' on the item's own table, which drops the row out of
     * every reader here that tests ACTIVE.
     */
    public static void deleteInfo(BasicItem bItem) {
        String sql;
        try {

            sql = "UPDATE " + bItem.getTableName() + " SET ACTIVE ='0' WHERE " +
                    "" + constructWhereCondition(bItem.getTableName(), bItem);

            DBHelper dh = DBInitializer.getDbHelper();
            dh.executeDDL(sql);
            System.out.println("delete successfully");
            Log.i("DELETE", "delete successfully");

        } catch (Throwable t) {

            t.printStackTrace();

        }

    }

    /**
     * Column positions must match the fld array in getLossList one for one: index 18 is GUID_TX
     * and 29 is SETTING. A new column has to be appended at the same position in both places.
     */
    private static void setLossValues(Cursor c, Loss loss) {
        loss._loss_id_nb = c.getString(0);
        loss._loss_cause = c.getString(1);
        loss._loss_dt = c.getString(2);
        loss._loss_claim_nb = c.getString(3);
        loss._franid = c.getString(4);
        loss._pri_acct_cd = c.getString(5);
        loss._loss_nm = c.getString(6);
        loss._contact_nm = c.getString(7);
        loss._contact_email_tx = c.getString(8);
        loss._address_tx = c.getString(9);
        loss._address_city = c.getString(10);
        loss._address_state_nm = c.getString(11);
        loss._address_zip_cd = c.getString(12);
        loss._address_country_nm = c.getString(13);
        loss._address_type = c.getString(14);
        loss._phone_nb = c.getString(15);
        loss._phone_ext = c.getString(16);
        loss._phone_type = c.getString(17);
        loss._guid_tx = c.getString(18);
        loss._locations = c.getString(19);
        loss._user_id_nb = c.getString(20);
        loss._loss_stat_cd = c.getString(21);
        loss._active = c.getString(22);
        loss._deviceStatus = c.getString(23);
        loss._lossChanged = c.getString(24);
        loss._lossAppointDt = c.getString(25);
        loss._lossInsuranceNm = c.getString(26);
        loss._claimType = c.getString(27);
        loss._assignType = c.getString(28);
        loss._setting = c.getString(29);
    }

    /**
     * Reads every Loss column for a caller-supplied WHERE clause; returns an empty list on no
     * match or on error.
     */
    public static ArrayList<Loss> getLossList(String where) {

        ArrayList<Loss> al = new ArrayList<Loss>();
        Loss temploss = null;
        DBHelper dh = DBInitializer.getDbHelper();
        Cursor c = null;
        String[] fld = {
                "LOSS_ID_NB", "LOSS_CAUSE", "LOSS_DT", "LOSS_CLAIM_NB",
                "FRANID", "PRI_ACCT_CD", "LOSS_NM",
                "CONTACT_NM", "CONTACT_EMAIL_TX",
                "ADDRESS_TX", "ADDRESS_CITY",
                "ADDRESS_STATE_NM", "ADDRESS_ZIP_CD",
                "ADDRESS_COUNTRY_NM", "ADDRESS_TYPE",
                "PHONE_NB", "PHONE_EXT", "PHONE_TYPE",
                "GUID_TX", "LOCATIONS", "USER_ID_NB",
                "LOSS_STAT_CD", "ACTIVE", "DEVICE_STATUS" , "IS_CHANGED", "APPOINTMENT_DT","INSURANCE_NM","CLAIMTYPE","ASSIGNMENTTYPE","SETTING"};

        try {
            c = dh.getSelectiveRows("LOSS", fld, where, null, null, null);
            while (c.moveToNext()) {
                temploss = new Loss();
                setLossValues(c, temploss);
                al.add(temploss);

            }

        } catch (Throwable t) {

            t.printStackTrace();
        } finally {

            closeCursor(c);

        }
        return al;
    }

    /**
     * An unmatched id leaves getLossList empty, so get(0) throws IndexOutOfBoundsException, which
     * is caught and gives null. With repeated GUIDs, the first row returned wins.
     */
    public static Loss getLoss(String lossId) {

        String s = "GUID_TX=" + quote(lossId) + " AND (IFNULL(ACTIVE,'1') ='1' OR UPPER(ACTIVE)='TRUE')";
        Loss loss = null;
        try {
            loss = getLossList(s).get(0);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return loss;
    }

    /**
     * Builds the body of an IN (...) list of quoted franchise ids, so list "F1,F2" gives
     * 'F1','F2'. An empty list, or one with no comma, is replaced by the single quoted
     * supervisor_franchise, so a one-entry list is never used itself.
     */
    private static String getFranList() {
        StringTokenizer st = null;
        String fran = SupervisorInfo.supervisor_franchise;
        String frnList = SupervisorInfo.supervisor_fran_list;

        if (StringUtil.isEmpty(frnList)) frnList = quote(fran);
        else if (!frnList.contains(",")) frnList = quote(fran);

        else {

            // StringTokenizer skips empty pieces, so "F1,,F2" also yields just two ids.
            st = new StringTokenizer(frnList, ",");
            StringBuilder sb = new StringBuilder();
            while (st.hasMoreElements()) {

                sb.append(quote(st.nextToken()) + ",");
            }

            frnList = sb.toString();
            // Drops the trailing comma that the loop appends after the last id.
            frnList = frnList.substring(0, frnList.length() - 1);
        }
        return frnList;
    }

    /**
     * Unlike the other ACTIVE tests in this class, this one accepts only null or '1', so rows
     * marked 'TRUE' are left out.
     */
    public static ArrayList<Loss> getLossListForMyLoss() {
        String pac = SupervisorInfo.supervisor_pri_acct_cd;

        return getLossList("FRANID IN(" + getFranList() + ")  AND PRI_ACCT_CD=" + quote(pac) +
                " AND IFNULL(ACTIVE , '1') = '1'");
    }

    /**
     * Executes the statement text exactly as given, with no quoting; errors are printed and
     * dropped.
     */
    public static void insertorupdateSqlQuery(String sql) {

        try {
            DBHelper dh = DBInitializer.getDbHelper();

            dh.executeDDL(sql);

        } catch (Throwable t) {

            t.printStackTrace();
        }
    }

    /**
     * Runs updateSql through executeDDL; errors are printed and not rethrown.
     */
    public static void updateSqlQuery(Activity parent, String updateSql) {
        try {
            DBHelper dh = DBInitializer.getDbHelper();
            dh.executeDDL(updateSql);


        } catch (Throwable t) {
            t.printStackTrace();

        }

    }

    /**
     * Behaves the same as updateSqlQuery: one executeDDL call, with errors printed and dropped.
     */
    public static void updateSqlQueryWithoutmsg(Activity parent, String updateSql) {
        try {
            DBHelper dh = DBInitializer.getDbHelper();
            dh.executeDDL(updateSql);

        } catch (Throwable t) {

            t.printStackTrace();

        }
    }

    /**
     * Returns the stored server timestamp for the id. With no row or on error it falls back to
     * StringUtil.getDateinyyyyMMddFormat(), so a caller cannot tell a stored value from the
     * fallback.
     */
    public static String getServerTime(String id) {

        // The tab inside the literal is only whitespace to SQLite and does not change the query.
        String sql = "SELECT SERVER_TS FROM SERVERTIME \t" +
                "WHERE ID =" + quote(id);
        DBHelper dh = DBInitializer.getDbHelper();

        Cursor c = null;
        try {
            c = dh.executeSQL(sql);
            if (c.moveToNext()) {
                return c.getString(0);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {

            closeCursor(c);

        }

        return StringUtil.getDateinyyyyMMddFormat();
    }

    /**
     * Unlike restoreUrlValue, this reads the first CONFIG_VALUE of any TYPE, and returns "" when
     * the table is empty or the query fails.
     */
    public static String getServiceUrl() {
        String sql = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS";

        DBHelper dh = DBInitializer.getDbHelper();

        Cursor c = null;
        try {
            c = dh.executeSQL(sql);
            if (c.moveToNext()) {
                return c.getString(0);
            }

        } catch (Throwable t) {
            t.printStackTrace();

        } finally {

            closeCursor(c);

        }
        return "";

    }

    /**
     * Runs the caller's full statement text; unlike deleteInfo(BasicItem), this can remove rows
     * outright rather than marking them inactive.
     */
    public static void deleteInfo(String sql) {

        try {

            DBHelper dh = DBInitializer.getDbHelper();
            dh.executeDDL(sql);
            System.out.println("delete successfully");

        } catch (Throwable t) {

            t.printStackTrace();

        }

    }

    /**
     * The caller's query must select the name in column 0 and the barcode in column 1. Only the
     * first row is read, and the result is an EquipmentMaster typed as EntityProperties; it is
     * null when there is no row.
     */
    public static EntityProperties getEquipmentDetail(String sql) {
        DBHelper dh;
        Cursor c = null;
        EquipmentMaster holder = null;
        try {
            dh = DBInitializer.getDbHelper();
            c = dh.executeSQL(sql);
            if (c.moveToNext()) {
                holder = new EquipmentMaster();
                holder.setBarcode(c.getString(1));
                holder.setEquipName(c.getString(0));

            }

        } catch (Throwable t) {

            t.printStackTrace();
        } finally {
            closeCursor(c);
        }


        return holder;

    }

    /**
     * Same column contract as getEquipmentDetail, but the first row becomes an AtContentHolder.
     */
    public static EntityProperties getContentHolderDetail(String sql) {
        DBHelper dh;
        Cursor c = null;
        AtContentHolder holder = null;
        try {
            dh = DBInitializer.getDbHelper();
            c = dh.executeSQL(sql);
            if (c.moveToNext()) {
                holder = new AtContentHolder();
                holder.setTruckBarcode(c.getString(1));
                holder.setTruckName(c.getString(0));

            }

        } catch (Throwable t) {

            t.printStackTrace();
        } finally {
            closeCursor(c);
        }


        return holder;

    }

    /**
     * exists starts true, so an error while counting reports the data as present. A count of zero,
     * or no result row, reports false, and three active rows in the franchise list report true.
     */
    public static boolean isEuipmentMasterDataExist() {
        boolean exists = true;

        String sql = "SELECT COUNT(*) FROM EQUIPMENTMASTER WHERE FRANID IN(" + getFranList() + ") AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')  AND PRI_ACCT_CD=" + quote(SupervisorInfo.supervisor_pri_acct_cd);
        Cursor c = null;
        try {
            DBHelper d = DBInitializer.getDbHelper();
            c = d.executeSQL(sql);
            if (c.moveToNext()) {
                if (c.getInt(0) > 0) {
                    exists = true;
                } else {
                    exists = false;
                }
            } else {
                exists = false;
            }
        } catch (Throwable t) {

        } finally {
            closeCursor(c);
        }
        return exists;
    }

    /**
     * Checks for a row carrying both this GUID and this barcode, with no account or ACTIVE filter;
     * only the id is filled.
     */
    public static EquipmentMaster getEqpMaster(String barCode, String guidtx) {
        EquipmentMaster eq = null;
        Cursor c = null;
        try {
            DBHelper dh = DBInitializer.getDbHelper();
            String sql = "SELECT GUID_TX FROM EQUIPMENTMASTER WHERE GUID_TX=" + quote(guidtx) + " AND BARCODE=" + quote(barCode);
            c = dh.executeSQL(sql);
            if (c.moveToNext()) {
                eq = new EquipmentMaster();
                eq.setId(c.getString(0));
            }
        } catch (Throwable t) {
        } finally {
            closeCursor(c);
        }
        return eq;
    }

    /**
     * Joins a reconciliation to its details on PARENTID, skips details with STATUSCODE 'R', and
     * requires both rows to be active. PARENTTYPE, CREATION_DT, SERVER_TS and UPDATE_DT come from
     * the parent, so they repeat on every entry. Returns null when nothing matches or on error.
     */
    public static ArrayList<UploadDataTable> getUploadData(String recId) {
        ArrayList<UploadDataTable> alUpData = null;
        String sql = "select RCD.ID ,RCD.PARENTID,RCD.NAME,RCD.ACTIVE,RCD.BARCODE,RC.PARENTTYPE," +
                "RCD.STATUSCODE,RCD.REFBARCODE,RC.CREATION_DT,RC.SERVER_TS,RC.UPDATE_DT from RECONCILIATION " +
                "RC INNER JOIN RECONCILIATION_DETAILS RCD ON RC.ID = RCD.PARENTID " +
                "WHERE RC.ID =" + quote(recId) + " AND RCD.STATUSCODE !='R' " +
                "AND (IFNULL(RCD.ACTIVE,'1')='1' OR UPPER(RCD.ACTIVE)='TRUE') " +
                "AND (IFNULL(RC.ACTIVE,'1')='1' OR UPPER(RC.ACTIVE)='TRUE')";
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor c = null;
        try {
            c = dbHelper.executeSQL(sql);
            if (c.getCount() > 0) {
                alUpData = new ArrayList<UploadDataTable>();
                UploadDataTable data = null;
                while (c.moveToNext()) {
                    data = new UploadDataTable();
                    // Fields are filled by SELECT-list position, 0 through 10, so reordering the
                    // SELECT means reordering these reads too.
                    data.mId = c.getString(0);
                    data.mParentId = c.getString(1);
                    data.mName = c.getString(2);
                    data.mActive = c.getString(3);
                    data.mBarcode = c.getString(4);
                    data.mParentType = c.getString(5);
                    data.mStatusCode = c.getString(6);
                    data.mRefBarcode = c.getString(7);
                    data.mCreationDt = c.getString(8);
                    data.mServerTs = c.getString(9);
                    data.mUpdateDt = c.getString(10);
                    alUpData.add(data);
                }

            }


        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return alUpData;
    }

}
