/*
 * Resolves structured content keys for a document by walking it and its ancestors breadth first,
 * taking parents and extra parents from the editor state. For each document visited, its SC_KEYMAP
 * attribute gives key map documents, filtered to those the access control object may view. Each
 * key map's SC_REFERENCE_STATEMENT and SC_REFERENCE_IMAGE attributes give key references, named by
 * an SC_KEY property. Each reference is turned into a StructuredContentKey whose value is text
 * content or a small JSON descriptor. Both lookup caches live only as long as the instance, so
 * getAllKeys starts from empty caches on every call.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.StructuredContentException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.DocumentReferenceAttribute;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class StructuredContentKeyMapMgr
{
    
    private final static Logger log = LogMgr.getLogger(StructuredContentKeyMapMgr.class);
    
    
    /**
     * Attribute on a document that lists its key map documents.
     */
    private final static String SC_KEYMAP = "SC_KEYMAP";
    /**
     * Name of the reference property that holds a key's name; references without a usable value
     * are ignored.
     */
    private final static String SC_KEY = "SC_KEY";
    
    private final AppContext ctx;
    private final EjbSetup setup;
    private final AccessControlObject aco;
    private final ReadOnlyFontoEditorState fes;
            
    private final ContentMgrTMBean contentMgrTMBean;
    private final DocumentMgrTMBean documentMgrTMBean;
    private final StructuredContentTMBean structuredContentTMBean;
    
    
    /**
     * Maps a document's version id to the ids of its viewable key maps. An empty list is cached
     * too, so the attribute is not read again.
     */
    private final HashMap<String, List<String>> keyMapsOfDocumentCache = new HashMap<>();
    /**
     * Maps a key map id, with a "_" and the key type string appended when a type is given, to its
     * key references, so typed and untyped lookups never share an entry.
     */
    private final HashMap<String, List<KeyReference>> keyRefsOfKeyMapCache = new HashMap<>();
    
    
    
    /**
     * The three beans are looked up once here and reused by every lookup on this instance.
     */
    public StructuredContentKeyMapMgr(AppContext ctx, EjbSetup setup, AccessControlObject aco, ReadOnlyFontoEditorState fes)
    {
        this.ctx = ctx;
        this.setup = setup;
        this.aco = aco;
        this.fes = fes;
        contentMgrTMBean = LocalBeanFinder.find(ContentMgrTMBean.class);
        documentMgrTMBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
        structuredContentTMBean = LocalBeanFinder.find(StructuredContentTMBean.class);
    }
    
    
    /**
     * Equality and hash use keyName alone, so two references with the same name but different
     * documents or types compare equal. The filtering code below compares names through streams
     * and does not rely on equals.
     */
    private static class KeyReference
    {
        private String keyName;
        private String docVersionId;
        private String type;
     
        public KeyReference(String keyName, String docVersionId,String type)
        {
            this.keyName = keyName;
            this.docVersionId = docVersionId;
            this.type = type;
        }

        public String getDocVersionId()
        {
            return docVersionId;
        }

        public String getKeyName()
        {
            return keyName;
        }

        public String getType()
        {
            return type;
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((keyName == null) ? 0 : keyName.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            KeyReference other = (KeyReference) obj;
            if (keyName == null)
            {
                if (other.keyName != null)
                    return false;
            }
            else if (!keyName.equals(other.keyName))
                return false;
            return true;
        }
    }
    
    
    /**
     * Returns the value of the first match found at the nearest ancestor level that has the key,
     * or null if no level has it. When several key maps on that level define the key, the first
     * key map in attribute order wins.
     */
    public String getResolvedKeyrefText(String key, String docVersionIdTopic,Optional<StructuredContentKey.KeyType> keyType)
    {
    	List<StructuredContentKey> result = getParentKeys(docVersionIdTopic, Optional.of(key),keyType);
    	return result.isEmpty() ? null:result.get(0).getValue();
    }
    
    
    
    /**
     * Collects every key visible from the document, with no name or type filter, using a new
     * instance and therefore empty caches.
     */
    public static List<StructuredContentKey> getAllKeys(AppContext ctx, EjbSetup setup, AccessControlObject aco, String docVersionId,ReadOnlyFontoEditorState fes)
    {
        StructuredContentKeyMapMgr instance = new StructuredContentKeyMapMgr(ctx,setup,aco,fes);
        return instance.getParentKeys(docVersionId, Optional.empty(),Optional.empty());
    }
    

    /**
     * With a key, returns the matches from the first level that has any. Without one, merges all
     * levels so that a key defined nearer the starting document hides the same name further up.
     */
    private List<StructuredContentKey> getParentKeys(String docVersionId, Optional<String> key, Optional<StructuredContentKey.KeyType> keyType)
    {
    	
        
        // This list serves as both the queue and the visited set; the loop bound is re-read each
        // pass because parents are appended while iterating.
        List<String> docVersionIdsToCheck = new ArrayList<>();
        docVersionIdsToCheck.add(docVersionId);
        
        List<KeyReference> allKeyReferences = new ArrayList<>();
            
        List<FontoParent> fontoParents = null;
        //We don't know the number of iterations (= number of ancestor layers)
        for (int indexToCheck = 0 ; docVersionIdsToCheck.size() > indexToCheck; indexToCheck++)
        {
            String docVersionIdToCheck = docVersionIdsToCheck.get(indexToCheck);
            
            List<KeyReference> keyReferencesCurrentLevel = getKeyReferencesForMap(key, docVersionIdToCheck,keyType);

            //Stop if key found
            if (key.isPresent() && !keyReferencesCurrentLevel.isEmpty())
            {
                return keyReferencesCurrentLevel.stream().map(this::createStructuredContentKeyFromKeyReference).collect(Collectors.toList());
            }
            
            // Drops names already collected from nearer levels, which is what gives nearer
            // definitions priority.
            List<KeyReference> filteredKeyReferencesCurrentLevel = removeMatchingKeysFromList(keyReferencesCurrentLevel, allKeyReferences);
            // Inserting at the front puts ancestors' keys first. Example: the topic has A and B
            // and its parent has B and C. After the topic the list is [A, B]; the parent adds only
            // C, giving [C, A, B].
            allKeyReferences.addAll(0, filteredKeyReferencesCurrentLevel);
            
            // Both normal and extra parents are followed, and each is mapped back to a doc version
            // id through the editor state.
            fontoParents = fes.getParentsAndExtraParentsOfDocVersionId(docVersionIdToCheck);
            if (fontoParents != null && !fontoParents.isEmpty())
            {
                List<String> docVersionIdsParents = fontoParents.stream().map(fontoParent -> fes.getDocVersionId(fontoParent.getFontoDocumentId())).collect(Collectors.toList());
                    
                docVersionIdsParents.forEach(docVersionIdParent -> {
                    // Skipping ids already queued keeps a document reached by two paths from being
                    // processed twice and stops the walk on cyclic parent links.
                    if (!docVersionIdsToCheck.contains(docVersionIdParent))
                    {
                        docVersionIdsToCheck.add(docVersionIdParent);
                    }
                });
            }
        }

        // Reached only when no single key was requested or no level held it; in the second case
        // the list is empty.
        return allKeyReferences.stream().map(this::createStructuredContentKeyFromKeyReference).collect(Collectors.toList());
    }
    
    
    /**
     * Combines the key references of every key map attached to one document. With a key, it keeps
     * at most one match per key map, so the result may hold several entries with the same name.
     * Without a key, a name from an earlier key map hides the same name in later ones.
     */
    private List<KeyReference> getKeyReferencesForMap(Optional<String> key, String docVersionIDMap, Optional<StructuredContentKey.KeyType> keyType)
    {
	List<String> docVersionIdsKeyMaps = getKeyMapsOfDocument(docVersionIDMap);
	List<KeyReference> allKeysReferencesOfKeyMaps = new ArrayList<>();
        
        docVersionIdsKeyMaps.stream().forEach(docVersionIdOfKeyMap -> {
            
            List<KeyReference> keyReferences = getAllKeyReferencesOfKeyMap(docVersionIdOfKeyMap,keyType);
            
            if (key.isPresent())
            {
                String keyName = key.get();
                Optional<KeyReference> matchingKeyReference = keyReferences.stream().filter(keyRef -> keyName.equals(keyRef.getKeyName())).findFirst();
                if (matchingKeyReference.isPresent())
                {
                    allKeysReferencesOfKeyMaps.add(matchingKeyReference.get());
                }
            }
            else
            {
                //overwrite existing keyReferences in a second keyMap with the keys of the first keymap
                List<KeyReference> filteredKeyReferences = removeMatchingKeysFromList(keyReferences, allKeysReferencesOfKeyMaps);
                allKeysReferencesOfKeyMaps.addAll(filteredKeyReferences);
            }
            
        });

        return allKeysReferencesOfKeyMaps;
    }
    
    
    /**
     * Cached per document. A SQLException is wrapped in a WebCenterRemoteException and nothing is
     * cached for that id. A missing attribute value yields an empty list.
     */
    private List<String> getKeyMapsOfDocument(String docVersionIdDocument)
    {
        return keyMapsOfDocumentCache.computeIfAbsent(docVersionIdDocument, (k)-> {
            DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionIdDocument);
            Attribute attribute = AttributeDB.findAttributeByName(SC_KEYMAP);
            DocVerAttrValue docRefAttrValue;
            try
            {
                docRefAttrValue = DocVerAttrMgrDB.getDocVersionAttValueByAttID(ctx, docVersion.getObjectID(), docVersion.getDocumentID(), attribute.getObjectID(), false);
                if (docRefAttrValue != null)
                {
                    // Key maps are used in the attribute's stored order, which fixes their
                    // precedence in getKeyReferencesForMap.
                    List<DocumentReferenceAttributeView> docReferences = docRefAttrValue.getDocReferencesSortedByOrder();
                    return docReferences.stream()
                        .map(DocumentReferenceAttribute::getDocVersionID)
                        .filter((docVersionIdKeyMap)-> {
                            try
                            {
                                Permission permission = setup.getDocVersionPermission(aco, docVersionIdKeyMap);
                                return permission.isView();
                            }
                            catch(Exception e1)
                            {
                                // A key map whose permission check throws is logged and left out
                                // rather than failing the whole lookup.
                                log.log(Level.SEVERE, ()-> "Could not load permissions of keymap document: " + docVersionIdKeyMap + ".");
                                return false;
                            }
                        })
                        .collect(Collectors.toList());
                }
            }
            catch(SQLException e)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,"Could not load SC_KEYMAP attribute of document "+docVersion.getObjectID(),e);
            }
            return new ArrayList<>();
        });
    }

    
    
    /**
     * Statement keys get their text in any available language, fetched as new content under a
     * fixed user id. Image keys get JSON such as {"docVersionId":"42","keyName":"logo"}. Any other
     * type, or a statement with no text, keeps the empty string.
     */
    private StructuredContentKey createStructuredContentKeyFromKeyReference(KeyReference keyReference) throws StructuredContentException
    {
        String value = "";
        if ("SC_REFERENCE_STATEMENT".equals(keyReference.getType()))
        {
            ContentRequest contentRequest = ContentRequest.onlyForBackend(keyReference.getDocVersionId());
            contentRequest.setForNewContent(true);
            Content content = contentMgrTMBean.getContentLocal("SYSTEM_000000001", contentRequest);

            Optional<String> text = structuredContentTMBean.getTextContentAnyLanguage(content);
            if (text.isPresent())
            {
                value = text.get();
            }
        }else
        if ("SC_REFERENCE_IMAGE".equals(keyReference.getType()))
        {
            JSONObject imageObj = new JSONObject();
            imageObj.put("docVersionId", keyReference.getDocVersionId());
            imageObj.put("keyName", keyReference.getKeyName());
            value = imageObj.toString();
        }
        
        return new StructuredContentKey(keyReference.getKeyName(),value,keyReference.getType());
    }
    
        
    /**
     * Loads only the types that keyType asks for, statements before images. An image key whose
     * name already belongs to a statement key is dropped, so statements win name clashes within
     * one key map.
     */
    private List<KeyReference> getAllKeyReferencesOfKeyMap(String docVersionIdOfKeyMap,  Optional<StructuredContentKey.KeyType> keyType)
    {
        // Example: key map "42" asked for images only is cached under "42_" followed by that
        // type's string, while an untyped request uses "42".
        String cacheKey = keyType.isPresent() ? docVersionIdOfKeyMap + "_" + keyType.get().typeStr(): docVersionIdOfKeyMap;
        return keyRefsOfKeyMapCache.computeIfAbsent(cacheKey, (k)-> {
            DocVersion keyMap = documentMgrTMBean.findDocVersionByIdLocal(docVersionIdOfKeyMap);
            List<KeyReference> allKeys = new ArrayList<>();
            if(!keyType.isPresent() || StructuredContentKey.KeyType.SEGMENT == keyType.get())
            {
	            List<KeyReference> newTextKeys = getAllKeyReferencesOfKeyMapOfType(keyMap,"SC_REFERENCE_STATEMENT");
	        	allKeys.addAll(newTextKeys);
            }
            if(!keyType.isPresent() || StructuredContentKey.KeyType.IMAGE == keyType.get())
            {
            	List<KeyReference> newImageKeys = getAllKeyReferencesOfKeyMapOfType(keyMap,"SC_REFERENCE_IMAGE");
            	
            	List<KeyReference> filteredImageKeys = removeMatchingKeysFromList(newImageKeys, allKeys);
            	allKeys.addAll(filteredImageKeys);
            }
            return allKeys;
        });
    }
    
    
    /**
     * Reads one reference attribute of a key map. A reference is kept only if it has a valid
     * SC_KEY value, its target is viewable and its name is not already taken. Because references
     * are read in sorted order, the first viewable reference for a name wins.
     */
    private List<KeyReference> getAllKeyReferencesOfKeyMapOfType(DocVersion keyMap, String type)
    {
        Attribute attribute = AttributeDB.findAttributeByName(type);
        DocVerAttrValue docRefAttrValue;
        try
        {
            docRefAttrValue = DocVerAttrMgrDB.getDocVersionAttValueByAttID(ctx, keyMap.getObjectID(), keyMap.getDocumentID(), attribute.getObjectID(), true);

            List<KeyReference> allKeys = new ArrayList<>();
            if (docRefAttrValue != null)
            {
                List<DocumentReferenceAttributeView> docReferences = docRefAttrValue.getDocReferencesSortedByOrder();
                docReferences.stream().forEach(docRef -> {
                    List<DocumentRefAttrProperty> refProperties = docRef.getDocRefProperties();
                    // Only the first SC_KEY property that passes StringUtils.checkForValue is used
                    // for naming the reference.
                    Optional<DocumentRefAttrProperty> matchingRefProperty = refProperties.stream().filter(refProperty -> SC_KEY.equals(refProperty.getAttribute().getName()) && StringUtils.checkForValue(refProperty.getValueAsString())).findFirst();

                    if (matchingRefProperty.isPresent())
                    {
                        String docVersionId = docRef.getDocVersionID();
                        try
                        {
                            Permission permission = setup.getDocVersionPermission(aco, docVersionId);

                            String keyName = matchingRefProperty.get().getValueAsString();
                            // A reference that cannot be viewed is skipped without claiming its
                            // name, so a later viewable reference with that name can still be
                            // added.
                            if (permission.isView())
                            {
                                boolean isUnique = allKeys.stream().noneMatch(keyReference -> keyName.equals(keyReference.getKeyName()));
                                if (isUnique)
                                {
                                    allKeys.add(new KeyReference(keyName, docVersionId,type));
                                }
                            }
                        }
                        catch(Exception e1)
                        {
                            // A permission failure drops only this reference; the remaining
                            // references are still processed.
                            log.log(Level.SEVERE, ()-> "Could not load permissions for document with id: " + docVersionId + ".");
                        }
                    }
                });
            }
            
            return allKeys;
        }
        catch(SQLException e)
        {
            // The message names the attribute type, so statement and image failures can be told
            // apart.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,"Could not load "+ type +" attribute of document " + keyMap.getObjectID(), e);
        }
    }
    
    
    /**
     * Keeps the entries of listToFilter whose names pass StringUtils.checkForValue and do not
     * occur in listWithKeysToDoMatching. Duplicates inside listToFilter are not removed. Example:
     * filtering [B, C] against [A, B] returns [C].
     */
    private static List<KeyReference> removeMatchingKeysFromList(List<KeyReference> listToFilter, List<KeyReference> listWithKeysToDoMatching)
    {
        return listToFilter.stream()
            .filter(textReyReference -> StringUtils.checkForValue(textReyReference.getKeyName()) && listWithKeysToDoMatching.stream().noneMatch(allKeyReference -> textReyReference.getKeyName().equals(allKeyReference.getKeyName())))
            .collect(Collectors.toList());
    }
    
}
