/*
 * Enumerates the kinds of database item a search field value can point to. Each constant carries
 * an optional graph entity type, an optional migration reference type, flags for strict
 * dependency, id storage and import/export, and a readable English name. Constants with bodies
 * translate between an id and a portable name through the matching SearchConfigAPI lookups, while
 * the rest inherit resolve methods that return null. SearchConfigAPI.getUniqueKey walks these
 * constants in declaration order and takes the first non-null name whose entity type matches.
 * getXmlName and fromXmlName map each constant to and from its lower-case export name.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.migration.ExternalReferenceTypeEnum;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;

import java.util.Optional;

/**
 * This is the list of supported types to which a database reference can be defined.
 * <p>
 * By definition, all ROMD fields reference System ROMDs.
 * <p>
 * The PCM_* types reference PCM data (which is not available via legacy ROMD, but needs the PCM API to be called).
 */
public enum SearchFieldDatabaseReference {

  // a simple string content reference it is *not* a real DB reference
  ROMD(null, null, false, false),
  /**
   * Passes the API's element type lookups through unchanged, so whatever the API returns, null
   * included, comes back as is. It has no entity type, so getUniqueKey never reaches it for a
   * non-null type.
   */
  PCM_ELEM_TYPE(null, null, false, false, "Element Type") {

    @Override
    public String resolveIdToName(SearchConfigAPI api, String id) {
      return api.getElementType(id);
    }

    @Override
    public String resolveNameToId(SearchConfigAPI api, String name) {
      return api.getElementTypeByName(name);
    }
  },
  /**
   * PCM_LANGUAGE and LIST keep the inherited resolve methods, so getUniqueKey returns the id
   * unchanged for their entity types.
   */
  PCM_LANGUAGE(EntityType.LANGUAGE, null, false, false),
  LIST(EntityType.LIST, null, false, false),
  /**
   * Resolution returns null when the lookup finds nothing, and an empty string when the item
   * exists but its name or id is null. For example, a template found with a null name yields "",
   * which getUniqueKey accepts as a result and returns instead of the id.
   */
  PROJECT_TEMPLATE(EntityType.TEMPLATE, null, false, true, "Project Template") {
    @Override
    public String resolveIdToName(SearchConfigAPI api, String id) {
      Template template = api.getProjectTemplate(id);
      if (template == null) {
        return null;
      }
      String name = template.getName();
      return (name == null) ? ("") : (name);
    }

    @Override
    public String resolveNameToId(SearchConfigAPI api, String name) {
      Template template = api.getProjectTemplateByName(name);
      if (template == null) {
        return null;
      }
      String newId = template.getObjectID();
      return (newId == null) ? ("") : (newId);
    }
  },
  /**
   * Uses the same project template lookups as PROJECT_TEMPLATE, so both constants give the same
   * name for the same id.
   */
  PROJECT(EntityType.PROJECT, null, false, true, "Project") {
    @Override
    public String resolveIdToName(SearchConfigAPI api, String id) {
      Template template = api.getProjectTemplate(id);
      if (template == null) {
        return null;
      }
      String name = template.getName();
      return (name == null) ? ("") : (name);
    }

    @Override
    public String resolveNameToId(SearchConfigAPI api, String name) {
      Template template = api.getProjectTemplateByName(name);
      if (template == null) {
        return null;
      }
      String newId = template.getObjectID();
      return (newId == null) ? ("") : (newId);
    }
  },
  /**
   * ATTRIBUTE and SPECIFICATION share entity type ATTRIBUTE and the same lookups. getUniqueKey
   * reaches ATTRIBUTE first, and since SPECIFICATION gives the same answer, the result is the same
   * either way.
   */
  ATTRIBUTE(EntityType.ATTRIBUTE, ExternalReferenceTypeEnum.ATTRIBUTE, false, true, "Attribute") {
    @Override
    public String resolveIdToName(SearchConfigAPI api, String id) {
      Attribute attr = api.getAttribute(id);
      if (attr == null) {
        return null;
      }
      String name = attr.getName();
      return (name == null) ? ("") : (name);
    }

    @Override
    public String resolveNameToId(SearchConfigAPI api, String name) {
      Attribute attr = api.getAttributeByName(name);
      if (attr == null) {
        return null;
      }
      String newId = attr.getObjectID();
      return (newId == null) ? ("") : (newId);
    }
  },
  SPECIFICATION(EntityType.ATTRIBUTE, ExternalReferenceTypeEnum.ATTRIBUTE, false, true, "Specification") {
    @Override
    public String resolveIdToName(SearchConfigAPI api, String id) {
      Attribute attr = api.getAttribute(id);
      if (attr == null) {
        return null;
      }
      String name = attr.getName();
      return (name == null) ? ("") : (name);
    }

    @Override
    public String resolveNameToId(SearchConfigAPI api, String name) {
      Attribute attr = api.getAttributeByName(name);
      if (attr == null) {
        return null;
      }
      String newId = attr.getObjectID();
      return (newId == null) ? ("") : (newId);
    }
  },
  ATTRIBUTE_CATEGORY(EntityType.CATEGORY, ExternalReferenceTypeEnum.ATTRIBUTE_CATEGORY, false, true,
      "Attribute Category") {
    @Override
    public String resolveIdToName(SearchConfigAPI api, String id) {
      Category cat = api.getCategory(id);
      if (cat == null) {
        return null;
      }
      String name = cat.getName();
      return (name == null) ? ("") : (name);
    }

    @Override
    public String resolveNameToId(SearchConfigAPI api, String name) {
      Category cat = api.getCategoryByName(name);
      if (cat == null) {
        return null;
      }
      String newId = cat.getObjectID();
      return (newId == null) ? ("") : (newId);
    }
  },
  ROLE(EntityType.ROLE, ExternalReferenceTypeEnum.ROLE_GROUP, false, true, "Role") {
    @Override
    public String resolveIdToName(SearchConfigAPI api, String id) {
      Group role = api.getRole(id);
      if (role == null) {
        return null;
      }
      String name = role.getName();
      return (name == null) ? ("") : (name);
    }

    @Override
    public String resolveNameToId(SearchConfigAPI api, String name) {
      Group role = api.getRoleByName(name);
      if (role == null) {
        return null;
      }
      String newId = role.getObjectID();
      return (newId == null) ? ("") : (newId);
    }
  },
  /**
   * Status names come from getStatusName rather than getName.
   */
  PROJECT_STATUS(EntityType.PROJECT_STATUS, ExternalReferenceTypeEnum.PROJECT_STATUS, false, true, "Project Status") {
    @Override
    public String resolveIdToName(SearchConfigAPI api, String id) {
      CustomProjectStatus projStatus = api.getProjectStatus(id);
      if (projStatus == null) {
        return null;
      }
      String name = projStatus.getStatusName();
      return (name == null) ? ("") : (name);
    }

    @Override
    public String resolveNameToId(SearchConfigAPI api, String name) {
      CustomProjectStatus projStatus = api.getProjectStatusByName(name);
      if (projStatus == null) {
        return null;
      }
      String newId = projStatus.getObjectID();
      return (newId == null) ? ("") : (newId);
    }
  },
  TASK_STATUS(EntityType.TASK_STATUS, ExternalReferenceTypeEnum.TASK_STATUS, false, true, "Task Status") {
    @Override
    public String resolveIdToName(SearchConfigAPI api, String id) {
      WcStatus taskStatus = api.getTaskStatus(id);
      if (taskStatus == null) {
        return null;
      }
      String name = taskStatus.getStatusName();
      return (name == null) ? ("") : (name);
    }

    @Override
    public String resolveNameToId(SearchConfigAPI api, String name) {
      WcStatus taskStatus = api.getTaskStatusByName(name);
      if (taskStatus == null) {
        return null;
      }
      String newId = taskStatus.getObjectID();
      return (newId == null) ? ("") : (newId);
    }
  },
  /**
   * Names here are the characteristic's readable full path, and the reverse lookup takes such a
   * path. An empty Optional, or a null path or id from the getter, gives null, never an empty
   * string.
   */
  CHARACTERISTIC(EntityType.CHARACTERISTIC, ExternalReferenceTypeEnum.CHARACTERISTIC, false, true, "Characteristic") {
    @Override
    public String resolveIdToName(SearchConfigAPI api, String id) {
      return api.getCharacteristic(id).map(Characteristic::getReadableFullPath).orElse(null);
    }

    @Override
    public String resolveNameToId(SearchConfigAPI api, String name) {
      return api.getCharacteristicByPath(name).map(BaseObject::getObjectID).orElse(null);
    }
  },
  TASK_TYPE(EntityType.TASK_TYPE, ExternalReferenceTypeEnum.TASK_TYPE, false, true, "Task Type") {
    @Override
    public String resolveIdToName(SearchConfigAPI api, String id) {
      WcTaskType taskType = api.getTaskType(id);
      if (taskType == null) {
        return null;
      }
      // Task types expose their name through getTaskTypeName.
      String name = taskType.getTaskTypeName();
      return (name == null) ? ("") : (name);
    }

    @Override
    public String resolveNameToId(SearchConfigAPI api, String name) {
      WcTaskType taskType = api.getTaskTypeByName(name);
      if (taskType == null) {
        return null;
      }
      String newId = taskType.getObjectID();
      return (newId == null) ? ("") : (newId);
    }
  },
  DETAILSDASHBOARD(EntityType.DASHBOARD, ExternalReferenceTypeEnum.DETAILSDASHBOARD, false, true, "Dashboard") {
    @Override
    public String resolveIdToName(SearchConfigAPI api, String id) {
      Dashboard detailsDashboard = api.getDetailsDashboard(id);
      if (detailsDashboard == null) {
        return null;
      }
      String name = detailsDashboard.getName();
      return (name == null) ? ("") : (name);
    }

    @Override
    public String resolveNameToId(SearchConfigAPI api, String name) {
      Dashboard detailsDashboard = api.getDetailsDashboardByName(name);
      if (detailsDashboard == null) {
        return null;
      }
      String newId = detailsDashboard.getObjectID();
      return (newId == null) ? ("") : (newId);
    }
  },
  /**
   * SAVED_SEARCH and ICON have both entity and external reference types but no resolve overrides.
   * They are not stored in id format and get an empty readable name from the four-argument
   * constructor.
   */
  SAVED_SEARCH(EntityType.SAVED_SEARCH, ExternalReferenceTypeEnum.SAVED_SEARCH, false, false),
  ICON(EntityType.ICON, ExternalReferenceTypeEnum.ICON, false, false),

