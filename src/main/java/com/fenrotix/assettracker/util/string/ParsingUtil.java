/*
 * Turns XML server responses into local database rows and into in-memory caches. Most methods
 * parse the whole string into a DOM, take every element with a given tag, and walk its child
 * elements, reading the first child's text as the value and mapping the element name to a column
 * or bean field. The class is also a SAX handler: startDocument resets the shared loss list, and
 * each Loss element's attributes go through processLoss, which either upserts the LOSS table or
 * appends to CachedInfo._vLosses, depending on the search mode given at construction. State is
 * shared through the _dh helper, the reused users and _lossInfo beans, and static holders such as
 * CachedInfo and SupervisorInfo, so processAssetData relies on parseSupervisorData having filled
 * SupervisorInfo first. Most failures are caught and either printed or dropped.
 */
package com.fenrotix.assettracker.util.string;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.fenrotix.assettracker.beans.AtContentHolderDetails;
import com.fenrotix.assettracker.beans.Loss;
import com.fenrotix.assettracker.beans.ReconciliationDetails;
import com.fenrotix.assettracker.beans.SupervisorInfo;
import com.fenrotix.assettracker.beans.Users;
import com.fenrotix.assettracker.util.CachedInfo;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.data.DBHelper;
import com.fenrotix.assettracker.util.data.DBInitializer;
import com.fenrotix.assettracker.util.data.GenericDAO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for Loss elements plus a set of DOM-based parsers; an instance is stateful, so one
 * instance should not run two parses at once.
 */
public class ParsingUtil extends DefaultHandler {

	/**
	 * Bean for the loss record being read; startElement and parseLossInfo replace it for each
	 * record, and processLoss fills it.
	 */
	private Loss _lossInfo;
	/**
	 * Mode that makes processLoss write each loss to the LOSS table, keyed by GUID_TX, instead of
	 * adding it to the cached list.
	 */
	public static final int SEARCH_BY_LOSSGUID=2;
	/**
	 * Stays 0 with the no-argument constructor, so processLoss then appends to
	 * CachedInfo._vLosses.
	 */
	private int _searchMode;
	/**
	 * Recreated empty at the start of every SAX document.
	 */
	private ArrayList<String> _alSqlStrings;
	/**
	 * One Users bean per record in processUsers and processUsers1, replaced at the top of each
	 * record loop.
	 */
	private Users users;
	/**
	 * Shared helper taken at construction; several methods fetch it again when it is null before
	 * they use it.
	 */
	DBHelper _dh;
	
	/**
	 * Takes the shared helper and logs, under tag AA, whether its database is open; the search
	 * mode keeps its default of 0.
	 */
	public ParsingUtil(){
		this._dh=DBInitializer.getDbHelper();
		boolean open=_dh.db.isOpen();
		Log.i("AA",open+"");
	}
	
	/**
	 * Same as the default constructor, but stores the mode that processLoss checks; pass
	 * SEARCH_BY_LOSSGUID to write losses to the database.
	 */
	public ParsingUtil(int searchMode){
		this._searchMode=searchMode;
		this._dh=DBInitializer.getDbHelper();
		boolean open=_dh.db.isOpen();
		Log.i("AA",open+"");
	}

	/**
	 * Runs before any element callback, so each SAX parse starts with an empty loss list. An
	 * existing list is cleared in place rather than replaced, so code holding the old reference
	 * sees the same emptied list.
	 */
	public void startDocument() throws SAXException {
		_alSqlStrings = new ArrayList<String>();
		if (CachedInfo._vLosses == null) {
			CachedInfo._vLosses = new ArrayList<Loss>();
		} else {
			CachedInfo._vLosses.clear();
		}
	}

	/**
	 * Only elements whose local name equals Loss, ignoring case, are handled. A fresh bean is made
	 * before processLoss so values from one loss never carry into the next.
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (!"Loss".equalsIgnoreCase(localName))
			return;
		else{
			this._lossInfo = new Loss();
			this.processLoss(attributes);
		}
	}
	
	/**
	 * Delegates to a new instance, which has the default search mode, and reads USERS elements.
	 */
	public void parseUsersData(Activity parent, String xmlData) {
		new ParsingUtil().processUsers(xmlData, "USERS", "AT_USEREQUIPMENT ");
	}

