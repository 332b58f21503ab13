/*
 * Imports server JSON into SQLite through two routes. parseEqpJson writes fixed EQUIPMENTMASTER
 * columns through one compiled statement. parseJsonData cuts the text to its outer brackets, then
 * maps each top-level key to a table and each object under it to an INSERT OR REPLACE row. Columns
 * missing from a table are added through GenericDAO first. doBulkInsert then runs the gathered
 * statements in one transaction on the DBHelper held in _dh, which the constructor takes from
 * DBInitializer.
 */
package com.fenrotix.assettracker.util.string;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.fenrotix.assettracker.util.data.DBHelper;
import com.fenrotix.assettracker.util.data.DBInitializer;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSonParsingUtil {
    /**
     * Shared by doBulkInsert, which fetches it again if it is null.
     */
    private DBHelper _dh;


    public JSonParsingUtil() {
        _dh = DBInitializer.getDbHelper();
        boolean isOpen = _dh.db.isOpen();
        Log.i("AA", "" + isOpen);
    }

    public void parseJsonData(Activity act, String response) throws Exception {
        formatJSonObjects(response);
    }

    private String formatJsonObj(String response) {
        // Keeps the text from the first '[' to the last ']' inclusive, so {"d":[{..}]} becomes
        // [{..}]. With no '[' the start is -1 and substring throws
        // StringIndexOutOfBoundsException.
        int startPos = response.indexOf("[");
        int lastPos = response.lastIndexOf("]");
        String res = response.substring(startPos, lastPos + 1);
        return res;
    }

    private void formatJSonObjects(String response) throws Exception {
        try {
            parseJsonDataInfoUsingGeneric(formatJsonObj(response));
        } catch (Exception e) {

            // The trace is printed and the same exception is rethrown unchanged to parseJsonData's
            // caller.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Reads the text between the first '(' and the first ')' as epoch milliseconds, so
     * "/Date(1000)/" parses 1000. The result is formatted in the device's default time zone. A
     * value with no parentheses, or with non-digits inside them, throws.
     * parseJsonDataInfoUsingGeneric catches that and keeps the raw value.
     */
    private String convertToDate(String jsonDate) {
        int start = jsonDate.indexOf("(");
        int end = jsonDate.indexOf(")");
        String temp = jsonDate.substring(start + 1, end);
        SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        long millis = Long.parseLong(temp);
        Date dt = new Date(millis);
        String temp1 = iso8601Format.format(dt);
        return temp1;
    }

    public void parseEqpJson(String response) {
        DBHelper dh = DBInitializer.getDbHelper();
        // The ten placeholders are bound in the column order listed here, positions 1 to 10.
        String insertSql = "INSERT OR REPLACE INTO EQUIPMENTMASTER(GUID_TX,ENTITY_CATEGORY_CODE,ENTITY_CATEGORY_NAME" +
                ",ENTITY_PARENT_CODE,PRI_ACCT_CD,FRANID,LGR_NM,BARCODE,NOTE,ACTIVE) VALUES(?,?,?,?,?,?,?,?,?,?)";
        SQLiteDatabase db = null;
        SQLiteStatement areaInsertStatement = null;
        try {
            String s = formatJsonObj(response);
            // Expects an array of objects, each holding an "EquipmentMaster" array of row objects.
            // A missing key makes getString or getJSONArray throw JSONException, which aborts the
            // whole import.
            JSONArray jSonArr = new JSONArray(s);
            db = dh.getWritableDatabase();
            // db is assigned before the transaction begins, so a failure here leaves db non-null
            // but not in a transaction; the inTransaction guard in finally covers that case.
            areaInsertStatement = db.compileStatement(insertSql);
            // Start the transaction and loop through the equipment rows
            db.beginTransaction();
            int len = jSonArr.length();
            for (int x = 0; x < len; x++) {
                JSONArray jSonArr2 = jSonArr.getJSONObject(x).getJSONArray("EquipmentMaster");
                int len2 = jSonArr2.length();
                for (int y = 0; y < len2; y++) {
                    // Clears the previous row's values before the new ones are bound.
                    areaInsertStatement.clearBindings();
                    JSONObject jsobObj2 = jSonArr2.getJSONObject(y);
                    areaInsertStatement.bindString(1, StringUtil.toString(jsobObj2.getString("GUID_TX")));
                    areaInsertStatement.bindString(2, StringUtil.toString(jsobObj2.getString("ENTITY_CATEGORY_CODE")));
                    areaInsertStatement.bindString(3, StringUtil.toString(jsobObj2.getString("ENTITY_CATEGORY_NAME")));
                    areaInsertStatement.bindString(4, StringUtil.toString(jsobObj2.getString("ENTITY_PARENT_CODE")));
                    areaInsertStatement.bindString(5, StringUtil.toString(jsobObj2.getString("PRI_ACCT_CD")));
                    areaInsertStatement.bindString(6, StringUtil.toString(jsobObj2.getString("FRANID")));
                    areaInsertStatement.bindString(7, StringUtil.toString(jsobObj2.getString("LGR_NM")));
                    areaInsertStatement.bindString(8, StringUtil.toString(jsobObj2.getString("BARCODE")));
                    areaInsertStatement.bindString(9, StringUtil.toString(jsobObj2.getString("NOTE")));
                    areaInsertStatement.bindString(10, StringUtil.toString(jsobObj2.getString("ACTIVE")));
                    areaInsertStatement.execute();
                }
            }
            // Reached only when every row executed. endTransaction in finally commits only after
            // this call, so any earlier failure rolls back all rows.
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
            // the import was rolled back; the caller reports the failure
            throw new RuntimeException(e);
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            if (areaInsertStatement != null) {
                areaInsertStatement.close();
            }
        }
    }


    private void parseJsonDataInfoUsingGeneric(String response) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Jackson reads each top-level element as a map. Each key names a table and each value
            // is a list of row maps, which the cast below relies on.
            List<Map<String, Object>> fwers = mapper.readValue(response.getBytes(),
                    new TypeReference<List<Map<String, Object>>>() {
                    });
            StringBuilder sbQuery;
            ArrayList<String> sqlQry = new ArrayList<String>();
            ArrayList<Object[]> sqlArgs = new ArrayList<Object[]>();
            for (Map<String, Object> map : fwers) {
                Iterator<Map.Entry<String, Object>> mapIterator = map.entrySet().iterator();
                System.out.println("Display the key/value of HashMap.");
                String keyValue;
                while (mapIterator.hasNext()) {

                    Map.Entry<String, Object> mapEntry = mapIterator.next();
                    keyValue = mapEntry.getKey();

                    // The cast is unchecked, so row values may still be numbers or booleans at
                    // runtime. StringUtil.toString turns each one into text before it is bound.
                    ArrayList<HashMap<String, String>> alMap = (ArrayList<HashMap<String, String>>) mapEntry.getValue();
                    for (HashMap<String, String> hMap : alMap) {
                        sbQuery = new StringBuilder();
                        sbQuery.append("INSERT OR REPLACE INTO " + quoteIdentifier(keyValue) + " (");
                        Iterator<String> iter = hMap.keySet().iterator();
                        StringBuilder sbValues = new StringBuilder();
                        ArrayList<Object> rowValues = new ArrayList<Object>();
                        while (iter.hasNext()) {
                            String colName = iter.next();
                            // The existence check uses the upper-cased column name, while
                            // alterTable receives the name as sent.
                            if (!GenericDAO.isColumnExists(keyValue, colName.toUpperCase())) {
                                GenericDAO.alterTable(keyValue, colName);
                            }
                            sbQuery.append(quoteIdentifier(colName));
                            sbQuery.append(",");
                            String val = StringUtil.toString(hMap.get(colName));
                            if (StringUtil.isEmpty(val)) {
                                val = StringUtil.toString(val);
                            }

                            // Any value containing "Date" is treated as a serialized date. If
                            // conversion fails, the original text is stored.
                            if (val.indexOf("Date") >= 0) {
                                try {
                                    val = convertToDate(val);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            System.out.println("Key : " + colName + "= Value : " + val);
                            sbValues.append("?");
                            sbValues.append(",");
                            rowValues.add(val);
                        }

                        // Inserts ") values(" before the trailing comma, and the substring then
                        // drops that comma. Example: INSERT OR REPLACE INTO "T" ("A","B", becomes
                        // INSERT OR REPLACE INTO "T" ("A","B") values(.
                        sbQuery.replace(sbQuery.length() - 1, sbQuery.length() - 1, ") values(");
                        String temp = sbQuery.substring(0, sbQuery.length() - 1);
                        StringBuilder sbQuery1 = new StringBuilder(temp);

                        // The same trick turns "?,?," into "?,?)". The last substring removes the
                        // final comma, giving ... values(?,?).
                        sbValues.replace(sbValues.length() - 1, sbValues.length() - 1, ")");
                        String finalSql = sbQuery1.toString() + sbValues.toString();
                        finalSql = finalSql.substring(0, finalSql.length() - 1);
                        sqlQry.add(finalSql);
                        sqlArgs.add(rowValues.toArray());
                    }
                    // Runs every statement gathered in sqlQry so far, with its matching arguments,
                    // in one transaction. A RuntimeException from it is not caught below and
                    // reaches the caller.
                    doBulkInsert(sqlQry, sqlArgs);
                }
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String quoteIdentifier(String name) {
        // Wraps the name in double quotes and doubles any embedded quote, so a"b becomes "a""b".
        // This lets a JSON key be used as a table or column name.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private void doBulkInsert(ArrayList<String> query) {
        doBulkInsert(query, null);
    }

    /**
     * A statement with an argument array at the same index runs through execSQL with bind
     * arguments. Any other statement goes to _dh.executeDDL. setTransactionSuccessful is called
     * only after all statements succeed, so endTransaction commits or rolls back the batch as a
     * whole.
     */
    private void doBulkInsert(ArrayList<String> query, ArrayList<Object[]> bindArgs) {
        try {
            if (_dh == null) {
                _dh = DBInitializer.getDbHelper();
            }
            _dh.getWritableDatabase().beginTransaction();
            for (int i = 0; i < query.size(); i++) {
                String sql = query.get(i);
                if (bindArgs != null && i < bindArgs.size()) {
                    _dh.getWritableDatabase().execSQL(sql, bindArgs.get(i));
                } else {
                    _dh.executeDDL(sql);
                }
            }
            _dh.getWritableDatabase().setTransactionSuccessful();

        } catch (Throwable e) {
            e.printStackTrace();
            // the batch was rolled back; the caller must not take it as stored
            throw new RuntimeException(e);
        } finally {
            // Runs on both paths to close the transaction opened above.
            _dh.getWritableDatabase().endTransaction();
        }
    }
}