  /**
   * DAMCONNECTION and DOCUMENT_VERSION are flagged as id format and given readable names, yet they
   * inherit the null-returning resolve methods, so getUniqueKey falls back to the raw id for them.
   */
  DAMCONNECTION(EntityType.DAM_CONNECTION, null, false, true, "Asset Management Connection"),

  DOCUMENT_VERSION(EntityType.DOCUMENT_VERSION, null, false, true, "Document Version"),

  // RESTRICTED_SET and OTHERDBITEM are only used internally to store these definition (of other databases)
  // The can not be used by using SearchFieldDefinition#resolveIdToName and SearchFieldDefinition#resolveNameToId
  RESTRICTED_SET(null, true),
  /**
   * Like RESTRICTED_SET, this is built with the two-argument constructor, the only path that sets
   * useForImportExport to false. Both constants have no entity type and are stored in id format.
   */
  OTHERDBITEM(null, true);

  private final EntityType entityType;
  private final ExternalReferenceTypeEnum externalReferenceType;
  /**
   * Taken from the constructor argument. Every constant here passes false, and the two-argument
   * constructor forces false.
   */
  private final boolean strictDepdendency;
  private final boolean isInIdFormat;
  private final boolean useForImportExport;
  private final String readableName;

  /**
   * Delegates with an empty readable name, which leaves useForImportExport true.
   */
  private SearchFieldDatabaseReference(EntityType type, ExternalReferenceTypeEnum extRefType, boolean strictDep,
      boolean storedAsId) {
    this(type, extRefType, strictDep, storedAsId, "");
  }

