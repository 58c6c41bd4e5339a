/*
 * Links source definitions to target objects per location and records each link in a map table:
 * design characteristics to derived characteristics, userfields to attributes, and predefined
 * userfields to restricted sets. It also offers read-only list queries over those three maps. Each
 * public method checks the caller identity and then opens a context through the shared setup
 * helper. The three mapping methods turn off auto-commit, commit on success, and roll back in
 * finally when a handler caught an exception. Every public method releases connections in finally.
 * mapCharacteristic relies on createCharacteristic, which walks the design path level by level
 * inside the caller's open transaction and neither commits nor releases on its own.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless with bean-managed transactions, so the container starts no transaction for these
 * methods and each one drives commit and rollback on the JDBC connection itself; the bean is
 * reachable both as a local no-interface view and through the remote interface.
 */
@Stateless(mappedName = "webcenter/ejb/MigrationMgrTM")
@LocalBean
@Remote (MigrationMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class MigrationMgrTMBean implements MigrationMgrTM {

    // Per-instance helper holding the current context and its connection; every method reads the
    // context from it, so setupWebCenterContext must run before any database work and
    // releaseConnections after it. The container does not hand one stateless instance to two
    // callers at once, which keeps this shared state from being used concurrently.
    protected EjbSetup _setupUtil = new EjbSetup();
    // Class-wide logger; each caught failure is logged at SEVERE before being wrapped and
    // rethrown.
    private static final Logger _logger=LogMgr.getLogger(MigrationMgrTMBean.class);

    // Runs once after the container creates the instance and before any business method; a setup
    // failure is printed and rethrown as EJBException, a system exception, so the instance is not
    // put into service.
    @PostConstruct()
    public void ejbCreate() throws CreateException {
        try {
            _setupUtil.setupEnvironment();
        }catch(Exception ex){
          System.out.println("While creating Bean " + ex.getMessage());
          throw new EJBException(ex);
        }
    }


    // Ensures a derived characteristic exists at this location for each level of the target's
    // design path and returns the one for the full path. Levels are prefixes of the full path in
    // steps of four characters. Each prefix is loaded as a design characteristic and looked up in
    // the characteristics map; the mapped characteristic is reused, or a new one is created
    // together with its map entry. Runs inside the caller's transaction and on failure rolls back
    // and throws the remote exception.
    private Characteristic createCharacteristic(DesignCharacteristic target,String locationId) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        boolean doRollback=false;
        Characteristic newChar=null;
        try
        {
            AppContext ctx=_setupUtil.getWebCenterContext();

            //begin transaction
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            // Each tree level adds four characters of design path, so level n covers the first 4*n
            // characters. Example: target path ABCDEFGHIJKL gives the prefixes ABCD, ABCDEFGH and
            // ABCDEFGHIJKL over three passes. A path shorter than four characters, or one whose
            // length is not a multiple of four, makes substring throw
            // StringIndexOutOfBoundsException, which the last handler reports as
            // UNKNOWNEXCEPTION_TAG.
            int PathLength=4;

            int treeLevel=1;
            int currentPathLength = PathLength * treeLevel;

            String target_path = target.getFullPath();

            String desCharPath = target_path.substring(0,currentPathLength);

            // Full path given to characteristics created at the current level: "0" at the top
            // level, then the concatenated object ids of the characteristics above. Example: if
            // level one resolves to id X1 and level two to X2, a new level-three characteristic
            // gets path X1X2.
            String charPath="0";
            CharacteristicsMapDB characteristicsMapDB = new CharacteristicsMapDB();
            CharacteristicDB characteristicDB = new CharacteristicDB();

            // Ends only when the prefix equals the whole target path or an exception leaves the
            // method.
            while(true)
            {
                Characteristic characteristic = new Characteristic();

                DesignCharacteristic desCharObj = new DesignCharacteristic();
                DesignCharacteristicMgrDB designCharDB = new DesignCharacteristicMgrDB();

                //load the design characteristic for the given desCharPath
                designCharDB.load(ctx, desCharPath, desCharObj);

                //load the derived characteristic id from the characteristic map, for the given desCharObj path and given location
                String matchedCharId= characteristicsMapDB.findCharacteristicId(ctx, desCharObj.getFullPath(), locationId);

                // An empty id from the map lookup means this prefix has no derived characteristic
                // at this location yet, so one is created and mapped; otherwise the mapped one is
                // loaded and reused unchanged.
                if(matchedCharId.length() == 0 )
                {

                    //no matching found, create new derived characteristic

                    characteristic.setName(desCharObj.getDescription());
                    characteristic.setFullPath(charPath);

    				//generate unique id for the derivedCharacteristic
    				String id = ctx.getIdGenerator().getNextCharacteristicID(ctx.getSiteID());

    				//insert the new characteristic
    				characteristicDB.insert(ctx, id, characteristic);
                    // The id has to be on the object before the map entry is built and before the
                    // next level extends charPath with it.
                    characteristic.setObjectID(id);

                    //insert the characteristics map entry
                    CharacteristicsMap newCharMap = new CharacteristicsMap();

                    // The map entry records the design path, its code and the location, so a later
                    // lookup of this prefix at this location finds the characteristic just created
                    // instead of creating another.
                    newCharMap.setCode(desCharObj.getCode());

                    newCharMap.setLocationId(locationId);
                    newCharMap.setCharacteristicId(characteristic.getObjectID());
                    newCharMap.setFullPath(desCharObj.getFullPath());
                    newCharMap.setModified(true);
                    String newCharacteristicMapId = ctx.getIdGenerator().getNextCharacteristicMapIndex(ctx.getSiteID());
                    characteristicsMapDB.insert(ctx,newCharacteristicMapId,newCharMap);
                } else {

    				//there is already a derived Characteristic for the matched id, load it
    				if(!characteristicDB.load(ctx,matchedCharId,characteristic)) {
                        // A map entry pointing at a characteristic that cannot be loaded aborts
                        // the walk; the handlers below catch it and roll back.
                        ObjectDoesNotExistException ex = new ObjectDoesNotExistException("characteristic being loaded does not exist");
                        _logger.logp(Level.SEVERE,"MigrationMgrTMBean","mapCharacteristic",ex.getMessage());
                        throw ex;
                    }
    			}

                // Stop at the full path; the characteristic handled on this last pass, found or
                // created, is the result.
                if(desCharPath.equals(target_path))
                {
                    newChar = characteristic;
                    break;
                }

                //traverse to the next tree level
                if(charPath.equals("0"))
                {
                    // The top level contributes no prefix, so its id starts the path instead of
                    // being appended to "0".
                    charPath = characteristic.getObjectID();
                }
                else
                {
                     charPath = charPath+characteristic.getObjectID();
                }

                // Advance one level; the next pass looks up the prefix four characters longer.
                treeLevel = treeLevel +1;
                currentPathLength = PathLength * treeLevel;
                desCharPath=target_path.substring(0,currentPathLength);
            }
        }
        catch(IllegalArgumentException ex)
        {
            // Every failure sets the rollback flag and is rethrown tagged by exception type;
            // IllegalArgumentException and SQLException are matched first because the last handler
            // takes every other Exception.
            doRollback = true;
            _logger.logp(Level.SEVERE,"MigrationMgrTMBean","createCharacteristic",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }
        catch (java.sql.SQLException ex)
        {
            doRollback = true;
            _logger.logp(Level.SEVERE,"MigrationMgrTMBean","createCharacteristic",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }
        catch (Exception ex)
        {
            doRollback = true;
            _logger.logp(Level.SEVERE,"MigrationMgrTMBean","createCharacteristic",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        finally
        {
            // Rolls back every characteristic and map entry this walk inserted, along with other
            // uncommitted work on that connection; a failing rollback is only logged, so the
            // original exception still propagates.
            if (doRollback)
            {
                try
                {
                 _setupUtil.getWebCenterContext().getConnection().rollback();
                }
                catch(Exception ex)
                {
                    _logger.logp(Level.SEVERE,"MigrationMgrTMBean","mapCharacteristic",ex.getMessage());
                }
            }
        }

        // Reached only after the loop broke at the full path, so newChar holds the characteristic
        // set there.
        return newChar;
    }

    // Records which derived characteristic a design path maps to at a location, first creating the
    // chain of derived characteristics when the map carries no characteristic id. Returns true
    // after commit; errors inside the transaction are thrown as the remote exception rather than
    // returned as false.
    public boolean mapCharacteristic(String userIdentity, CharacteristicsMap map) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        // Identity is checked before any connection is opened.
        UserIdUtils.userIdCheck(userIdentity);

        boolean retval = false;
        boolean doRollback = false;
        try
        {
            // If the context cannot be set up, connections are released here, because the finally
            // block of the main try below is not yet in force.
            _setupUtil.setupWebCenterContext();
        }
        catch(java.sql.SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try
        {
            AppContext ctx = _setupUtil.getWebCenterContext();

            //begin transaction
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            // Replaced by createCharacteristic's result only on the path where the characteristic
            // id is blank.
            Characteristic characteristic = new Characteristic();

            String characteristicId = map.getCharacteristicId();
            String locationId       = map.getLocationId();
            String code             = map.getCode();
            String path             = map.getFullPath();

            // A null or empty characteristic id asks for a characteristic derived from the design
            // characteristic at path; a non-empty id is mapped as given.
            if(characteristicId==null || characteristicId.length()==0)
            {
                //the characteristic id is empty
                //this means we have to check if the characteristic path
                //that is being sent in, is an existing design characteristic

                DesignCharacteristicMgrDB designCharDB = new DesignCharacteristicMgrDB();

                DesignCharacteristic target = new DesignCharacteristic();
                // The path must already exist as a design characteristic; otherwise the call fails
                // and the transaction rolls back.
                if(!designCharDB.load(ctx,path, target)) {
                    ObjectDoesNotExistException ex = new ObjectDoesNotExistException("Characteristic being loaded does not exist.");
                    _logger.logp(Level.SEVERE,"MigrationMgrTMBean","mapCharacteristic",ex.getMessage());
                    throw ex;
                }
                // else create a derived characteristic and get the derivedCharId
                characteristic = createCharacteristic(target, locationId);
                // From here on, the id of the characteristic for the full path is what gets
                // mapped.
                characteristicId = characteristic.getObjectID();
            }

            //If exists, update
            CharacteristicsMapDB characteristicsMapDB = new CharacteristicsMapDB();
            CharacteristicsMap characteristicsMap = new CharacteristicsMap();
			// An existing entry for this path and location is updated only when its characteristic
			// id or code differs, both compared ignoring case; an unchanged entry is left alone
			// and its modified flag is not touched. When createCharacteristic ran, it may already
			// have written an entry for this path and location, so this branch may only bring the
			// code in line with the caller's.
			if(characteristicsMapDB.load(ctx,path,locationId,characteristicsMap)) {

                //check for if anything has changed
                String foundId = characteristicsMap.getCharacteristicId();
                if( !foundId.equalsIgnoreCase(characteristicId) || !characteristicsMap.getCode().equalsIgnoreCase(code) ) {
                    characteristicsMap.setCharacteristicId(characteristicId);
                    characteristicsMap.setCode(code);
                    characteristicsMap.setModified(true);
                    characteristicsMapDB.update(ctx,characteristicsMap);
                }

            }//else create and insert /map entry
			else {

                // No entry yet, so one is inserted under a fresh map index from the site's id
                // generator.
                CharacteristicsMap newMap = new CharacteristicsMap();
                newMap.setCode(code);
                newMap.setFullPath(path);
                newMap.setLocationId(locationId);
                newMap.setCharacteristicId(characteristicId);
                newMap.setModified(true);

                String newCharacteristicMapId = ctx.getIdGenerator().getNextCharacteristicMapIndex(ctx.getSiteID());
                characteristicsMapDB.insert(ctx,newCharacteristicMapId,newMap);
			}

            //end the transaction
            _setupUtil.getWebCenterContext().getConnection().commit();
            // Set only after the commit succeeds.
            retval = true;
        }
        catch(IllegalArgumentException ex)
        {
            // Same tagging as in createCharacteristic; each handler sets the flag that makes
            // finally roll back.
            doRollback = true;
            _logger.logp(Level.SEVERE,"MigrationMgrTMBean","mapCharacteristic",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }
        catch (java.sql.SQLException ex)
        {
            doRollback = true;
            _logger.logp(Level.SEVERE,"MigrationMgrTMBean","mapCharacteristic",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }
        catch (Exception ex)
        {
            doRollback = true;
            _logger.logp(Level.SEVERE,"MigrationMgrTMBean","mapCharacteristic",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        finally
        {
            // Rollback has to run before releaseConnections, which gives up the connection it
            // needs; connections are released on success and failure alike.
            if (doRollback)
            {
                try
                {
                 _setupUtil.getWebCenterContext().getConnection().rollback();
                }
                catch(Exception ex)
                {
                    _logger.logp(Level.SEVERE,"MigrationMgrTMBean","mapCharacteristic",ex.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }

        return retval;
    }

    // Maps a userfield of a document type at a location onto an attribute. When no attribute id is
    // given, the attribute is created from the stored userfield. The attribute is then optionally
    // added to a category, and the map entry is inserted or updated. Returns true after commit.
    public boolean mapUserfieldToAttribute(String userIdentity, UserfieldAttributeMap map,String categoryId) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);

        boolean retval = false;

        int userfieldId = map.getUserfieldId();
            String docTypeId = map.getDocTypeId();
            String locationId = map.getLocationId();
            String attributeId = map.getAttributeId();

           // Parameter checks run before a connection is opened, so bad input fails without
           // touching the database: a zero userfield id, or a null or empty doc type id, is
           // rejected with INVALIDPARAMETER_TAG.
           if(0 == userfieldId)
                throw new com.valvonex.wc.ejb.WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid userfieldId parameter");

            if(null == docTypeId || 0 == docTypeId.length())
                throw new com.valvonex.wc.ejb.WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid docTypeId parameter");
        boolean doRollback=false;
        try
        {
            // As in mapCharacteristic, a setup failure releases connections here because the main
            // finally is not yet in force.
            _setupUtil.setupWebCenterContext();
        }
        catch(java.sql.SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try
        {
            AppContext ctx = _setupUtil.getWebCenterContext();

            //begin transaction
            ctx.getConnection().setAutoCommit(false);

            AttributeDB attributeDB= new AttributeDB();
            Attribute attribute = new Attribute();

            Userfield userfield = new Userfield();
            UserfieldDB userfieldDB= new UserfieldDB();

                // If attributeId is not supplied, an attribute must be created
                // based on the userfield being converted.
                if(attributeId==null || attributeId.length()==0)
                {
                    //the attribute id is empty
                    //this means we have to load the userfield
                    //according to the userfieldId and docTypeId map values.
                    if(!userfieldDB.load(ctx,userfieldId,docTypeId, userfield)) {
                        // Without a stored userfield for this id and doc type there is nothing to
                        // copy the attribute from, so the whole call fails and rolls back.
                        ObjectDoesNotExistException ex = new ObjectDoesNotExistException("userfield being loaded does not exist");
                        _logger.logp(Level.SEVERE,"MigrationMgrTMBean","mapUserfieldToAttribute",ex.getMessage());
                        throw ex;
                    }
                    // The new attribute copies name, description, unit and default expression from
                    // the userfield.
                    attribute.setName(userfield.getName());
                    attribute.setDescription(userfield.getDescription());
                    attribute.setUnitTypeID(userfield.getUnitID());

                    // A userfield with a predefined id gets the restricted set recorded in the
                    // predefined-to-restricted-set map for that id and location, which
                    // mapPredefinedToRSet writes, so that mapping has to exist first for the
                    // attribute to receive a set.
                    final String predefId = userfield.getPredefinedID();
                    if(predefId != null && predefId.length()>0){
                        final PredefinedRSetMapDB predefRSetMapDB = new PredefinedRSetMapDB();
                        final String rsetId = predefRSetMapDB.findRSetId(ctx, predefId, locationId);
                        attribute.setRestrictedSetID(rsetId);
                    }

                    attribute.setDefaultExpression(userfield.getExpression());

                    //attribute type from userfield is always the same type.
                    attribute.setType(12);

                    // The generated id is written back into attributeId, so the category and map
                    // steps below use the same variable whether the attribute was created here or
                    // supplied.
                    attributeId = ctx.getIdGenerator().getNextAttributeID(ctx.getSiteID());

                    //insert the new attribute
                    attributeDB.insert(ctx,attributeId,attribute);
                    attribute.setObjectID(attributeId);
                }

                // attribute is to be added to passed in category
                if(null != categoryId && 0 < categoryId.length()) {
                    // The category link is added only when the attribute is not already found in
                    // that category, so repeating the call adds no second link; a null or empty
                    // categoryId skips this step.
                    final CategoryDB categoryDB = new CategoryDB();
                    final AttributeCategoryDB attrCategoryDB = new AttributeCategoryDB();
                    if(null == attrCategoryDB.findAttributeCategory(ctx, attributeId,categoryId, false))
                        categoryDB.addAttribute(ctx, categoryId, attributeId);
                }

                // create or update the userfield to attribute mapping

                UserfieldAttributeMapDB userfieldAttributeMapDB = new UserfieldAttributeMapDB();
                UserfieldAttributeMap userfieldAttributeMap = new UserfieldAttributeMap();
                String foundId = "";
                // A failed load leaves foundId empty, and so does a loaded entry with a null or
                // empty attribute id; both cases insert a new entry rather than update.
                if(userfieldAttributeMapDB.load(ctx,userfieldId,docTypeId,locationId,userfieldAttributeMap))
                {
                    foundId = userfieldAttributeMap.getAttributeId();
                }

                if (foundId != null && foundId.length() > 0) {

                    //check for if anything has changed
                    if( !foundId.equalsIgnoreCase(attributeId) ) {
                        // Update only when the mapped attribute differs, compared ignoring case;
                        // an identical mapping writes nothing.
                        userfieldAttributeMap.setAttributeId(attributeId);
                        userfieldAttributeMap.setModified(true);
                        userfieldAttributeMapDB.update(ctx,userfieldAttributeMap);
                    }

                }//else create and insert /map entry
                else {
                    // New entry keyed by userfield id, doc type id and location, stored under a
                    // fresh index from the site's id generator.
                    UserfieldAttributeMap newMap = new UserfieldAttributeMap();
                    newMap.setUserfieldId(userfieldId);
                    newMap.setDocTypeId(docTypeId);
                    newMap.setLocationId(locationId);
                    newMap.setAttributeId(attributeId);
                    newMap.setModified(true);

                    final String newUserfieldAttributeMapId = ctx.getIdGenerator().getNextUserfieldAttributeMapIndex(ctx.getSiteID());
                    userfieldAttributeMapDB.insert(ctx,newUserfieldAttributeMapId,newMap);
                }

            //end the transaction
            _setupUtil.getWebCenterContext().getConnection().commit();
            retval = true;
        }
        catch(IllegalArgumentException ex)
        {
            // Same tagging and rollback flag as the other mapping methods.
            doRollback = true;
            _logger.logp(Level.SEVERE,"MigrationMgrTMBean","mapUserfieldToAttribute",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }
        catch (java.sql.SQLException ex)
        {
            doRollback = true;
            _logger.logp(Level.SEVERE,"MigrationMgrTMBean","mapUserfieldToAttribute",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }
        catch (Exception ex)
        {
            doRollback = true;
            _logger.logp(Level.SEVERE,"MigrationMgrTMBean","mapUserfieldToAttribute",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        finally
        {
            if (doRollback)
            {
                try
                {
                 _setupUtil.getWebCenterContext().getConnection().rollback();
                }
                catch(Exception ex)
                {
                    _logger.logp(Level.SEVERE,"MigrationMgrTMBean","mapUserfieldToAttribute",ex.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }

        return retval;
    }

    // Maps a predefined userfield at a location onto a restricted set. When no set id is given,
    // the set is built from the predefined userfield and its values. The map entry is then
    // inserted or updated. Returns true after commit.
    public boolean mapPredefinedToRSet(String userIdentity, PredefinedRSetMap map) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);

        boolean retval = false;

        String predefinedId     = map.getPredefinedId();
        String locationId       = map.getLocationId();
        String restrictedSetId  = map.getRSetId();

        boolean doRollback=false;
        try
        {
            _setupUtil.setupWebCenterContext();
        }
        catch(java.sql.SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try
        {
            //begin transaction
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            AppContext ctx = _setupUtil.getWebCenterContext();

            //if the restrictedset id is empty
            //this means we have to load values from
            //predefined and save them into rset
            final RestrictedSetDB restrictedSetDB = new RestrictedSetDB();
            final PredefinedUserfield predefinedUserfield = new PredefinedUserfield();
            final PredefinedUserfieldDB predefinedUserfieldDB= new PredefinedUserfieldDB();
            final RestrictedSet restrictedSet= new RestrictedSet();


            // A null or empty set id means the set is built here from the predefined userfield,
            // which must exist or the call fails and rolls back.
            if(restrictedSetId==null || restrictedSetId.length()==0)
            {
                if(!predefinedUserfieldDB.load(ctx,predefinedId, predefinedUserfield)){
                    ObjectDoesNotExistException ex = new ObjectDoesNotExistException("predefinedId being loaded does not exist");
                    _logger.logp(Level.SEVERE,"MigrationMgrTMBean","mapPredefinedToRSet",ex.getMessage());
                    throw ex;
                }

                // The set takes the manual-entry flag and name of the predefined userfield, and
                // its unit id becomes the set's attribute type id.
                restrictedSet.setAllowManual(predefinedUserfield.isAllowManual());
                restrictedSet.setName(predefinedUserfield.getName());
                restrictedSet.setAttributeTypeID(predefinedUserfield.getUnitID());

                // The id is generated before the values are built because each value carries it as
                // its restricted set id.
                restrictedSetId = ctx.getIdGenerator().getNextRestrictedSetID(ctx.getSiteID());
                restrictedSet.setObjectID(restrictedSetId);

                final PredefinedUserfieldValueDB predefinedUFValueDB= new PredefinedUserfieldValueDB();

                Vector<PredefinedUserfieldValue> valueList = new Vector<PredefinedUserfieldValue>();
                // Each predefined value is copied in its string form. The values list is set only
                // when it holds at least one value, so a predefined userfield with no values, or
                // whose value load returns false, yields a set without a values list.
                if(predefinedUFValueDB.load(ctx,predefinedId,valueList))
                {
                    Vector<RestrictedSetValue> rsValList = new Vector<RestrictedSetValue>();
                    for(int i=0; i<valueList.size();i++){
                        PredefinedUserfieldValue value = valueList.elementAt(i);
                        RestrictedSetValue rsValue = new RestrictedSetValue();
                        rsValue.setRestrictedSetID(restrictedSet.getObjectID());
                        rsValue.setStringValue(value.getValueAsString());
                        rsValList.addElement(rsValue);
                    }
                    if(rsValList.size()>0)
                        restrictedSet.setValuesList(rsValList);
                }
                restrictedSetDB.update(ctx,restrictedSet);
            }

            //create or update the predefined to resctricted set mapping
            String foundId = "";
            final PredefinedRSetMapDB predefinedRSetMapDB = new PredefinedRSetMapDB();
            final PredefinedRSetMap predefinedRSetMap = new PredefinedRSetMap();
            // As in mapUserfieldToAttribute, a missing entry or one with an empty set id leads to
            // an insert, and an existing entry is updated only when the set id differs ignoring
            // case.
            if(predefinedRSetMapDB.load(ctx,predefinedId,locationId,predefinedRSetMap))
            {
                foundId = predefinedRSetMap.getRSetId();
            }

            if (foundId != null && foundId.length() > 0) {

                if(!foundId.equalsIgnoreCase(restrictedSetId)) {
                    predefinedRSetMap.setRSetId(restrictedSetId);
                    predefinedRSetMap.setModified(true);
                    predefinedRSetMapDB.update(ctx,predefinedRSetMap);
                }
            } else {
                final PredefinedRSetMap newMap = new PredefinedRSetMap();
                newMap.setPredefinedId(predefinedId);
                newMap.setRSetId(restrictedSetId);
                newMap.setLocationId(locationId);
                newMap.setModified(true);
                // Fresh map index from the site's id generator for the new entry.
                final String newId = ctx.getIdGenerator().getNextPredefinedRSetMapIndex(ctx.getSiteID());
                predefinedRSetMapDB.insert(ctx,newId,newMap);
            }
            //end the transaction
            _setupUtil.getWebCenterContext().getConnection().commit();
            retval = true;
        }
        catch(IllegalArgumentException ex)
        {
            // Same tagging and rollback flag as the other mapping methods.
            doRollback = true;
            _logger.logp(Level.SEVERE,"MigrationMgrTMBean","mapPredefinedToRSet",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }
        catch (java.sql.SQLException ex)
        {
            doRollback = true;
            _logger.logp(Level.SEVERE,"MigrationMgrTMBean","mapPredefinedToRSet",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }
        catch (Exception ex)
        {
            doRollback = true;
            _logger.logp(Level.SEVERE,"MigrationMgrTMBean","mapPredefinedToRSet",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        finally
        {
            if (doRollback)
            {
                try
                {
                 _setupUtil.getWebCenterContext().getConnection().rollback();
                }
                catch(Exception ex)
                {
                    _logger.logp(Level.SEVERE,"MigrationMgrTMBean","mapPredefinedToRSet",ex.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }

        return retval;
    }

    // Returns the userfield-to-attribute map entries for a location, selected by the DB helper
    // from getAll and modifiedSince; nothing is written here, so there is no commit or rollback.
    public Vector getUserfieldAttributeMapList(String userIdentity, String locationId, boolean getAll, long modifiedSince) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);

        Vector<UserfieldAttributeMap> result = new Vector<UserfieldAttributeMap>();

        try
        {
            _setupUtil.setupWebCenterContext();
        }
        catch(java.sql.SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try
        {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            AppContext ctx = _setupUtil.getWebCenterContext();

            final UserfieldAttributeMapDB userfieldAttributeMapDB = new UserfieldAttributeMapDB();
            // The helper fills result in place; on an exception the partly filled vector is
            // dropped and the remote exception is thrown instead.
            userfieldAttributeMapDB.loadList(ctx, locationId, getAll, modifiedSince, result);
        }
        catch(IllegalArgumentException ex)
        {
        _logger.logp(Level.SEVERE,"MigrationMgrTMBean","getUserfieldAttributeMapList",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }
        catch (java.sql.SQLException ex)
        {
            _logger.logp(Level.SEVERE,"MigrationMgrTMBean","getUserfieldAttributeMapList",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }
        catch (Exception ex)
        {
            _logger.logp(Level.SEVERE,"MigrationMgrTMBean","getUserfieldAttributeMapList",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        finally
        {
            _setupUtil.releaseConnections();
        }

        return result;
    }

    // Same shape as getUserfieldAttributeMapList but over characteristic map entries; this helper
    // takes the result vector before getAll and modifiedSince.
    public Vector getCharacteristicsMapList(String userIdentity, String locationId, boolean getAll, long modifiedSince) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);

        Vector result= new Vector();
        try
        {
            _setupUtil.setupWebCenterContext();
        }
        catch(java.sql.SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try
        {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            AppContext ctx = _setupUtil.getWebCenterContext();
            CharacteristicsMapDB characteristicsMapDB = new CharacteristicsMapDB();
            characteristicsMapDB.loadList(ctx,locationId,result,getAll,modifiedSince);
        }
        catch(IllegalArgumentException ex)
        {
        _logger.logp(Level.SEVERE,"MigrationMgrTMBean","getCharacteristicsMapList",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }
        catch (java.sql.SQLException ex)
        {
            _logger.logp(Level.SEVERE,"MigrationMgrTMBean","getCharacteristicsMapList",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }
        catch (Exception ex)
        {
            _logger.logp(Level.SEVERE,"MigrationMgrTMBean","getCharacteristicsMapList",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        finally
        {
            _setupUtil.releaseConnections();
        }

        return result;
    }

    // Lists predefined-to-restricted-set map entries for a location with no change filter, and
    // leaves the connection's auto-commit setting as the setup helper left it.
    public Vector getPredefinedRSetMapList(String userIdentity, String locationId) throws com.valvonex.wc.ejb.WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);

        Vector result=new Vector();
        try
        {
            _setupUtil.setupWebCenterContext();
        }
        catch(java.sql.SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try
        {
            AppContext ctx = _setupUtil.getWebCenterContext();
            PredefinedRSetMapDB predefinedRSetMapDB = new PredefinedRSetMapDB();
            // The helper fills result in place, and the vector is returned only when no exception
            // occurred.
            predefinedRSetMapDB.loadList(ctx,locationId,result);
        }
        catch(IllegalArgumentException ex)
        {
        _logger.logp(Level.SEVERE,"MigrationMgrTMBean","getPredefinedRSetMapList",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }
        catch (java.sql.SQLException ex)
        {
            _logger.logp(Level.SEVERE,"MigrationMgrTMBean","getPredefinedRSetMapList",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }
        catch (Exception ex)
        {
            _logger.logp(Level.SEVERE,"MigrationMgrTMBean","getPredefinedRSetMapList",ex.getMessage());
            throw new com.valvonex.wc.ejb.WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        finally
        {
            _setupUtil.releaseConnections();
        }

        return result;
    }

}
