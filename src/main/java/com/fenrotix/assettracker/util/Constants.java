/*
 * Holds app-wide constants: database name and version, local table names, server service names,
 * status and category codes, and a lookup from table name to the SQL script file for that table.
 * Most values are final, but SERIVCE_URL, IMG_LAT, IMG_LON and DEFAULT_ENCODING are plain statics
 * that other code can reassign at runtime; LocationHandler writes the two coordinates. The static
 * block fills tableMaps once when the class loads, before getSqlFileName or getTableMap can be
 * called.
 */
package com.fenrotix.assettracker.util;

import com.fenrotix.assettracker.R;

import java.util.HashMap;

public class Constants {

	public static final String DB_NAME = "ASSET";
	public static final int DB_VERSION = 1;
	/**
	 * Layout resource id for spinner drop-down rows, taken from the generated R class.
	 */
	public static final int SPINNER_DROPDOWNTYPE = R.layout.simple_spinner_dropdown;
	public static final String APP_VERSION = "1.3.3";
	
	
	/**
	 * Local table names; those used as keys in the static block can be resolved to an SQL file
	 * through getSqlFileName.
	 */
	public static final String SUPERVISORINFO_TAB = "SUPERVISORINFO";
	public static final String META_INFO_TAB = "META_INFO";
	public static final String SERVICEDATA_TAB = "SERVICEDATA";
	public static final String AT_CATEGORIES_TAB = "AT_CATEGORIES";
	public static final String AT_CONTENT_HOLDER_TAB = "AT_CONTENT_HOLDER";
	public static final String AT_CONTENT_HOLDER_DETAILS_TAB = "AT_CONTENT_HOLDER_DETAILS";
	public static final String AT_USEREQUIPMENT_TAB = "AT_USEREQUIPMENT ";
	public static final String AT_USEREQUIPMENTDETAILS_TAB = "AT_USEREQUIPMENT_DETAIL";
	public static final String DEHUMASTERTAB = "DEHUMASTER";
	public static final String LOSS_TAB = "LOSS";
	public static final String RECONCILIATION_TAB = "RECONCILIATION";
	public static final String RECONCILIATIONDETAILS_TAB = "RECONCILIATION_DETAILS";
	public static final String DEFAULT_LOCATION_TAB = "DEFAULT_LOCATION";
	public static final String SERVERTIME_TAB ="SERVERTIME";
	public static final String RECONCHKLIST_TAB ="RECONCILIATION_CHECKLIST";
	public static final String EQUIPMENT_MASTER_TAB 	= "EQUIPMENTMASTER";
	public static final String EQUIPMENT_MASTER_LIST 	= "EquipmentMaster";


	
	
	/**
	 * Service names sent to the server, such as the one UploadService puts in the SN element of
	 * its request header.
	 */
	public static final String GET_TRUCKS 	="AT_SEARCHEQUIPMENTS";
	public static final String AT_GETEQUIPMENTS = "AT_GETEQUIPMENTS";
	public static final String AT_GETCONTENTDETAIL = "AT_GETCONTENTDETAIL";
	public static final String AT_CAT_SERVICENM = "AT_GETCATEGORIES";
	public static final String AT_GETDEHUMASTER = "AT_GETDEHUMASTER";
	public static final String GET_LOSS_SERVICE = "MITIGATIONLOSSES";
	public static final String USER_DOWNLOAD_SERVICE="GETUSERLIST";
	public static final String AT_UPLOADTRACKS ="AT_UPLOADTRACKS";
	
	public static final String LOGIN_SERVICE = "VALIDSCOPEUSER";
	public static final String CLAIM_SEARCH_SERVICE ="SEARCHCLAIMS";
	public static final String USER_SEARCH_SERVICE = "SEARCHUSERS";


	
	/**
	 * Not final, so other code can replace the server address at runtime.
	 */
	public static String SERIVCE_URL = "https://exchange.example/?/service.event";
	/**
	 * Latest coordinates kept as strings; "0" means no fix, and LocationHandler writes the same
	 * value back when it receives a null location.
	 */
	public static String IMG_LAT = "0";
	public static String IMG_LON = "0";
	public static String DEFAULT_ENCODING = "ISO8859-2";
	