	/**
	 * Writes one AT_USEREQUIPMENT row per header element. The timestamps are read once before the
	 * loop, so every row from one response shares the same TIMESTAMP and SERVER_TS.
	 */
	public void processUsers(String xml, String header, String tableName) {

		try {
			Document doc = null;
	
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	
			DocumentBuilder db = dbf.newDocumentBuilder();
	
			try {
				doc = db.parse(new ByteArrayInputStream(xml.getBytes()));
			} catch (Exception e) {
			}
	
			// getElementsByTagName matches elements at any depth in the document, not only
			// children of the root.
			NodeList nl = doc.getElementsByTagName(header);
			int len = 0;
			if (nl != null) {
				len = nl.getLength();
			}
	
			// Local UTC time for TIMESTAMP and the stored server time under key "2" for SERVER_TS.
			String ts = StringUtil.getUTCTime();
			String serverTs=GenericDAO.getServerTime("2");
			for (int x = 0; x < len; x++) {
				Node nd = nl.item(x);//user node
				ContentValues cv = new ContentValues();
				
				// The child list also holds whitespace text nodes, which are named #text and
				// skipped below.
				NodeList chldnodes = nd.getChildNodes();//user info like firstname lastname
				int len1 = chldnodes.getLength();
				
				users=new Users();
				
				for (int ktr = 0; ktr < len1; ktr++) {
					Node nd1 = chldnodes.item(ktr);
					String nm = StringUtil.toString(nd1.getNodeName());
					
					if ("#text".equalsIgnoreCase(nm))
						continue;
					else {
						// Stays empty for an element with no child node, such as an empty PHONE_N
						// element.
						String val = "";
						if (nd1.getFirstChild() != null) {
							val = StringUtil.toString(nd1.getFirstChild()
									.getNodeValue());
						}

						// LOCATION and CHK are read but produce no column.
						if ("LOCATION".equalsIgnoreCase(nm)|| "CHK".equalsIgnoreCase(nm)) {
							
						} else if("USER_ID".equalsIgnoreCase(nm)){
							
							// Some XML names are renamed for the table: USER_ID becomes
							// USER_ID_NB, USER_GUID_TX becomes GUID_TX and USER_NAME becomes
							// BARCODE; FRANID and PRI_ACCT_CD keep their names.
							cv.put("USER_ID_NB", val);
							
						}else if("USER_GUID_TX".equalsIgnoreCase(nm)){
							
							cv.put("GUID_TX", val);
							
						}else if("FRANID".equalsIgnoreCase(nm)){
							
							cv.put(nm, val);
							
						}else if("PRI_ACCT_CD".equalsIgnoreCase(nm)){
							
							cv.put(nm, val);
							
						}else if("USER_NAME".equalsIgnoreCase(nm)){
							
							cv.put("BARCODE", val);
							
						}else if("FIRST_NAME".equalsIgnoreCase(nm)){
							
							// Names, phone and email go only into the Users bean; of these, only
							// the first and last names reach the row, joined into NAME below.
							users.setUserFName(val);
							
						}else if("LAST_NAME".equalsIgnoreCase(nm)){
							
							users.setUserLName(val);
							
						}else if("PHONE_N".equalsIgnoreCase(nm)){
							
							users.setUserPhone(val);
							
						}else if("EMAIL_ID".equalsIgnoreCase(nm)){
							
							users.setUserEmail(val);
						}
					}
				}
				
				// First and last name are joined with one space, so FIRST_NAME X and LAST_NAME Y
				// give NAME "X Y".
				cv.put("NAME", users.getUserFName()+" "+users.getUserLName());
				// The fixed values below mark each row as a user entity (category USR, status
				// INUSER) with zero coordinates, active, and with status flags set to 0.
				cv.put("PARENT_GUID_TX", "");
				cv.put("STATUS_CODE", "INUSER");
				cv.put("TIMESTAMP", ts);
				cv.put("EQP_LAT", "0");
				cv.put("EQP_LON", "0");
				cv.put("ENTITY_CATEGORY_CODE", "USR");
				cv.put("EMAILSTATUS", "0");
				cv.put("SERVER_TS", serverTs);
				cv.put("SERVER_STATUS", "0");
				cv.put("ACTIVE", "1");
				
				
				DBHelper dh = DBInitializer.getDbHelper();
	
				try {
	
					// A failed insert is printed and the loop goes on, so one bad record does not
					// stop the rest.
					dh.insertRow("AT_USEREQUIPMENT ", cv);
				} catch (Throwable t) {
					t.printStackTrace();
				}
	
		}// end of doc node
	} catch (Throwable t) {
		t.printStackTrace();
	}

	}
	
	/**
	 * Builds Users beans into CachedInfo._vUsers instead of the database, after storing the
	 * response's server time under key "2". The cache is reset only when at least one header
	 * element is found, so a response without any leaves the previous list in place.
	 */
	public void processUsers1(String xml, String header, String tableName) {

		try {	
	
			Utils.setServerTs(xml, "2");
			
			Document doc = null;
	
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	
			DocumentBuilder db = dbf.newDocumentBuilder();
	
			try {
				doc = db.parse(new ByteArrayInputStream(xml.getBytes()));
			} catch (Exception e) {
			}
	
			NodeList nl = doc.getElementsByTagName(header);
			int len = 0;
			if (nl != null) {
				len = nl.getLength();
				if (len > 0) {
					if (CachedInfo._vUsers == null) {
						CachedInfo._vUsers = new ArrayList<Users>();
					} else {
						CachedInfo._vUsers.clear();
					}
				}
			}

			for (int x = 0; x < len; x++) {
				// A new bean per record so each cached entry is a separate object.
				users=new Users();
				Node nd = nl.item(x);//user node
				
				NodeList chldnodes = nd.getChildNodes();//user info like firstname lastname
				int len1 = chldnodes.getLength();
				
				for (int ktr = 0; ktr < len1; ktr++) {
					Node nd1 = chldnodes.item(ktr);
					String nm = StringUtil.toString(nd1.getNodeName());
					
					if ("#text".equalsIgnoreCase(nm))
						continue;
					else {
						String val = "";
						if (nd1.getFirstChild() != null) {
							val = StringUtil.toString(nd1.getFirstChild()
									.getNodeValue());
						}

						if ("USER_ID".equalsIgnoreCase(nm)) {
							
							users.setUserId(val);
							
						}else if("USER_GUID_TX".equalsIgnoreCase(nm)){
							
							users.setUserGuId(val);
							
						}else if("FRANID".equalsIgnoreCase(nm)){
							
							users.setFranId(val);
							
						}else if("USER_NAME".equalsIgnoreCase(nm)){
							
							users.setUserName(val);
							
						}else if("FIRST_NAME".equalsIgnoreCase(nm)){
							
							users.setUserFName(val);
							
						}else if("LAST_NAME".equalsIgnoreCase(nm)){
							
							users.setUserLName(val);
							
						}else if("PHONE_N".equalsIgnoreCase(nm)){
							
							users.setUserPhone(val);
							
						}else if("EMAIL_ID".equalsIgnoreCase(nm)){
							
							users.setUserEmail(val);
							
						}
					}
				}
				// The bean is added even if no child matched, leaving its fields at their
				// defaults.
				CachedInfo._vUsers.add(users);
		}// end of doc node
	} catch (Throwable t) {
		t.printStackTrace();
	}

	}
	