  private SearchFieldDatabaseReference(EntityType type, ExternalReferenceTypeEnum extRefType, boolean strictDep,
      boolean storedAsId, String readableName) {
    this.entityType = type;
    this.externalReferenceType = extRefType;
    this.strictDepdendency = strictDep;
    this.isInIdFormat = storedAsId;
    this.useForImportExport = true;
    this.readableName = readableName;
  }

  /**
   * Used for entries kept only internally. It sets no external reference type, no strict
   * dependency and an empty readable name, and excludes the entry from import/export.
   */
  private SearchFieldDatabaseReference(EntityType type, boolean storedAsId) {
    this.entityType = type;
    this.externalReferenceType = null;
    this.strictDepdendency = false;
    this.isInIdFormat = storedAsId;
    this.useForImportExport = false;
    this.readableName = "";
  }

  /**
   * Wrapped in an Optional because ROMD, PCM_ELEM_TYPE, RESTRICTED_SET and OTHERDBITEM have no
   * entity type.
   */
  public Optional<EntityType> getEntityType() {
    return Optional.ofNullable(entityType);
  }

  public ExternalReferenceTypeEnum getExternalReferenceType() {
    return externalReferenceType;
  }

  /**
   * Use the type for import/export.
   *
   * @return if typ can be use for import/export
   */
  public boolean isUsedForImportExport() {
    return this.useForImportExport;
  }

  public boolean isInIdFormat() {
    return this.isInIdFormat;
  }

  /**
   * <code>true</code> is strictDepdendency is set.
   *
   * Meaning this reference is must always exist.
   *
   * @return <code>true</code> if a strict dependency exists
   */
  public boolean isStrictDepdendency() {
    return this.strictDepdendency;
  }

  /**
   * True for the constants built with a migration reference type, which are ATTRIBUTE through ICON
   * in declaration order.
   */
  public boolean hasMatchingExternalReferenceType() {
    return this.externalReferenceType != null;
  }

  /**
   * @return the name used for exports
   */
  public String getXmlName() {
    // Lower-cases the constant name, so PROJECT_STATUS becomes project_status; fromXmlName
    // reverses this.
    return this.toString().toLowerCase();
  }

  /**
   * Default for constants without a body. It does no translation and returns null, which
   * getUniqueKey treats as unresolved before moving to the next constant.
   */
  public String resolveIdToName(SearchConfigAPI api, String id) {
    return null;
  }

  public String resolveNameToId(SearchConfigAPI api, String name) {
    return null;
  }

  /***
   * @return the english readable name
   */
  public String getReadableName() {
    return this.readableName;
  }

  /**
   * Upper-cases the input and looks the constant up by name, so "task_type" and "Task_Type" both
   * give TASK_TYPE. An unknown name makes valueOf throw IllegalArgumentException, and a null name
   * fails on toUpperCase.
   */
  public static SearchFieldDatabaseReference fromXmlName(String xmlName) throws IllegalArgumentException {
    return SearchFieldDatabaseReference.valueOf(xmlName.toUpperCase());
  }
}