	/**
	 * Maps table name to SQL file name; it is filled only by the static block below.
	 */
	private static HashMap<String,String> tableMaps=new HashMap<String,String>();
	
	/**
	 * Equipment status codes as stored in the database, each noting where the item is.
	 */
	public static class ATStatusCodes{
		//Status constants in the Database (CAT Ref)
		public static final String STATUS_ON_PALLET = "CONTAINED";//on contentholder
		public static final String STATUS_ON_TRANSPORT = "ONTRPT";// on vehicle,truck
		public static final String STATUS_ON_SITE = "ONSITE";// this will be in Location
		public static final String STATUS_IN_USER = "INUSER";// in user
		public static final String STATUS_IN_INVENTORY = "ININVT";// in warehouse or inventory
	}
	
	/**
	 * Non-static inner classes, but their fields are compile-time constants, so they are read as
	 * Constants.AtReferenceType.X without an instance.
	 */
	public class AtReferenceType{
		public static final String REFERENCE_CONTENT="WHS";
		public static final String CONS_CATEGOTY_VEHICLE="VHCL";
		public static final String CONS_CATEGOTY_PALLET="CNTR";
		public static final String REFERENCE_LOSS="LOS";
		public static final String LOCATION_CATEGORY_CODE="LOC";
		public static final String USER_CAT_CODE="USR";
	}
	
	public class AtEntityCode{
		public static final String EQP_CAT_CODE="EQP";
		public static final String VEHICLE_CAT_CODE="TRUCK";
		public static final String LOCATION_CAT_CODE="LOC";
		public static final String INVENTORY_CAT_CODE="WAREHOUSE";
		public static final String CHECKIN_CAT_CODE="CHECKIN";
		public static final String CHECKOUT_CAT_CODE="CHECKOUT";
		public static final String PELLET_CAT_CODE="CNTR";
		public static final String PELLET_CAT_NAME="Container";
	}
	/**
	 * Runs once at class load, so the map is complete before any lookup.
	 */
	static
	{
		tableMaps.put(SUPERVISORINFO_TAB, "supervisorinfo.sql");
		tableMaps.put(META_INFO_TAB, "metatab.sql");
		tableMaps.put(AT_CATEGORIES_TAB, "atcategories.sql");
		tableMaps.put(AT_CONTENT_HOLDER_TAB, "atcontentholder.sql");
		tableMaps.put(AT_CONTENT_HOLDER_DETAILS_TAB, "atcontentholderdetails.sql");
		tableMaps.put(SERVICEDATA_TAB, "servicedata.sql");
		tableMaps.put(DEHUMASTERTAB, "dehumaster.sql");
		tableMaps.put(LOSS_TAB, "loss.sql");
		tableMaps.put(RECONCILIATION_TAB, "reconciliation.sql");
		tableMaps.put(RECONCILIATIONDETAILS_TAB, "reconciliationdetails.sql");
		tableMaps.put(AT_USEREQUIPMENT_TAB, "userequipment.sql");
		tableMaps.put(AT_USEREQUIPMENTDETAILS_TAB, "userequipmentdetail.sql");
		tableMaps.put(SERVERTIME_TAB, "servertime.sql");
		tableMaps.put(RECONCHKLIST_TAB, "reconchklist.sql");
		tableMaps.put(EQUIPMENT_MASTER_LIST, "equipmentmaster.sql");

	}

	/**
	 * Plain map lookup that returns null for any table name not put in the static block, for
	 * example DEFAULT_LOCATION_TAB.
	 */
	public static final String getSqlFileName(String tabName)
	{
		return tableMaps.get(tabName);
	}

	/**
	 * Returns the shared map itself, not a copy, so any change a caller makes is seen by later
	 * getSqlFileName calls.
	 */
	public static final HashMap<String, String> getTableMap() {
		return tableMaps;
	}

}
