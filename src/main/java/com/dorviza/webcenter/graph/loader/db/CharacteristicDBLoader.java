package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.graph.loader.ICharacteristicLoader;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.CharacteristicDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loader for characteristic data
 */
public class CharacteristicDBLoader extends AbstractDBLoader<Characteristic> implements ICharacteristicLoader {
    
    /**
     * Data access object for Characteristic
     */
    @Inject
    private CharacteristicDB db;
    /**
     * Lookup map for characteristics based on the upper-case readable full path
     */
    private Map<String, Characteristic> characteristicKeyMap = null;
    /**
     * Lookup map for characteristics based on ID
     */
    private Map<String, Characteristic> characteristicIdMap = null;
    
    /**
     * As characteristics are in a tree structure, resolve the full path of a characteristic using the hierarchical tree.
     * 
     * @param characteristic    The characteristic to load the full path for
     */
    private void resolveCharacteristicFullPath(Characteristic characteristic) {
        // The stored path is a run of 16-character ancestor IDs, and each is replaced by that
        // ancestor's name in the order it appears. Example: IDs A then B, for a characteristic
        // named C, give ROOT/nameA/nameB/C. A path of "0" adds no ancestors and gives ROOT/C.
        StringBuilder path = new StringBuilder("ROOT/");
        String currentPath = characteristic.getFullPath();
        //iterate while parent != 0
        while(StringUtils.checkForValue(currentPath) && !currentPath.equals("0")) {
            String currentCharID = currentPath.substring(0,16);
            Characteristic parentCharacteristic = characteristicIdMap.get(currentCharID);
            if(parentCharacteristic == null) {
                // Every ancestor ID must have been loaded by loadTree. An unknown one is raised as
                // a state error, not reported as a missing result.
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "No such characteristic mapped " + currentCharID);
            }
            path.append(parentCharacteristic.getName()).append('/');
            currentPath = currentPath.substring(16);
        }
        path.append(characteristic.getName());
        characteristic.setReadableFullPath(path.toString());
    }
    
    /**
     * Load all characteristic and resolve their full path
     * @throws SQLException     If loading the characteristics fails
     */
    private void loadTree() throws SQLException {
        // The tree is read once per loader instance and then served from the maps. Later changes
        // in the database are not seen by this instance.
        if(characteristicKeyMap != null) {
            return;
        }        
        Map<String, Characteristic> keyMap = new HashMap<>();
        characteristicIdMap = new HashMap<>();
        //load all characteristic data from the database
        List<Characteristic> characteristics = db.loadList(ctx);
        //resolve the 'huge id' into its path
        //poulate a map with id -> characteristic values
        for(Characteristic ch: characteristics) {
            // All IDs must be mapped before any path is resolved, since a characteristic may come
            // before its ancestors in the list.
            characteristicIdMap.put(ch.getObjectID(), ch);
        }
        //actually resolve all 'ids' into the full path of a characteristic
        for(Characteristic ch: characteristics) {
            resolveCharacteristicFullPath(ch);
            // Keys are upper-cased so loadByKey matches readable paths regardless of case.
            keyMap.put(ch.getReadableFullPath().toUpperCase(), ch);
            //reset the status of the characteristic object instance 
            ch.successfulUpdate();
        }
        characteristicKeyMap = keyMap;
    }

    @Override
    protected Characteristic loadByKey(String key) throws SQLException {
        loadTree();
        // The key is upper-cased to match the map. A null key throws NullPointerException.
        return characteristicKeyMap.get(key.toUpperCase());
    }
    
    @Override
    protected Characteristic loadById(String id) throws SQLException {
        loadTree();
        return characteristicIdMap.get(id);
    }
}
