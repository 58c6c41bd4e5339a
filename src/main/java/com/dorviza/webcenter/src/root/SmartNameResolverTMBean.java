/*
 * Resolves smart-name placeholders inside plain strings and inside JSON documents for a given
 * user, project and document context. The resolving methods build a SmartNameResolver through
 * getSmartNameResolver, open the WebCenter context, resolve each value with it, and release
 * connections in a finally block. A value that comes back with the empty or not-resolved tag
 * becomes an empty string or a null, depending on the ignore flag. Any other resolver error
 * propagates. The single-string and plain-list methods funnel into the collection-returning
 * overload, while the JSON methods walk nested objects and arrays recursively and share the same
 * empty/unresolved handling.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.cache.PCMLicense;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.smartnames.ContentSmartNameProvider;
import com.dorviza.webcenter.smartnames.DocumentAttributeSmartNameProvider;
import com.dorviza.webcenter.smartnames.DocumentSmartNameProvider;
import com.dorviza.webcenter.smartnames.MultiValueStringUtil;
import com.dorviza.webcenter.smartnames.OtherSmartNameProvider;
import com.dorviza.webcenter.smartnames.ProjectAttributeSmartNameProvider;
import com.dorviza.webcenter.smartnames.ProjectSmartNameProvider;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameErrorTags;
import com.dorviza.webcenter.smartnames.SmartNameProvider;
import com.dorviza.webcenter.smartnames.SmartNameResolver;
import com.dorviza.webcenter.smartnames.UserSmartNameProvider;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session Bean implementation class SmartNameResolverTMBean.
 */