	/**
	 * Maps the attributes of one Loss element into a LOSS column map and, for most of them, into
	 * _lossInfo. Most attributes match on either local or qualified name, ignoring case, and
	 * column names come out in upper case, such as Loss_Id_Nb to LOSS_ID_NB.
	 */
	private  void processLoss(Attributes attr) {
		int len = attr.getLength();
		ContentValues lossMap = new ContentValues();

		for (int x = 0; x < len; x++) {
			String value = StringUtil.toString(attr.getValue(x));
			
			if ("Loss_Id_Nb".equalsIgnoreCase(attr.getLocalName(x))
					|| "Loss_Id_Nb".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("LOSS_ID_NB", value);
				_lossInfo._loss_id_nb = value;
				
			} else if ("LOSS_CAUSE".equalsIgnoreCase(attr.getLocalName(x))
					|| "LOSS_CAUSE".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("LOSS_CAUSE", value);
				_lossInfo._loss_cause = value;
				
			} else if ("LOSS_DT".equalsIgnoreCase(attr.getLocalName(x))
					|| "LOSS_DT".equalsIgnoreCase(attr.getQName(x))) {
				
				// convertToDate turns every T into a space, so a date-time written as dateTtime is
				// stored as "date time".
				value = convertToDate(value);
				lossMap.put("LOSS_DT", value);
				_lossInfo._loss_dt = value;
				
			} else if ("Loss_Claim_Nb".equalsIgnoreCase(attr.getLocalName(x))
					|| "Loss_Claim_Nb".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("LOSS_CLAIM_NB", value);
				_lossInfo._loss_claim_nb = value;
				
			} else if ("FRANID".equalsIgnoreCase(attr.getLocalName(x))
					|| "FRANID".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("FRANID", value);
				_lossInfo._franid = value;
				
			} else if ("PRI_ACCT_CD".equalsIgnoreCase(attr.getLocalName(x))
					|| "PRI_ACCT_CD".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("PRI_ACCT_CD", value);
				_lossInfo._pri_acct_cd = value;
				
			} else if ("Loss_Nm".equalsIgnoreCase(attr.getLocalName(x))
					|| "Loss_Nm".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("LOSS_NM", value);
				_lossInfo._loss_nm = value;
				
			} else if ("Contact_Nm".equalsIgnoreCase(attr.getLocalName(x))
					|| "Contact_Nm".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("CONTACT_NM", value);
				_lossInfo._contact_nm = value;
				
			} else if ("Contact_Email_Tx".equalsIgnoreCase(attr.getLocalName(x))
					|| "Contact_Email_Tx".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("CONTACT_EMAIL_TX", value);
				_lossInfo._contact_email_tx = value;
				
			} else if ("Address_Tx".equalsIgnoreCase(attr.getLocalName(x))
					|| "Address_Tx".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("ADDRESS_TX", value);
				_lossInfo._address_tx = value;
				
			} else if ("Address_City_Nm".equalsIgnoreCase(attr.getLocalName(x))
					|| "Address_City_Nm".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("ADDRESS_CITY", value);
				_lossInfo._address_city = value;
				
			} else if ("Address_State_Nm".equalsIgnoreCase(attr.getLocalName(x))
					|| "Address_State_Nm".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("ADDRESS_STATE_NM", value);
				_lossInfo._address_state_nm = value;
				
			} else if ("Address_Zip_Cd".equalsIgnoreCase(attr.getLocalName(x))
					|| "Address_Zip_Cd".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("ADDRESS_ZIP_CD", value);
				_lossInfo._address_zip_cd = value;
				
			} else if ("Address_Country_Nm".equalsIgnoreCase(attr.getLocalName(x))
					|| "Address_Country_Nm".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("ADDRESS_COUNTRY_NM", value);
				_lossInfo._address_country_nm = value;
				
			} else if ("Address_Type".equalsIgnoreCase(attr.getLocalName(x))
					|| "Address_Type".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("ADDRESS_TYPE", value);
				_lossInfo._address_type = value;
				
			} else if ("Phone_Nb".equalsIgnoreCase(attr.getLocalName(x))
					|| "Phone_Nb".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("PHONE_NB", value);
				_lossInfo._phone_nb = value;
				
			} else if ("Phone_Ext".equalsIgnoreCase(attr.getLocalName(x))
					|| "Phone_Ext".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("PHONE_EXT", value);
				_lossInfo._phone_ext = value;
				
			} else if ("Phone_Type".equalsIgnoreCase(attr.getLocalName(x))
					|| "Phone_Type".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("PHONE_TYPE", value);
				_lossInfo._phone_type = value;
				
			} else if ("Guid_Tx".equalsIgnoreCase(attr.getLocalName(x))
					|| "Guid_Tx".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("GUID_TX", value);
				_lossInfo._guid_tx = value;
				
			}else if ("Locations".equalsIgnoreCase(attr.getLocalName(x))
					|| "Locations".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("LOCATIONS", value);
				
			}else if ("USER_ID_NB".equalsIgnoreCase(attr.getLocalName(x))
					|| "USER_ID_NB".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("USER_ID_NB", value);
				
			}else if ("LOSS_STAT_CD".equalsIgnoreCase(attr.getLocalName(x))
					|| "LOSS_STAT_CD".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("LOSS_STAT_CD", value);
				
			}else if ("ACTIVE".equalsIgnoreCase(attr.getLocalName(x))
					|| "ACTIVE".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("ACTIVE", value);
				
			}else if ("SETTING".equalsIgnoreCase(attr.getLocalName(x))
					|| "SETTING".equalsIgnoreCase(attr.getQName(x))) {
				lossMap.put("SETTING", value);
				
			}else if ("CLAIMTYPE".equalsIgnoreCase(attr.getLocalName(x))
					|| "CLAIMTYPE".equalsIgnoreCase(attr.getLocalName(x))) {
				lossMap.put("CLAIMTYPE", value);
				
			}else if ("ASSIGNMENTTYPE".equalsIgnoreCase(attr.getLocalName(x))
					|| "ASSIGNMENTTYPE".equalsIgnoreCase(attr.getLocalName(x))) {
				lossMap.put("ASSIGNMENTTYPE", value);
				
			}else if ("INSURANCE_NM".equalsIgnoreCase(attr.getLocalName(x))
					|| "INSURANCE_NM".equalsIgnoreCase(attr.getLocalName(x))) {
				lossMap.put("INSURANCE_NM", value);
				
			}
		}// end for loop
		// Every loss row written here gets "0" for DEVICE_STATUS and IS_CHANGED, whatever the
		// attributes held.
		lossMap.put("DEVICE_STATUS", "0");
		lossMap.put("IS_CHANGED", "0");
		
		// In GUID mode the row is updated if a LOSS row with the same GUID_TX exists and inserted
		// otherwise; in any other mode the bean goes to the cache and nothing is written. With no
		// GUID_TX attribute, getAsString gives null and escapeSql turns it into the text null, so
		// the lookup becomes GUID_TX='null'.
		if(_searchMode==SEARCH_BY_LOSSGUID){
			String whereClause="GUID_TX='"+escapeSql(lossMap.getAsString("GUID_TX"))+"'";
			boolean isRecExists=isRecordExists("LOSS", "GUID_TX", whereClause);
			if(!isRecExists){
				insertRow("LOSS", lossMap);
			}else{
				updateRow("LOSS", lossMap, whereClause);
			}
		}else
			CachedInfo._vLosses.add(_lossInfo);
	}
	
