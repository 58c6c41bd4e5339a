/*
 * Builds readable lists of the characteristics added or removed between two versions, naming each
 * by its path from ROOT. Object IDs decide added versus removed. Paths are built by loading each
 * ancestor through CharacteristicDB into a per-instance cache, so one instance reused across calls
 * loads an ancestor only the first time it is met.
 */
package com.dorviza.webcenter.eventbus.utils;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.CharacteristicDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CharacteristicHistoryUtil
{
	private static final Logger _logger = LogMgr.getLogger(CharacteristicHistoryUtil.class);
	
	private AppContext ctx;
	
	private Map<String, Characteristic> characteristicCache;
	
	private CharacteristicDB charDB = new CharacteristicDB();
	
	public CharacteristicHistoryUtil(AppContext ctx)
	{
		this.ctx = ctx;
		this.characteristicCache = new HashMap<>();
	}
	
	/**
	 * Takes the new list first but passes the lists to getAddedAndRemovedCharacteristics old
	 * first. Added lines come before removed lines, each starting with "<br/>- ". A failing path
	 * lookup aborts the whole call.
	 */
	public StringBuilder getCharacteristicDifferences(List<Characteristic> newChars, List<Characteristic> oldChars) throws SQLException, Exception
	{
		StringBuilder sb = new StringBuilder();
		
		Pair<List<Characteristic>, List<Characteristic>> chars =  getAddedAndRemovedCharacteristics(oldChars, newChars);
		
		if(CollectionUtils.checkForValue(chars.getLeft()))
		{
			for(Characteristic characteristic : chars.getLeft())
			{
				sb.append("<br/>- ").append(resolveCharacteristicFullPath(characteristic, false)).append(" was added");													
			}
		}
		
		if(CollectionUtils.checkForValue(chars.getRight()))
		{
			for(Characteristic characteristic : chars.getRight())
			{
				sb.append("<br/>- ").append(resolveCharacteristicFullPath(characteristic, false)).append(" was removed");													
			}
		}	
		
		return sb;
	}
	
	/**
	 * Returns added characteristics on the left and removed ones on the right, matched by
	 * getObjectID. Old IDs found in the new list are struck from the map, so whatever remains was
	 * removed, in HashMap order. A duplicate old ID keeps only its last index.
	 */
	public Pair<List<Characteristic>, List<Characteristic>> getAddedAndRemovedCharacteristics(List<Characteristic> oldChars, List<Characteristic> newChars)
	{
		Map<String, Integer> oldCharMap = new HashMap<>();
		
		if(CollectionUtils.checkForValue(oldChars))
		{
			for(int i = 0; i < oldChars.size(); i++)
			{
				oldCharMap.put(oldChars.get(i).getObjectID(), i);
			}			
		}
		
		List<Characteristic> addedChars = new ArrayList<>();
		List<Characteristic> removedChars = new ArrayList<>();
		
		if(CollectionUtils.checkForValue(newChars))
		{
			for(Characteristic characteristic : newChars)
			{
				String charID = characteristic.getObjectID();
				
				if(!oldCharMap.containsKey(charID))
				{
					addedChars.add(characteristic);
				}
				else
				{
					oldCharMap.remove(charID);
				}				
			}			
		}
		
		if(CollectionUtils.checkForValue(oldCharMap.values()))
		{
			for(Integer charIdx : oldCharMap.values())
			{
				removedChars.add(oldChars.get(charIdx));
			}
		}		
		
		return new Pair<>(addedChars, removedChars);
	}
	
	/**
	 * Unlike getCharacteristicDifferences, a failure on one characteristic is logged at WARNING
	 * and the loop goes on to the next.
	 */
	public void resolveAndSetCharacteristicFullPath(List<Characteristic> characteristics, boolean encode)
	{
		if(CollectionUtils.checkForValue(characteristics))
		{
			for(Characteristic characteristic : characteristics)
			{
				try
				{
					String fullPath = resolveCharacteristicFullPath(characteristic, encode);
					
					if(StringUtils.checkForValue(fullPath))
					{
						characteristic.setReadableFullPath(fullPath);
					}
					
				}
				catch(Exception e)
				{
					_logger.log(Level.WARNING, "CharacteristicHistoryUtil.resolveAndSetCharacteristicFullPath", e);
				}
			}
		}
	}
	
	/**
	 * Walks the full path one 16-character ancestor ID at a time, outermost first, then appends
	 * the characteristic's own name. A full path of IDs A then B yields
	 * ROOT/nameOfA/nameOfB/ownName. With encode set, each name is URL-encoded as UTF-8 while the
	 * slashes stay literal.
	 */
	private String resolveCharacteristicFullPath(Characteristic characteristic, boolean encode) throws SQLException, Exception
	{
		String path = "ROOT/";
		
		String currentPath = characteristic.getFullPath();
		
		// The full path is a chain of 16-character parent IDs; "0" stands for the root
		while(StringUtils.checkForValue(currentPath) && !currentPath.equals("0"))
		{
			String currentCharID = currentPath.substring(0, 16);
			
			Characteristic parentCharacteristic = null;				
			
			if(!characteristicCache.containsKey(currentCharID))
			{					
				parentCharacteristic = new Characteristic();
				charDB.load(ctx, currentCharID, parentCharacteristic);
				
				characteristicCache.put(currentCharID, parentCharacteristic);							
			}
			else
			{
				parentCharacteristic = characteristicCache.get(currentCharID);
			}				
			
			if(encode)
			{
				path += URLEncoder.encode(parentCharacteristic.getName(),"UTF-8") + "/";
			}
			else
			{
				path +=  parentCharacteristic.getName() + "/";				
			}
			
			// A remainder shorter than 16 characters makes substring throw on the next pass.
			currentPath = currentPath.substring(16);
		}
		
		path += encode ? URLEncoder.encode(characteristic.getName(),"UTF-8") : characteristic.getName();
		
		return path;
	}
}
