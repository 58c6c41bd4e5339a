/*
 * Manages a tree of characteristics stored in the "Characteristics" table, where each record's
 * full path is built from its ancestors' ids and top-level records get "0". Adding computes the
 * path from the parent before inserting. Deleting loads the branch with loadBranch, refuses if any
 * node is referenced from Project_Characteristics, Doc_Characteristics or Characteristics_Map,
 * then marks linking rows and descendants before the root; the force variant skips that check.
 * createCharacteristic walks a slash-separated, URL-encoded name path, loading or inserting each
 * level, and convertDesCharsToChars turns design characteristic names into document
 * characteristics through CharacteristicsMapDB.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.doctypes.ARDDesignCharacteristic;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;

import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CharacteristicMgrDB extends CharacteristicDB
{

    private static final Logger _logger = LogMgr.getLogger(CharacteristicMgrDB.class);

	public CharacteristicMgrDB()	{ }

	// Add a new Characteristic to a parent characteristic
	// (if no parent, parentId is supposed to be "" or null)
	public void addCharacteristic(AppContext ctx, String Id, String parentId, BaseObject base) throws SQLException, Exception	{
		// check if name is empty
		String name = ((Characteristic) base).getName();
		// The name is checked before any database call, so an empty or null name fails without
		// reading the parent.
		if (name == null || name.length() == 0)	{
			throw new Exception("Name is empty.");
		}
		// get path
		String path = "";
		if (parentId != null && parentId.length() != 0)	{
			// computes path
			String parentPath = getParentPath(ctx, parentId);
			// The path is whatever getParentPath returns for the parent, followed by the parent
			// id; for example "P1" plus parent "P2" gives "P1P2". The 256-character cap therefore
			// limits depth by the total length of the ancestor ids.
			path = parentPath + parentId;
			// check the lenth of path
			if (path.length() > 256)
				throw new Exception("Too many levels in the tree.");
		}
		else	{
			// root level
			path = "0";
		}
		// set path
		((Characteristic) base).setFullPath(path);
		// start the record in database
		insert(ctx, Id, (Characteristic) base);
	}

	// markAsDeleted Characteristic
	public void deleteCharacteristic(AppContext ctx, String Id) throws SQLException, Exception	{
		// Goes through the overridden markAsDeleted, so the usage check still applies.
		markAsDeleted(ctx, Id);
	}

    // Deletes the reference with ID Id
    @Override
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException  {
		// look for usage
		if (isInUse(ctx, Id))	{
			// Thrown before anything is marked, so a refused delete leaves every table unchanged.
			throw new SQLForeignKeyException("This characteristic (or some of the cildren) is in use by other objects");
		}
		// delete the subtree
		markAsDeletedSubtree(ctx, Id);
		// delete the root
		markAsDeleted(ctx, Id, "Characteristics", "CharName", false);
	}

	// look for usage in the subtree
	private boolean isInUse(AppContext ctx, String Id) throws SQLException, Exception	{
		Vector list = new Vector();
		// The result is reset to false only when the branch has at least one entry; otherwise
		// loadBranch's own return value is passed through.
		boolean retval = loadBranch(ctx, Id, list, null);
		if (retval && list != null && (list.size() > 0))
		{
			retval = false;
			for (int i = 0; i < list.size(); i++)	{
				Characteristic childChar = (Characteristic) list.elementAt(i);
				// "Project_Characteristics", "Char_Id"
				if (existByForeignKey(ctx, "Project_Characteristics", "Char_Id", childChar.getObjectID())) {
					// Returns on the first reference found, checking the three linking tables in
					// this order for each node.
					return true;
				}
				// "Doc_Characteristics", "Char_Id"
				if (existByForeignKey(ctx, "Doc_Characteristics", "Char_Id", childChar.getObjectID())) {
					return true;
				}
				// "Characteristics_Map", "Characteristic_Id"
				if (existByForeignKey(ctx, "Characteristics_Map", "Characteristic_Id", childChar.getObjectID())) {
					return true;
				}
			}
		}
		return retval;
	}
	
	// Deletes the reference with ID Id
    public void markAsDeletedForce(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException  {
		
		// delete all references to this Charactristic in other tables
		Hashtable foriegnKeyTable = new Hashtable();
		// "Project_Characteristics", "Char_Id"
		foriegnKeyTable.put("Char_Id", Id);
		// The root's own linking rows are marked here because markAsDeletedSubtree skips the root
		// id.
		markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Project_Characteristics", null, false);
		
		// Clearing before each table keeps only one key in the filter; this matters most before
		// the Characteristic_Id key, where a leftover Char_Id would also filter
		// Characteristics_Map.
		foriegnKeyTable.clear();
		// "Doc_Characteristics", "Char_Id"
		foriegnKeyTable.put("Char_Id", Id);
		markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Doc_Characteristics", null, false);
		
		foriegnKeyTable.clear();
		// "Characteristics_Map", "Characteristic_Id"
		foriegnKeyTable.put("Characteristic_Id", Id);
		markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Characteristics_Map", null, false);

		// delete the subtree
		markAsDeletedSubtree(ctx, Id);
		// delete the root
		markAsDeleted(ctx, Id, "Characteristics", "CharName", false);
	}
	

	// Deletes the subtree with Id root Id
	private void markAsDeletedSubtree(AppContext ctx, String Id) throws SQLException, Exception	{
		Vector objectList = new Vector();
		boolean retval = loadBranch(ctx, Id, objectList, null);
		if (retval)
		{
			Hashtable foriegnKeyTable = new Hashtable();
			for (int i = 0; i < objectList.size(); i++)	{
				Characteristic subChar = (Characteristic) objectList.elementAt(i);
				String subId = subChar.getObjectID();
				// Entries equal to Id, ignoring case, are skipped, so the root is marked by the
				// caller after this returns.
				if (subId.compareToIgnoreCase(Id) != 0)
				{
					// delete all references to this Charactristic in other tables
					// "Project_Characteristics", "Char_Id"
					foriegnKeyTable.clear();
					foriegnKeyTable.put("Char_Id", subId);
					// For descendants, references in the three linking tables are marked before
					// the record itself.
					markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Project_Characteristics", null, false);
					// "Doc_Characteristics", "Char_Id"
					markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Doc_Characteristics", null, false);
					// "Characteristics_Map", "Characteristic_Id"
					foriegnKeyTable.clear();
					// Cleared again so the Char_Id key does not also filter Characteristics_Map.
					foriegnKeyTable.put("Characteristic_Id", subId);
					markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Characteristics_Map", null, false);
					// now delete the characteristic record
					markAsDeleted(ctx, subId, "Characteristics", "CharName", false);
				}
			}
		}
	}

	// Delete marked Characteristic cascade
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
		 // delete the main object
		BaseMgr.cleanup(ctx, age, running, "Characteristics", new CharacteristicDB());
	}

    /**
     * Each design characteristic name is looked up as a map code for the location, and every
     * characteristic id found becomes one DocumentCharacteristic for doc, so a name with two
     * mappings yields two entries and repeated ids are not filtered. Errors are logged and
     * rethrown.
     */
    public void convertDesCharsToChars(AppContext ctx, String locationId, Document doc, Vector desCharList) throws SQLException, Exception {
        // Null or empty input returns without touching the document.
        if (desCharList == null || desCharList.size() == 0)      {
            return;
        }
        Vector<DocumentCharacteristic> charList = new Vector<DocumentCharacteristic>();

        CharacteristicsMapDB characteristicMapDB = new CharacteristicsMapDB();
        try {
            for (int i=0; i<desCharList.size();i++) {
                ARDDesignCharacteristic value = (ARDDesignCharacteristic)desCharList.elementAt(i);
                Vector characteristicIds = characteristicMapDB.findCharacteristicIdList(ctx, value.getName(), locationId);
                for (int j=0; j<characteristicIds.size(); j++) {
                    DocumentCharacteristic newDocCharacteristic = new DocumentCharacteristic();
                    newDocCharacteristic.setCharacteristicID((String)characteristicIds.elementAt(j));
                    newDocCharacteristic.setDocumentID(doc.getObjectID());
                    charList.addElement(newDocCharacteristic);
                }
            }

            // With no matches the document is not updated at all.
            if (charList.size() > 0) {             //add char for doc
                DocumentDB docDB = new DocumentDB();
                doc.setDocCharList(charList);
                doc.setModified(true);
                docDB.update(ctx,doc);
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "CharacteristicMgrDB", "convertDesCharsToChars", ex.getMessage());
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "CharacteristicMgrDB", "convertDesCharsToChars", ex.getMessage());
            throw ex;
        }
    }

	/**
	 * Example: "ROOT/Color/Dark%20Red" splits into three parts; "ROOT" is skipped, "Color" is
	 * loaded or inserted under path "0" and gets, say, id C1, then "Dark Red" is found or created
	 * under path "C1". Splitting happens before decoding, so an encoded "%2F" stays inside one
	 * name. Returns the last level, or null when every part is "ROOT".
	 */
	public static Characteristic createCharacteristic(AppContext ctx, String fullPath) throws NameConflictException, Exception{
		CharacteristicDB characteristicDB = new CharacteristicDB();
		String[] charPathArray = fullPath.split("/");
		String fullPathChar = "0";
		Characteristic characteristic = null;
		for (int i = 0; i < charPathArray.length; i++){
			String charname = URLDecoder.decode(charPathArray[i], "UTF-8");
			if (!charname.equals("ROOT")) {
				characteristic = characteristicDB.loadByNameAndPath(ctx, charname, fullPathChar);
				if(characteristic == null) {
					// Only names missing at this path get a new id from the context's generator
					// for the current site.
					String charId = ctx.getIdGenerator().getNextCharacteristicID(ctx.getSiteID());
					characteristic = new Characteristic();
					characteristic.setName(charname);
					characteristic.setFullPath(fullPathChar);
					characteristicDB.insert(ctx,charId, characteristic);
				}
				String newCharID = characteristic.getObjectID();
				// The first real level replaces "0" rather than appending to it, so children of a
				// top-level record store just that record's id.
				if(fullPathChar.equals("0")) {
					fullPathChar = newCharID;
				} else {
					fullPathChar = fullPathChar + newCharID;
				}
			}
		}
		return characteristic;
	}

}
