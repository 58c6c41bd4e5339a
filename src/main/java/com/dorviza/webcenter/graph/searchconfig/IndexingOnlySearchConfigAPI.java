/*
 * Implements SearchConfigAPI without consulting any store. The id-based lookups for attributes,
 * roles, project statuses and attribute units return newly built objects, and the fuzzy language
 * lookup echoes its argument. Every name-based, path-based and bulk lookup fails. Most failures
 * are UnsupportedOperationException; the element-types map instead throws a
 * WebCenterRemoteException carrying a search error tag.
 */
package com.dorviza.webcenter.graph.searchconfig;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.search.SearchErrorTags;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class IndexingOnlySearchConfigAPI implements SearchConfigAPI {
    @Override
    public Set<TextContentLanguage> getAllTextContentLanguages() {
        // Throws instead of returning an empty set, so code that enumerates languages fails at
        // once rather than seeing no languages.
        throw new UnsupportedOperationException();
    }

    @Override
    public TextContentLanguage getTextContentLanguageByFuzzyLangCode(String langCodeFuzzy) {
        // No lookup or normalisation happens: the argument becomes the language code unchanged, so
        // "en-us" stays "en-us".
        TextContentLanguage lang = new TextContentLanguage();
        lang.setLanguageCode(langCodeFuzzy);
        return lang;
    }

    @Override
    public Attribute getAttribute(String id) {
        // The id is ignored; each call builds a new Attribute whose unit type ID is the literal
        // "UNKNOWN", with other fields as the constructor leaves them.
        Attribute attr = new Attribute();
        attr.setUnitTypeID("UNKNOWN");
        return attr;
    }

    @Override
    public Attribute getAttributeByName(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public WcList getList(String listNameOrId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Category getCategory(String categoryID) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Category getCategoryByName(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Group getRole(String roleId) {
        // Succeeds for any id with a new Group flagged as a role, so two calls with the same id
        // return distinct objects and identity comparison between them fails.
        Group result = new Group();
        result.setIsRole(true);
        return result;
    }

    @Override
    public Group getRoleByName(String roleName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Group> getRolesByNameFilter(String nameFilter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CustomProjectStatus getProjectStatus(String id) {
        // Any id, null included, yields a new default CustomProjectStatus; this method never
        // returns null.
        return new CustomProjectStatus();
    }

    @Override
    public CustomProjectStatus getProjectStatusByName(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, CustomProjectStatus> getProjectStatuses() {
        throw new UnsupportedOperationException();
    }

    @Override
    public WcStatus getTaskStatus(String id) {
        // Task statuses and task types by id throw, unlike roles and project statuses by id, which
        // return objects.
        throw new UnsupportedOperationException();
    }

    @Override
    public WcStatus getTaskStatusByName(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public WcTaskType getTaskType(String id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public WcTaskType getTaskTypeByName(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Template getProjectTemplate(String id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Template getProjectTemplateByName(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getElementType(String id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getElementTypeByName(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, String> getElementTypesMap() {
        // Callers catching WebCenterRemoteException get this tagged error, carrying
        // SearchErrorTags.PCM_SEARCH_TOO_OLD_TO_EXPORT, where the other methods throw
        // UnsupportedOperationException.
        throw new WebCenterRemoteException(SearchErrorTags.PCM_SEARCH_TOO_OLD_TO_EXPORT);
    }

    @Override
    public AttributeUnit getAttributeUnitById(String unitTypeID) {
        // Any unit id yields a new default AttributeUnit, so no real unit is ever resolved here.
        return new AttributeUnit();
    }

    @Override
    public RestrictedSet getRestrictedSetById(String rsetID) {
        throw new UnsupportedOperationException();
    }

    @Override
    public RestrictedSet getRestrictedSetByName(String rsetname) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Hashtable<String, Attribute> getAllAttributes() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Hashtable<String, Attribute> getAttributesByCategoryId(String categoryId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Dashboard getDetailsDashboard(String id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Dashboard getDetailsDashboardByName(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public TextContentLanguage getLanguage(String language) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<Characteristic> getCharacteristic(String id) {
        // Throws rather than returning Optional.empty(), so a caller cannot read the result as
        // "not found".
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<Characteristic> getCharacteristicByPath(String path) {
        throw new UnsupportedOperationException();
    }
}