@Stateless(mappedName = "webcenter/ejb/SmartNameResolverTM")
@LocalBean
@Remote(SmartNameResolverTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class SmartNameResolverTMBean implements SmartNameResolverTM {

    /**
     * Per-instance helper: setupEnvironment runs once in ejbCreate, setupWebCenterContext runs at
     * the start of each resolving call, and releaseConnections runs in that call's finally block.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    private static final Logger _logger = LogMgr.getLogger(SmartNameResolverTMBean.class);

    public SmartNameResolverTMBean() {

    }

    /**
     * Any setup failure is logged with its stack trace and rethrown as a CreateException that
     * carries only the message.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "While creating Bean ", ex);
            throw new CreateException(ex.getMessage());
        }
    }
    
    /**
     * Wraps the single string in a one-element list and reuses the list overload, so it gets the
     * same defaults. A result that does not hold exactly one entry raises IllegalStateException.
     */
    @Override
    public String resolveSmartNameString(String userIdentity, String userId, String projectId, String documentId, int timezone, String smartNameString){
        List<String> smartNameStrings = new ArrayList<>(1);
        smartNameStrings.add(smartNameString);
        List<String> resolved = resolveSmartNameStrings(userIdentity, userId, projectId, documentId, timezone, smartNameStrings);
        if(resolved.size() != 1){
            throw new IllegalStateException();
        }
        return resolved.get(0);
    }
    
    /**
     * Applies fixed defaults: no extra providers, ignore flag true, and SIMPLEPIPEDCONCATENATE.
     * Each resolved collection is flattened by MultiValueStringUtil.merge. The output keeps the
     * input order, and because ignore is true an unresolved input yields merge of a single empty
     * string.
     */
    @Override
    public List<String> resolveSmartNameStrings(String userIdentity, String userId, String projectId, String documentId, int timezone, List<String> smartNameStrings){
        List<Collection<String>> resolved = resolveSmartNameStrings(userIdentity, userId, projectId, documentId, timezone, 
                null, true, SmartNameResolver.MultiValueHandling.SIMPLEPIPEDCONCATENATE, smartNameStrings);
        List<String> simpleResolved = new ArrayList<>(resolved.size());
        for(Collection<String> resolvedStrings : resolved){
            simpleResolved.add(MultiValueStringUtil.merge(resolvedStrings));
        }
        return simpleResolved;
    }

    /**
     * Entry i of the result belongs to input i. An entry is null only when ignore is false and
     * that input was empty or unresolved. A SQLException from context setup or from resolution is
     * logged and rethrown as a WebCenterRemoteException with the unknown-SQL tag.
     */
    @Override
    public List<Collection<String>> resolveSmartNameStrings(String userIdentity, String userId, String projectId, String documentId, int timezone, 
            List<SmartNameProvider> providers, boolean ignoreEmptyOrNonResolvedSmartNames, SmartNameResolver.MultiValueHandling multiValueHandling, List<String> smartNameStrings) {
        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            List<Collection<String>> resolved = new ArrayList<>();
            // One resolver is built up front and reused for every string in the batch.
            SmartNameResolver resolver = getSmartNameResolver(userIdentity, userId, projectId, documentId, timezone, providers, ignoreEmptyOrNonResolvedSmartNames, multiValueHandling);
            for(String smartNameString : smartNameStrings){
                try{
                    resolved.add(resolver.resolveContainingSmartNames(ctx, smartNameString));
                }catch(WebCenterRemoteException e){
                    // Only these two tags are tolerated per string; every other tag aborts the
                    // whole batch.
                    if(e.getTag().equals(SmartNameErrorTags.SMARTNAME_VALUE_EMPTY) ||
                            e.getTag().equals(SmartNameErrorTags.SMARTNAME_NOT_RESOLVED)){
                        if(ignoreEmptyOrNonResolvedSmartNames){
                            // A one-element collection holding "" keeps the result list aligned
                            // with the input list.
                            Collection<String> dummyResolved = new ArrayList<>(1);
                            dummyResolved.add("");
                            resolved.add(dummyResolved);
                        }else{
                            // A null keeps the position filled but tells the caller this input
                            // could not be resolved.
                            resolved.add(null);
                        }
                    }else{
                        // Rethrowing discards the results collected so far; the finally block
                        // still releases connections.
                        throw e;
                    }
                }
            }
            return resolved;
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "While resolving smartnames " + e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }finally {
            _setupUtil.releaseConnections();
        }

    }
    
    /**
     * Uses the same defaults as the plain list overload: no extra providers, ignore true,
     * SIMPLEPIPEDCONCATENATE.
     */
    public static SmartNameResolver getDefaultSmartNameResolver(String userIdentity, String userId, String projectId, String documentId, int timezone){
        return getSmartNameResolver(userIdentity, userId, projectId, documentId, timezone, 
                null, true, SmartNameResolver.MultiValueHandling.SIMPLEPIPEDCONCATENATE);
    }
    
    /**
     * Caller-supplied providers come first, then the user provider, then the project pair (only
     * with a projectId), then the document pair (only with a documentId), then the content
     * provider (only with a documentId and a PCM license), and the Other provider last. The array
     * keeps this order. Example: providers null, projectId "p1", documentId null gives User,
     * Project, ProjectAttribute, Other, which is four providers. The project-attribute and content
     * providers receive userIdentity, while the others receive userId.
     */
    public static SmartNameResolver getSmartNameResolver(String userIdentity, String userId, String projectId, String documentId, int timezone, 
            List<SmartNameProvider> providers, boolean ignoreEmptyOrNonResolvedSmartNames, SmartNameResolver.MultiValueHandling multiValueHandling){
        List<SmartNameProvider> allProviders = new ArrayList<>();
        if(providers != null){
            allProviders.addAll(providers);
        }
        allProviders.add(new UserSmartNameProvider(userId, timezone));
        if (projectId != null) {
            allProviders.add(new ProjectSmartNameProvider(userId, projectId, timezone));
            allProviders.add(new ProjectAttributeSmartNameProvider(userIdentity, projectId, timezone));
        }
        if (documentId != null) {
            allProviders.add(new DocumentSmartNameProvider(userId, documentId, timezone));
            allProviders.add(new DocumentAttributeSmartNameProvider(userId, documentId, timezone));
            if(PCMLicense.hasPCMLicense()){
                allProviders.add(new ContentSmartNameProvider(userIdentity, documentId, timezone));
            }
        }
        allProviders.add(new OtherSmartNameProvider());
        SmartNameResolver resolver = new SmartNameResolver(
                SmartNameEncoding.SAVEDSEARCH, allProviders.toArray(new SmartNameProvider[allProviders.size()]));
        resolver.setIgnoreEmptySmartNameValues(ignoreEmptyOrNonResolvedSmartNames);
        resolver.setMultivalueHandlingMode(multiValueHandling);
        return resolver;
    }

    /**
     * Unlike the string-list defaults, this passes null as the multi-value mode, so
     * setMultivalueHandlingMode receives null.
     */
    @Override
    public String resolveSmartNamesInJSONObject(String userIdentity, String userId, String projectId, String documentId, int timezone, String smartNameJSON) {
        return resolveSmartNamesInJSONObject(userIdentity, userId, projectId, documentId, timezone, 
                null, true, null, smartNameJSON);
    }
    
    /**
     * Parses the JSON text, resolves every string value at any depth, and returns the serialized
     * result. A JSONException (including malformed input) or a SQLException is logged and yields
     * "" instead of an exception. A WebCenterRemoteException with any other tag still propagates.
     */
    @Override
    public String resolveSmartNamesInJSONObject(String userIdentity, String userId, String projectId, String documentId, int timezone,
            List<SmartNameProvider> providers, boolean ignoreEmptyOrNonResolvedSmartNames, SmartNameResolver.MultiValueHandling multiValueHandling,
            String smartNameJSON){
        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            SmartNameResolver resolver = getSmartNameResolver(userIdentity, userId, projectId, documentId, timezone, providers, ignoreEmptyOrNonResolvedSmartNames, multiValueHandling);
            JSONObject searchRequestJson = new JSONObject(smartNameJSON);
            JSONObject resolvedObj = resolveJSONSmartnames(searchRequestJson, resolver, ignoreEmptyOrNonResolvedSmartNames, ctx);
            return resolvedObj.toString();
        } catch (JSONException | SQLException e) {
            _logger.log(Level.SEVERE, "While resolving smartnames " + e.getMessage());
            e.printStackTrace();
            return "";
        }finally{
            _setupUtil.releaseConnections();
        }

    }

    /**
     * Modifies and returns the same object it was given, overwriting values under existing keys.
     * Values that are not strings, objects or arrays, such as numbers, booleans or
     * JSONObject.NULL, have no branch and stay unchanged.
     */
    private JSONObject resolveJSONSmartnames(JSONObject searchRequestJson, SmartNameResolver resolver, boolean ignoreEmptyOrNonResolvedSmartNames, AppContext ctx) throws JSONException {
        Iterator<String> keys = searchRequestJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = searchRequestJson.get(key);
            if (value instanceof String) {
                String valueS = (String) value;
                try{
                    // A multi-valued resolution is merged into a single string, so the key keeps a
                    // scalar value.
                    String resolvedValue = MultiValueStringUtil.merge(resolver.resolveContainingSmartNames(ctx, valueS));
                    searchRequestJson.put(key, resolvedValue);
                }catch(WebCenterRemoteException e){
                    if(e.getTag().equals(SmartNameErrorTags.SMARTNAME_VALUE_EMPTY) ||
                            e.getTag().equals(SmartNameErrorTags.SMARTNAME_NOT_RESOLVED)){
                        if(ignoreEmptyOrNonResolvedSmartNames){
                            searchRequestJson.put(key, "");
                        }else{
                            // JSONObject.NULL is used because in org.json, putting a Java null
                            // removes the key; this way the key stays present with a JSON null.
                            searchRequestJson.put(key, JSONObject.NULL);
                        }
                    }else{
                        throw e;
                    }
                }
            } else if (value instanceof JSONObject) {
                JSONObject valueO = (JSONObject) value;
                // The recursive call mutates the nested object in place; putting it back stores
                // the same instance.
                JSONObject resolvedValue = resolveJSONSmartnames(valueO, resolver, ignoreEmptyOrNonResolvedSmartNames, ctx);
                searchRequestJson.put(key, resolvedValue);
            } else if (value instanceof JSONArray) {
                JSONArray valueA = (JSONArray) value;
                JSONArray resolvedArr = resolveJSONArraySmartnames(valueA, resolver, ignoreEmptyOrNonResolvedSmartNames, ctx);
                searchRequestJson.put(key, resolvedArr);
            }
        }
        return searchRequestJson;
    }
    
    /**
     * Unlike the object walker, this builds a new array. Non-string, non-container items are
     * copied as they are by the final else branch. Example: ["a", 5, {}] becomes [resolved "a", 5,
     * the walked object].
     */
    private JSONArray resolveJSONArraySmartnames(JSONArray searchRequestJson, SmartNameResolver resolver, boolean ignoreEmptyOrNonResolvedSmartNames, AppContext ctx) throws JSONException {
        JSONArray resolvedArray = new JSONArray();
        for(int i=0; i<searchRequestJson.length(); i++){
            Object value = searchRequestJson.get(i);
            if (value instanceof String) {
                String valueS = (String) value;
                try{
                    String resolvedValue = MultiValueStringUtil.merge(resolver.resolveContainingSmartNames(ctx, valueS));
                    resolvedArray.put(resolvedValue);
                }catch(WebCenterRemoteException e){
                    if(e.getTag().equals(SmartNameErrorTags.SMARTNAME_VALUE_EMPTY) ||
                            e.getTag().equals(SmartNameErrorTags.SMARTNAME_NOT_RESOLVED)){
                        if(ignoreEmptyOrNonResolvedSmartNames){
                            // Writing a placeholder for every failed string keeps the indexes
                            // aligned with the source array.
                            resolvedArray.put("");
                        }else{
                            resolvedArray.put(JSONObject.NULL);
                        }
                    }else{
                        throw e;
                    }
                }
            } else if (value instanceof JSONObject) {
                JSONObject valueO = (JSONObject) value;
                JSONObject resolvedValue = resolveJSONSmartnames(valueO, resolver, ignoreEmptyOrNonResolvedSmartNames, ctx);
                resolvedArray.put(resolvedValue);
            } else if (value instanceof JSONArray) {
                JSONArray valueA = (JSONArray) value;
                JSONArray resolvedArr = resolveJSONArraySmartnames(valueA, resolver, ignoreEmptyOrNonResolvedSmartNames, ctx);
                resolvedArray.put(resolvedArr);
            }else{
                resolvedArray.put(value);
            }
        }
        return resolvedArray;
    }

}
