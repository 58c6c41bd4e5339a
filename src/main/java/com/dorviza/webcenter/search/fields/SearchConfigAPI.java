package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.enums.DocumentTypes;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.renderfw.romd.ROMDFieldDefinitionCache;
import com.dorviza.webcenter.search.fields.types.groups.TextStatementsSearchFieldGroup;
import com.dorviza.webcenter.shared.util.Pair;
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

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * API to access the index/search configuration of a system externally. The search may access additional information
 * to further constrain searches (e.g. allowed attributes, valid attribute categories, or valid classifications).
 * <p>
 * Those limitations should   not be used by search validation: If those parts help to sharply reduce the set of
 * possible search results, the search might be rejected even they result in valid search request overall.
 */
public interface SearchConfigAPI {

  // maps a base page name to its document type ids; unknown names fall back to the unknown graphics type
  default String[] getDocTypeIdsFromBasePageName(String basePageName) {
    // The map is rebuilt on every call, so each call returns fresh arrays and a caller may change
    // the result without affecting later lookups. Keys must match exactly, including case.
    HashMap<String, String[]> basePageNameToDocTypeIds = new HashMap<>();
    basePageNameToDocTypeIds.put("generic", new String[] {DocumentTypes.OTHER.getId()});
    basePageNameToDocTypeIds.put("des", new String[] {DocumentTypes.ARTIOSCAD_DESIGN.getId()});
    basePageNameToDocTypeIds.put("mfg", new String[] {DocumentTypes.ARTIOSCAD_MANUFACTURING.getId()});
    basePageNameToDocTypeIds.put("3d", new String[] {DocumentTypes.ARTIOSCAD_3D.getId()});
    basePageNameToDocTypeIds.put("canvas", new String[] {DocumentTypes.ARTIOSCAD_CANVAS.getId()});
    basePageNameToDocTypeIds.put("cape", new String[] {DocumentTypes.CAPE.getId()});
    // A graphic base page covers four document types, so a search on it spans all of them; the
    // caller gets every id, not just the first.
    basePageNameToDocTypeIds.put("graphic",
        new String[] {DocumentTypes.GRAPHIC_DESIGN.getId(), DocumentTypes.GRAPHIC_STEPNREPEAT.getId(),
            DocumentTypes.DESKTOP_GRAPHICS.getId(), DocumentTypes.SCOPE_GRAPHICS.getId()});
    basePageNameToDocTypeIds.put("graphicimage",
        new String[] {DocumentTypes.DIGITAL_FILM.getId(), DocumentTypes.IMAGE_GRAPHICS.getId()});
    basePageNameToDocTypeIds.put("pagelist", new String[] {DocumentTypes.PAGE_LIST.getId()});
    basePageNameToDocTypeIds.put("collada",
        new String[] {DocumentTypes.COLLADA.getId(), DocumentTypes.ZIPPED_COLLADA.getId()});
    basePageNameToDocTypeIds.put("chilipack", new String[] {DocumentTypes.CHILI_PACKAGE.getId()});
    basePageNameToDocTypeIds.put("text", new String[] {DocumentTypes.TEXT_CONTENT.getId()});
    basePageNameToDocTypeIds.put("component", new String[] {DocumentTypes.COMPONENT.getId()});
    basePageNameToDocTypeIds.put("structuredcontent", new String[] {DocumentTypes.STRUCTURED_CONTENT.getId()});
    // Any name not listed, including null or a name in a different case, yields a single-element
    // array holding the unknown graphics id, never null or empty.
    return basePageNameToDocTypeIds.getOrDefault(basePageName,
        new String[] {DocumentTypes.UNKNOWN_GRAPHICS.getId()});
  }

  /**
   * Goes straight to the shared ROMD field cache; nothing specific to the implementing
   * configuration is consulted unless this is overridden.
   */
  default List<Pair<String, SearchField>> getConfiguredROMDSearchFields(String[] indexIds) {
    return ROMDFieldDefinitionCache.getROMDSearchFields(indexIds);
  }

  /**
   * The fuzzy language lookup below searches only this set, so a language missing here can never
   * be found by it.
   */
  Set<TextContentLanguage> getAllTextContentLanguages();

  /**
   * Both the argument and every known language code go through the same fuzzify step, so they are
   * compared in the same normalized form. If several languages normalize to the same code, the
   * first one in the set's iteration order wins. Returns null, not an empty Optional, when nothing
   * matches.
   */
  default TextContentLanguage getTextContentLanguageByFuzzyLangCode(String langCodeFuzzy) {
    String langCodeFuzzy2 = TextStatementsSearchFieldGroup.fuzzifyLangCode(langCodeFuzzy);
    Optional<TextContentLanguage> first =
        this.getAllTextContentLanguages().stream().filter(l -> TextStatementsSearchFieldGroup.fuzzifyLangCode(l.getLanguageCode()).equals(langCodeFuzzy2)).findFirst();
    if (first.isPresent()) {
      return first.get();
    }
    return null;
  }

  Attribute getAttribute(String id);

  Attribute getAttributeByName(String name);

  WcList getList(String id);

  Category getCategory(String id);

  Category getCategoryByName(String name);

  Group getRole(String id);

  Group getRoleByName(String name);

  List<Group> getRolesByNameFilter(String nameFilter);

  CustomProjectStatus getProjectStatus(String id);

  CustomProjectStatus getProjectStatusByName(String name);

  Map<String, CustomProjectStatus> getProjectStatuses();

  WcStatus getTaskStatus(String id);

  WcStatus getTaskStatusByName(String name);

  WcTaskType getTaskType(String id);

  WcTaskType getTaskTypeByName(String name);

  Template getProjectTemplate(String id);

  Template getProjectTemplateByName(String name);

  String getElementType(String id);

  String getElementTypeByName(String name);

  Map<String, String> getElementTypesMap();

  AttributeUnit getAttributeUnitById(String id);

  RestrictedSet getRestrictedSetById(String id);

  RestrictedSet getRestrictedSetByName(String name);

  Hashtable<String, Attribute> getAllAttributes();

  Hashtable<String, Attribute> getAttributesByCategoryId(String categoryId);

  Dashboard getDetailsDashboard(String id);

  Dashboard getDetailsDashboardByName(String name);

  TextContentLanguage getLanguage(String id);

  Optional<Characteristic> getCharacteristic(String id);

  Optional<Characteristic> getCharacteristicByPath(String path);

  /**
   * The key that names the item of this type with this id the same on every system (its name),
   * found through the database references of the type; the id itself when none resolves it.
   */
  default String getUniqueKey(EntityType type, String id) {
    for (SearchFieldDatabaseReference reference : SearchFieldDatabaseReference.values()) {
      if (reference.getEntityType().orElse(null) == type) {
        String name = reference.resolveIdToName(this, id);
        if (name != null) {
          return name;
        }
      }
    }
    return id;
  }

  /**
   * Defaults report the license as present; implementations override these to hide licensed search
   * features.
   */
  default boolean hasStructuredContentLicense() {
    return true;
  }

  default boolean hasPCMLicense() {
    return true;
  }
}