	// Quotes a value for use inside a single-quoted SQL literal
	private static String escapeSql(Object value) {
		// Doubles each single quote, so O'Neil becomes O''Neil. String.valueOf turns a null
		// argument into the four letters null.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Any error from the helper is dropped, so a failed update is silent.
	 */
	private void updateRow(String tableName,ContentValues tableMap,String where){
		try{
			DBHelper dh=DBInitializer.getDbHelper();
			dh.updateRow(tableName, tableMap, where);
		}catch(Throwable e){}
	}
	
	/**
	 * Returns true when the query yields at least one row. Any error yields false, so in
	 * processLoss a failed lookup leads to an insert. The cursor is closed in finally on every
	 * path.
	 */
	private boolean isRecordExists(String tabName,String fld,String where){
		boolean result=false;
		Cursor c=null;
		
		try{
			DBHelper dh=DBInitializer.getDbHelper();
			c=dh.executeSQL("SELECT "+fld+" FROM "+tabName+" WHERE "+where);
			  // Only presence matters, so the loop stops after the first row.
			  while(c.moveToNext()){
				  result=true;break;
			  }
		}catch(Throwable e){
		}finally{
			if(c!=null)c.close();
		}
		return result;
	}

	
	/**
	 * Returns the text of the first Message element, or "" if there is none or it has no child. A
	 * malformed message makes parse throw to the caller, since only the lookup is guarded.
	 */
	public static String parseErrorResponse(String msg) throws Exception {
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		String result = "";
		Document document = db.parse(new ByteArrayInputStream(msg.getBytes()));
		try {
			result = StringUtil.toString(document
					.getElementsByTagName("Message").item(0).getFirstChild()
					.getNodeValue());
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Copies the first element of each tag into static SupervisorInfo fields, which
	 * processAssetData and parseContentDetailInfo later read. Each lookup has its own try, so a
	 * missing tag leaves that field as it was and does not stop the others. The first five values
	 * are stored raw; the rest go through StringUtil.toString.
	 */
	public static void parseSupervisorData(String xmlData) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(new ByteArrayInputStream(xmlData.getBytes()));
		
		try{
			SupervisorInfo.supervisor_pri_acct_cd = doc
					.getElementsByTagName("PRI_ACCT_CD").item(0).getFirstChild()
					.getNodeValue();
		}catch(Throwable t){}
		
		try {
			SupervisorInfo.supervisor_id = doc.getElementsByTagName("USER_ID")
					.item(0).getFirstChild().getNodeValue();
		} catch (Throwable t) {
		}
		try {
			SupervisorInfo.supervisor_franchise = doc
					.getElementsByTagName("FRANID").item(0).getFirstChild()
					.getNodeValue();
		} catch (Throwable t) {
		}
		try {
			SupervisorInfo.supervisor_first_name = doc
					.getElementsByTagName("FIRST_NAME").item(0).getFirstChild()
					.getNodeValue();
		} catch (Throwable t) {
		}
		try {
			SupervisorInfo.supervisor_last_name = doc
					.getElementsByTagName("LAST_NAME").item(0).getFirstChild()
					.getNodeValue();
		} catch (Throwable t) {
		}
		try {
			SupervisorInfo.supervisor_address = StringUtil.toString(doc
					.getElementsByTagName("ADDRESS").item(0).getFirstChild()
					.getNodeValue());
		} catch (Throwable t) {
		}
		try {
			SupervisorInfo.supervisor_city = StringUtil.toString(doc
					.getElementsByTagName("CITY").item(0).getFirstChild()
					.getNodeValue());
		} catch (Throwable t) {
		}
		try {
			SupervisorInfo.supervisor_country = StringUtil.toString(doc
					.getElementsByTagName("COUNTRY").item(0).getFirstChild()
					.getNodeValue());
		} catch (Throwable t) {
		}
		try {
			SupervisorInfo.supervisor_phone = StringUtil.toString(doc
					.getElementsByTagName("PHONE_N").item(0).getFirstChild()
					.getNodeValue());
		} catch (Throwable t) {
		}
		try {
			SupervisorInfo.supervisor_email = StringUtil.toString(doc
					.getElementsByTagName("EMAIL_ID").item(0).getFirstChild()
					.getNodeValue());
		} catch (Throwable t) {
		}
		try {
			SupervisorInfo.supervisor_fran_list = StringUtil.toString(doc
					.getElementsByTagName("FRAN_LIST").item(0).getFirstChild()
					.getNodeValue());
		} catch (Throwable t) {
		}
		
	}

	/**
	 * Reads AT_CATEGORIES elements into the table of the same name through the generic processData
	 * path.
	 */
	public void processAssetsMaster(String xmlData) {
		processData(xmlData, "AT_CATEGORIES", "AT_CATEGORIES");
	}
	
	/**
	 * Reads AT_SEARCHEQUIP elements into AT_CONTENT_HOLDER as TRUCK records.
	 */
	public void parseTruckInfo(String response) {
		processAssetData(response, "AT_SEARCHEQUIP", "AT_CONTENT_HOLDER");
	}

	/**
	 * Turns every header element into one INSERT OR REPLACE statement whose columns are its child
	 * element names, adds any missing column to the table first, and runs all statements in one
	 * transaction through doBulkInsert. Every value is stored as a quoted string.
	 */
	public void processData(String xml, String header, String tableName) {

		try {

			ArrayList<String> sqlQry = null;

			Document doc = null;
	
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	
			DocumentBuilder db = dbf.newDocumentBuilder();
	
			try {
				doc = db.parse(new ByteArrayInputStream(xml.getBytes()));
			} catch (Exception e) {
			}
	
			NodeList nl = doc.getElementsByTagName(header);
			int len = 0;
			// The statement list is created only when a node list was returned.
			if (nl != null) {
				len = nl.getLength();
				sqlQry = new ArrayList<String>();
			}
	
			for (int x = 0; x < len; x++) {
				StringBuilder sbQuery = new StringBuilder();
				sbQuery.append("INSERT OR REPLACE INTO ").append(tableName)
						.append(" (");
				StringBuilder sbValues = new StringBuilder();
	
				Node nd = nl.item(x);
	
				NodeList chldnodes = nd.getChildNodes();
	
				int len1 = chldnodes.getLength();
	
				for (int ktr = 0; ktr < len1; ktr++) {
					
					Node nd1 = chldnodes.item(ktr);
	
					String nm = StringUtil.toString(nd1.getNodeName());
	
					if ("#text".equalsIgnoreCase(nm))
						continue;
					else {
						String val = "";
						if (nd1.getFirstChild() != null) {
							val = StringUtil.toString(nd1.getFirstChild()
									.getNodeValue());
						}
						// UPDATE_DT and CREATION_DT values go through convertToDate before they
						// are quoted.
						if ("UPDATE_DT".equalsIgnoreCase(nm) || "CREATION_DT".equalsIgnoreCase(nm)) {
							val = convertToDate(val);
						}
	
						// add the column to the local table if it is missing
						if (!GenericDAO.isColumnExists(tableName,nm.toUpperCase())) {
							GenericDAO.alterTable(tableName, nm.toUpperCase());
						}
	
						// The column keeps the XML spelling, while the column check above uses
						// upper case; SQLite matches column names without regard to case.
						sbQuery.append(nm).append(",");
						if (StringUtil.isEmpty(val))
							val = StringUtil.toString(val);
	
						// Each value is quoted, with inner quotes doubled by escapeSql.
						sbValues.append("'" + escapeSql(val) + "'").append(",");
	
					}
				}
	
				// close the column and value lists in place of the trailing commas
				sbQuery.replace(sbQuery.length() - 1, sbQuery.length() - 1,
						") values(");
	
				// Worked example for columns A and B with values 1 and 2: the builder holds
				// "INSERT OR REPLACE INTO T (A,B," and, after the insert before the last comma,
				// "... (A,B) values(,"; cutting the last character gives "... (A,B) values(". The
				// values go from "'1','2'," to "'1','2'),", and trimming the joined string gives
				// "INSERT OR REPLACE INTO T (A,B) values('1','2')".
				String temp = sbQuery.substring(0, sbQuery.length() - 1);
	
				StringBuilder sbQuery1 = new StringBuilder(temp);
	
				sbValues.replace(sbValues.length() - 1, sbValues.length() - 1,
						")");
	
				String finalSql = (sbQuery1.toString()) + sbValues.toString();
	
				finalSql = finalSql.substring(0, finalSql.length() - 1);
	
				sqlQry.add(finalSql);
				
				// Ensures the helper exists before doBulkInsert uses it.
				if(_dh==null){
					_dh=DBInitializer.getDbHelper();
				}
	
			}
	
			// Runs only after every header element is turned into SQL, so the statements are
			// written together.
			doBulkInsert(sqlQry);
		} catch (Throwable e) {
		}
	
	}

	/**
	 * Runs every statement inside one transaction on the writable database. If any statement
	 * throws, setTransactionSuccessful is skipped and endTransaction in finally rolls back the
	 * whole batch.
	 */
	public void doBulkInsert(ArrayList<String> query) {
		try {
			if(_dh==null)
				_dh=DBInitializer.getDbHelper();
			_dh.getWritableDatabase().beginTransaction();
			
			for (String sql : query) {
				_dh.executeDDL(sql);
			}
			
			
			_dh.getWritableDatabase().setTransactionSuccessful();
		} catch (Throwable t) {
			t.printStackTrace();
		} finally{
			_dh.getWritableDatabase().endTransaction();
		}
	}
	
	/**
	 * replaceAll treats "T" as a pattern, so every capital T in the value becomes a space, not
	 * only the date-time separator.
	 */
	private String convertToDate(String val){
		return val.replaceAll("T", " ");
	}
	
	/**
	 * Writes one row per header element. Child elements become columns, SERIAL is renamed BARCODE,
	 * and fixed columns add a new GUID, owner values from SupervisorInfo, a timestamp and category
	 * TRUCK, so parseSupervisorData should run before this.
	 */
	private void processAssetData(String xml, String header, String tableName) {

		try {
			Document doc = null;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			DocumentBuilder db = dbf.newDocumentBuilder();

			try {
				doc = db.parse(new ByteArrayInputStream(xml.getBytes()));
			} catch (Exception e) {
			}

			NodeList nl = doc.getElementsByTagName(header);
			int len = 0;
			if (nl != null) {
				len = nl.getLength();
			}

			for (int x = 0; x < len; x++) {

				Node nd = nl.item(x);

				ContentValues hm = new ContentValues();

				NodeList chldnodes = nd.getChildNodes();

				int len1 = chldnodes.getLength();

				for (int ktr = 0; ktr < len1; ktr++) {
					Node nd1 = chldnodes.item(ktr);

					String nm = StringUtil.toString(nd1.getNodeName());

					if ("#text".equalsIgnoreCase(nm))
						continue;
					else {
						String val = "";
						if (nd1.getFirstChild() != null) {
							val = StringUtil.toString(nd1.getFirstChild()
									.getNodeValue());
						}

						// LOCATION and CHK are skipped and add no column.
						if ("LOCATION".equalsIgnoreCase(nm)
								|| "CHK".equalsIgnoreCase(nm)) {
							continue;
						} else {

							if ("SERIAL".equalsIgnoreCase(nm)) {
								// The result is simply BARCODE, so a SERIAL value fills the
								// BARCODE column.
								nm = nm.replace(nm, "BARCODE");
							}


							// The fixed columns are put again for every child element; later puts
							// overwrite the same keys, so the row keeps the GUID and timestamp
							// made for its last child, and an element with no child elements gives
							// an empty map.
							hm.put(nm, val);
							hm.put("GUID_TX", StringUtil.getGuid());
							hm.put("PARENT_GUID_TX", "");
							hm.put("ACTIVE", "1");
							hm.put("SERVER_STATUS", "False");
							hm.put("PRI_ACCT_CD",SupervisorInfo.supervisor_pri_acct_cd);
							hm.put("FRANID", SupervisorInfo.supervisor_franchise);
							hm.put("USER_ID_NB", SupervisorInfo.supervisor_id);
							hm.put("TIMESTAMP", StringUtil.getCurrentMillis());
							hm.put("ENTITY_CATEGORY_CODE", "TRUCK");
							
						}// end of else
					}

				}

				if(_dh==null)
					_dh=DBInitializer.getDbHelper();
				
				

				// Both branches call insertRow with the same table.
				if (tableName.equalsIgnoreCase("AT_CONTENT_HOLDER")) {
					insertRow(tableName,hm);
				} else {
					insertRow(tableName, hm);
				}

			}

		} catch (Throwable t) {
		}

	}

	/**
	 * Uses _dh without a null check, so callers must have set it; the constructors and the null
	 * checks before each call do that. The result is printed and a failure is logged under tag AA.
	 */
	private void insertRow(String tableName, ContentValues cv) {
		try {
			boolean inserted=_dh.insertRow(tableName, cv);
			System.out.println(inserted);
		} catch (Throwable t) {
			Log.i("AA", "Insertion failed");
		}
	}

	/**
	 * Reads DEHUMASTER elements into the table of the same name through processData.
	 */
	public void processDehuMaster(String xmlData) {
		processData(xmlData, "DEHUMASTER", "DEHUMASTER");
	}

	/**
	 * Writes each CONTENTDETAIL element into AT_CONTENT_HOLDER_DETAILS, tied to the given parent
	 * GUID. A record whose REF_BARCODE and BARCODE pair already exists, as found by
	 * GenericDAO.getAsset, is updated; otherwise it is inserted.
	 */
	public void processAtContentDetails(String xmlData, String parentGuid) {

		try {

			Document doc = null;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			DocumentBuilder db = dbf.newDocumentBuilder();

			try {
				doc = db.parse(new ByteArrayInputStream(xmlData.getBytes()));
			} catch (Exception e) {
			}

			NodeList nl = doc.getElementsByTagName("CONTENTDETAIL");
			int len = nl.getLength();

			for (int x = 0; x < len; x++) {

				Node nd = nl.item(x);

				ContentValues hm = new ContentValues();

				NodeList chldnodes = nd.getChildNodes();

				int len1 = chldnodes.getLength();

				// Text nodes are not skipped here, but their name #text matches no branch, so they
				// add nothing.
				for (int ktr = 0; ktr < len1; ktr++) {
					Node nd1 = chldnodes.item(ktr);
					String nm = StringUtil.toString(nd1.getNodeName());
					String val = "";
					if (nd1.getFirstChild() != null) {
						val = StringUtil.toString(nd1.getFirstChild()
								.getNodeValue());
					}

					if ("PRI_ACCT_CD".equalsIgnoreCase(nm)) {
						hm.put("PRI_ACCT_CD",val);
					} else if ("FRANID".equalsIgnoreCase(nm)) {
						hm.put("FRANID", val);
					}else if ("ENTITY_CATEGORY_CODE".equalsIgnoreCase(nm)) {
						hm.put("ENTITY_CATEGORY_CODE", val);
					}else if ("NAME".equalsIgnoreCase(nm)) {
						hm.put("NAME", val);
					}else if ("BARCODE".equalsIgnoreCase(nm)) {
						hm.put("BARCODE", val);
					}else if ("BARCODE".equalsIgnoreCase(nm)) {
						hm.put("BARCODE", val);
					}else if ("STATUS_CODE".equalsIgnoreCase(nm)) {
						hm.put("STATUS_CODE", val);
					}else if ("REF_GUID_TX".equalsIgnoreCase(nm)) {
						// The XML value is ignored: both REF_GUID_TX and PARENT_GUID_TX take the
						// caller's parentGuid, and only when the element is present.
						hm.put("REF_GUID_TX", parentGuid);
						hm.put("PARENT_GUID_TX", parentGuid);
					}else if ("REF_TYPE".equalsIgnoreCase(nm)) {
						hm.put("REF_TYPE", val);
					}else if ("REF_BARCODE".equalsIgnoreCase(nm)) {
						hm.put("REF_BARCODE", val);
					}
					
				}// end of for loop

				if(_dh==null)
					_dh=DBInitializer.getDbHelper();
				
				
				// Every record is marked active and unreconciled, on both insert and update.
				hm.put("ACTIVE", "1");
				hm.put("ISRECONCILED", "false");
				
				String refBarCode=hm.getAsString("REF_BARCODE");
				String selfBarCode=hm.getAsString("BARCODE");
				
				// The two barcodes taken from the map, with an empty third argument, decide
				// between insert and update.
				ArrayList<AtContentHolderDetails> ad=GenericDAO.getAsset(refBarCode, selfBarCode,"");
				
				if(ad==null||ad.size()==0){
					insertRow("AT_CONTENT_HOLDER_DETAILS", hm);
				}else{
					// The SET list is built from every key in the map, in the map's own order,
					// each value quoted. A map of NAME=Pump and ACTIVE=1 gives SET
					// NAME='Pump',ACTIVE='1', in whatever order the keys come.
					Set<Map.Entry<String, Object>> set = hm.valueSet();
					Iterator<Map.Entry<String, Object>> itr = set.iterator();
					StringBuilder sb = new StringBuilder();
					sb.append("UPDATE AT_CONTENT_HOLDER_DETAILS");
					sb.append(" SET ");
					
					while (itr.hasNext()) {
						
						String key = itr.next().getKey();
						String val=hm.getAsString(key);
						
						sb.append(key+"=").append("'"+escapeSql(val)+"',");
						
					}
					
					// Drops the trailing comma left by the last assignment.
					String qry=sb.substring(0, sb.length()-1);
					
					StringBuilder sb1=new StringBuilder(qry);
					
					// The update matches both barcodes; a missing one reaches escapeSql as null
					// and is compared as 'null'.
					sb1.append(" WHERE REF_BARCODE='"+escapeSql(refBarCode)+"' AND BARCODE='"+escapeSql(selfBarCode)+"'");
					
					DBHelper helper=DBInitializer.getDbHelper();
					try{
						// A failed update is dropped and the loop goes on to the next record.
						helper.executeDDL(sb1.toString());
					}catch(Throwable e){
						
					}
					
				}
	

			}// end for loop of document root node

		} catch (Throwable e) {

		}

	}

	/**
	 * Builds Loss beans from Table1 elements into a new CachedInfo._vLosses, replacing the list
	 * instead of clearing it as startDocument does. The element names differ from the SAX
	 * attributes: Cause fills the cause, Id fills the GUID, and LossDate is stored without date
	 * conversion.
	 */
	public void parseLossInfo(String xmlData) {

		try {
			CachedInfo._vLosses = new ArrayList<Loss>();

			Document doc = null;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			DocumentBuilder db = dbf.newDocumentBuilder();

			try {
				doc = db.parse(new ByteArrayInputStream(xmlData.getBytes()));
			} catch (Exception e) {
			}

			NodeList nl = doc.getElementsByTagName("Table1");

			int len = nl.getLength();

			for (int x = 0; x < len; x++) {
				Node nd = nl.item(x);

				_lossInfo = new Loss();

				NodeList chldnodes = nd.getChildNodes();

				int len1 = chldnodes.getLength();

				for (int ktr = 0; ktr < len1; ktr++) {
					Node nd1 = chldnodes.item(ktr);
					String nm = StringUtil.toString(nd1.getNodeName());

					String val = "";
					if (nd1.getFirstChild() != null) {
						val = StringUtil.toString(nd1.getFirstChild()
								.getNodeValue());
					}

					if ("Loss_Id_Nb".equalsIgnoreCase(nm)) {
						_lossInfo._loss_id_nb = val;
					} else if ("Cause".equalsIgnoreCase(nm)) {
						_lossInfo._loss_cause = val;
					} else if ("Contact_Nm".equalsIgnoreCase(nm)) {
						_lossInfo._contact_nm = val;
					} else if ("Id".equalsIgnoreCase(nm)) {
						_lossInfo._guid_tx = val;
					} else if ("Loss_Nm".equalsIgnoreCase(nm)) {
						_lossInfo._loss_nm = val;
					} else if ("LossDate".equalsIgnoreCase(nm)) {
						_lossInfo._loss_dt = val;
					} else if ("FranId".equalsIgnoreCase(nm)) {
						_lossInfo._franid = val;
					}

				}

				// Every Table1 element adds one bean, even if none of its children matched.
				CachedInfo._vLosses.add(_lossInfo);

			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * Stores the response's server time under key "1" before parsing, so the header row inserted
	 * next reads that value.
	 */
	public void processContentDetailInfo(String response, String mBarcode,String mRefNm,String mCategory) {
		Utils.setServerTs(response, "1");
		parseContentDetailInfo(response, "CONTENTDETAIL", "AT_CONTENT_HOLDER_DETAILS",mBarcode,mRefNm,mCategory);
	}

	/**
	 * Creates one RECONCILIATION header row with a new id per call, then one
	 * RECONCILIATION_DETAILS row and one cached bean per header element. The cache list is
	 * replaced before the try, so it exists, empty, even when parsing fails.
	 */
	private void parseContentDetailInfo(String xml, String header, String tableName,String mBarcode,String mRefNm,String mCategory) {
		CachedInfo._vDetails = new ArrayList<ReconciliationDetails>();
		try {
			ArrayList<ReconciliationDetails> alDetails = null;

			Document doc = null;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			DocumentBuilder db = dbf.newDocumentBuilder();

			try {
				doc = db.parse(new ByteArrayInputStream(xml.getBytes()));
			} catch (Exception e) {
			}

			NodeList nl = doc.getElementsByTagName(header);

			int len = 0;
			String id="";
			if (nl != null) {
				len = nl.getLength();
				id=StringUtil.getGuid();
				String serverTs=GenericDAO.getServerTime("1");
				// The header row takes the caller's barcode, category and name, today's date, the
				// supervisor's id and name, a single space for UPDATE_DT, false for both status
				// flags, and the server time stored earlier.
				String sql="INSERT INTO RECONCILIATION (ID,PARENTID,PARENTTYPE,PARENTNM,CREATION_DT,CREATION_USER_ID,CREATION_USER_NM,UPDATE_DT,SERVERSTATUS,EMAILSTATUS,ACTIVE,SERVER_TS) VALUES('"+id+"','"+escapeSql(mBarcode)+"','"+escapeSql(mCategory)+"','"+escapeSql(mRefNm)+"','"+StringUtil.getDateinyyyyMMddFormat()+"','"+escapeSql(SupervisorInfo.supervisor_id)+"','"+escapeSql(SupervisorInfo.supervisor_name)+"',' ','false','false','1','"+serverTs+"')";
				DBHelper dh=DBInitializer.getDbHelper();
				try{
					dh.executeDDL(sql);
				}catch(Throwable t){
					t.printStackTrace();
				}
				// Exposes the new header id so the rest of the app can find this reconciliation.
				CachedInfo._recId=id;
			alDetails = new ArrayList<ReconciliationDetails>();
			}

			for (int x = 0; x < len; x++) {
				ReconciliationDetails details = new ReconciliationDetails();
				Node nd = nl.item(x);
				NodeList chldnodes = nd.getChildNodes();
				int len1 = chldnodes.getLength();
				for (int ktr = 0; ktr < len1; ktr++) {
					Node nd1 = chldnodes.item(ktr);
					String nm = StringUtil.toString(nd1.getNodeName());
					String val = "";
					if (nd1.getFirstChild() != null) {
						val = StringUtil.toString(nd1.getFirstChild()
								.getNodeValue());
					}
					if ("PRI_ACCT_CD".equalsIgnoreCase(nm)) {
						details.setPrimaryAcc(val);
					} else if ("FRANID".equalsIgnoreCase(nm)) {
						details.setFranId(val);
					}else if ("PARENT_GUID_TX".equalsIgnoreCase(nm)) {
						// The XML value is ignored; the parent id becomes the header id made
						// above, and only when a PARENT_GUID_TX element is present.
						details.setParentId(id);
					}else if ("NAME".equalsIgnoreCase(nm)) {
						details.setName(val);
					} else if ("BARCODE".equalsIgnoreCase(nm)) {
						details.setBarcode(val);
					} else if ("ACTIVE".equalsIgnoreCase(nm)) {
						details.setActive(val);
					} else if ("STATUS_CODE".equalsIgnoreCase(nm)) {
						details.setStatusCode(val);
					} else if ("REF_TYPE".equalsIgnoreCase(nm)) {
						details.setRefType(val);
					} else if ("REF_BARCODE".equalsIgnoreCase(nm)) {
						details.setRefBarcode(val);
					} 
				}
				// Each detail gets a new GUID, the current time and reconciliation status M.
				details.setGuId(StringUtil.getGuid());
				details.setTimeStamp(StringUtil.getCurrentMillis());
				details.setReconStatus("M");
				CachedInfo._vDetails.add(details);
				alDetails.add(details);
			}
			// The list is null only when no node list was returned, and then nothing is written.
			if(alDetails!=null){
				ArrayList<String> alInsertQuery=new ArrayList<String>();
				for(ReconciliationDetails detail:alDetails){
					// Status is always M and ACTIVE always 1 here; a null name is passed through
					// StringUtil.toString before quoting.
					String sqlInsertQuesry="INSERT OR REPLACE INTO RECONCILIATION_DETAILS (ID,PARENTID,STATUSCODE,REFBARCODE,BARCODE,NAME,ACTIVE) VALUES ('"+detail.getGuId()+"','"+detail.getParentId()+"','M','"+escapeSql(detail.getRefBarcode())+"','"+escapeSql(detail.getBarcode())+"','"+escapeSql(StringUtil.toString(detail.getName()))+"','1')";
					alInsertQuery.add(sqlInsertQuesry);
				}
				doBulkInsert(alInsertQuery);
			}
		} catch (Throwable t) {
		}
	}
	
	/**
	 * Stores all child elements of each header element as columns, plus a new GUID, a timestamp
	 * and ISRECONCILED false. For AT_CONTENT_HOLDER_DETAILS the row is updated when a row with the
	 * same BARCODE exists and inserted otherwise; other tables always insert.
	 */
	private void processContentDetail(String xml, String header, String tableName){
		try {
			Document doc = null;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			DocumentBuilder db = dbf.newDocumentBuilder();

			try {
				doc = db.parse(new ByteArrayInputStream(xml.getBytes()));
			} catch (Exception e) {
			}

			NodeList nl = doc.getElementsByTagName(header);
			int len = 0;
			if (nl != null) {
				len = nl.getLength();
			}

			for (int x = 0; x < len; x++) {

				Node nd = nl.item(x);
				
				ContentValues hm = new ContentValues();
				
				NodeList chldnodes = nd.getChildNodes();
	
				int len1 = chldnodes.getLength();
	
				for (int ktr = 0; ktr < len1; ktr++) {
					
					Node nd1 = chldnodes.item(ktr);
	
					String nm = StringUtil.toString(nd1.getNodeName());
	
					if ("#text".equalsIgnoreCase(nm))
						continue;
					else {
						String val = "";
						if (nd1.getFirstChild() != null) {
							val = StringUtil.toString(nd1.getFirstChild()
									.getNodeValue());
						}
	
						// The three fixed columns are put again for each child, so the GUID and
						// timestamp of the last child win.
						hm.put(nm, val);
						hm.put("GUID_TX", StringUtil.getGuid());
						hm.put("TIMESTAMP", StringUtil.getCurrentMillis());
						hm.put("ISRECONCILED", "false");
					}
				}

			if(_dh==null)
				_dh=DBInitializer.getDbHelper();
			
				if (tableName.equalsIgnoreCase("AT_CONTENT_HOLDER_DETAILS")) {
					// Existing rows are looked up by BARCODE alone.
					ArrayList<AtContentHolderDetails> alCon=GenericDAO.getAtContentHolderDetailsInfo("BARCODE='" + escapeSql(hm.getAsString("BARCODE")) + "'");
					
					if(alCon==null||alCon.size()==0){
						insertRow(tableName,hm);
					}else{
						try{
							if(_dh==null)
								_dh=DBInitializer.getDbHelper();
							_dh.updateRow("AT_CONTENT_HOLDER_DETAILS", hm, "BARCODE='" + escapeSql(hm.getAsString("BARCODE")) + "'");
						}catch(Throwable t){}
					}
				} else {
						insertRow(tableName,hm);
					}
			}
			
		}catch(Throwable t){
			
		}
	}
	
	/**
	 * Returns true only when the message parses and holds at least one CONTENTDETAIL element. A
	 * parse or setup error is printed and leaves doc null, which returns false.
	 */
	public static boolean isElementExists(String message) {
		boolean result = false;

		//Get the DOM Builder Factory
		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();

		Document doc = null;
		
		try {
			doc = factory.newDocumentBuilder().parse(
							new ByteArrayInputStream(message.getBytes()));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		if (doc == null) {
			return result;
		}
		NodeList nodeList = doc.getElementsByTagName("CONTENTDETAIL");
		
		if (nodeList.getLength() != 0) {
			result = true;
		}


		return result;
	}
	
}
