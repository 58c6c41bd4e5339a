/*
 * Loads characteristics by id or by readable path. The first lookup reads every characteristic at
 * once and keeps two maps for the life of the loader. Each readable key is built from the stored
 * full path, which holds ancestor ids packed as 16-character segments.
 */
package com.dorviza.webcenter.graph.loader.impl;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.graph.loader.ICharacteristicLoader;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.CharacteristicDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CharacteristicDBLoader extends AbstractDBLoader<Characteristic> implements ICharacteristicLoader
{
    private final CharacteristicDB db = new CharacteristicDB();
    /**
     * Stays null until loadTree finishes; that null is what tells loadTree it still has work to
     * do.
     */
    private Map<String, Characteristic> characteristicKeyMap = null;
    /**
     * Filled before any path is resolved, because resolving a path looks up ancestors here.
     */
    private Map<String, Characteristic> characteristicIdMap = null;

    /**
     * Turns the stored path into a name path. Each 16-character segment is replaced by the mapped
     * characteristic's name, then the characteristic's own name is added. Example: path
     * "AAAAAAAAAAAAAAAABBBBBBBBBBBBBBBB" with names Color for A, Red for B and Dark for the object
     * gives "ROOT/Color/Red/Dark". A path of "0" gives "ROOT/Dark".
     */
    private void resolveCharacteristicFullPath( Characteristic characteristic )
    {
        StringBuilder path = new StringBuilder("ROOT/");

        String currentPath = characteristic.getFullPath();

        while(StringUtils.checkForValue(currentPath) && !currentPath.equals("0"))
        {
            // A leftover shorter than 16 characters makes substring throw
            // StringIndexOutOfBoundsException.
            final String currentCharID = currentPath.substring(0, 16);

            final Characteristic parentCharacteristic = characteristicIdMap.get(currentCharID);

            // Every ancestor id must be in the loaded list; otherwise the whole tree load fails
            // with this exception.
            if(parentCharacteristic==null)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "No such characteristic mapped " + currentCharID);
            }

            path.append(parentCharacteristic.getName()).append('/');

            currentPath = currentPath.substring(16);
        }

        path.append(characteristic.getName());

        characteristic.setReadableFullPath( path.toString() );
    }

    /**
     * Loads only once per instance, with no refresh afterwards. The id map is filled completely
     * before any path is resolved, so ancestors are found whatever order the list has. The key map
     * is built locally and published last, so an exception leaves characteristicKeyMap null and
     * the next call retries from scratch.
     */
    private void loadTree() throws SQLException
    {
        if(characteristicKeyMap!=null) return;

        final Map<String, Characteristic> keyMap = new HashMap<String, Characteristic>();
        characteristicIdMap = new HashMap<String, Characteristic>();

        final List<Characteristic> characteristics =  db.loadList(ctx);

        for ( Characteristic ch : characteristics )
        {
            characteristicIdMap.put( ch.getObjectID(), ch );
        }

        for ( Characteristic ch : characteristics )
        {
            resolveCharacteristicFullPath( ch );

            // Two characteristics with the same readable path collide here; the later one in the
            // list wins.
            keyMap.put( ch.getReadableFullPath(), ch );
        }

        characteristicKeyMap = keyMap;
    }

    @Override
    protected Characteristic loadByKey(String key) throws SQLException
    {
        // Lookups trigger the lazy load, so the first call pays for reading the whole list.
        loadTree();
        return characteristicKeyMap.get(key);
    }

    @Override
    protected Characteristic loadById(String id) throws SQLException
    {
        // An unknown id returns null from the map.
        loadTree();
        return characteristicIdMap.get(id);
    }
}
