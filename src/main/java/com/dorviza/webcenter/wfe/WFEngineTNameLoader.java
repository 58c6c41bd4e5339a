/*
 * Builds a T_TName map between entity IDs and names for the entities a workflow can reference, and
 * decodes prefixed keys back into entity references. The constructor pulls item lists from a
 * TNameLoader in a fixed order. For each item it defines a key made of a type prefix plus the ID
 * (or the name when reversed), with the other value wrapped as "<prefix+other/>". The
 * WorkflowDependency enum holds these prefixes, which are shared by the map building and by
 * decodeString. If any loader call throws, the constructor logs it and keeps the entries added so
 * far, so the map can be partial.
 */
package com.dorviza.webcenter.wfe;

import com.barco.bg.core.server.templatenames.T_EIncompatibleTypeException;
import com.barco.bg.core.server.templatenames.T_ENoSuchKeyException;
import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WFEngineTNameLoader {
	private static final Logger logger = LogMgr.getLogger(WFEngineTNameLoader.class);
	
	/**
	 * Filled entirely during construction; loadTName builds a throwaway loader instance only to
	 * return this map.
	 */
	private final T_TName iName = new T_TName();
    private final String taskTypeID;
    private final boolean reverse;
    private final WFEngineTNameLoader.TNameLoader loader;
    
    /**
     * Which of objectID and name becomes the key depends on the reverse flag in addValueToTName.
     */
    public static class Item {
    	private final String objectID;
    	private final String name;
    	
		public Item(String objectID, String name) {
			this.objectID = objectID;
			this.name = name;
		}
    }
    
    public interface TNameLoader {
    	List<Item> loadAttributes();
    	List<Item> loadCategories();
    	List<Item> loadTaskTypesSpecifications(String taskTypeID);
    	List<Item> loadUsers();
    	List<Item> loadGroups();
    	List<Item> loadRoles();
    	List<Item> loadProjectStatuses();
    	List<Item> loadTaskStatuses();
    	List<Item> loadWorkflowConnections();
    	List<Item> loadDAMConnections();
    	List<Item> loadTaskTypes();
    	List<Item> loadReports();
    	List<Item> loadLists();

		/**
		 * Decides whether an attribute also gets a docrefatt. entry in addition to its att. and
		 * docatt. entries.
		 */
		boolean isDocumentReferenceAttribute(String attributeID);
    }
    
    public static T_TName loadTName(String taskTypeID, boolean reverse, WFEngineTNameLoader.TNameLoader loader) {
		return new WFEngineTNameLoader(taskTypeID, reverse, loader).iName;
	}

    /**
     * getTypeFromString returns the first constant whose prefix starts the input, so a new prefix
     * that begins with an existing one must be declared before it.
     */
    public enum WorkflowDependency {
        PROJECT_ATTRIBUTE(EntityType.ATTRIBUTE, "att."),
        DOCUMENT_ATTRIBUTE(EntityType.ATTRIBUTE, "docatt."),
        DOC_REF_ATTRIBUTE(EntityType.ATTRIBUTE, "docrefatt."),
        CATEGORY(EntityType.CATEGORY, "attcat."),
        SPECIFICATION(EntityType.ATTRIBUTE, "spec."),
        USER(EntityType.USER, "usr."),
        GROUP(EntityType.GROUP, "grp."),
        ROLE(EntityType.ROLE, "role."),
        PROJECT_STATUS(EntityType.PROJECT_STATUS, "projectstatus."),
        TASK_STATUS(EntityType.TASK_STATUS, "taskstatus."),
        WORKFLOW_CONNECTION(EntityType.WORKFLOW_CONNECTION, "workflowconnection."),
        DAM_CONNECTION(EntityType.DAM_CONNECTION, "damconnection."),
        TASK_TYPE(EntityType.TASK_TYPE, "tasktype."),
        REPORT(EntityType.REPORT, "report."),
        LIST(EntityType.LIST, "list.");

        private final EntityType entityType;
        private final String prefix;

        private static Optional<WorkflowDependency> getTypeFromString(String input) {
            for (WorkflowDependency dependency: values()) {
                if (input.startsWith(dependency.prefix)) {
                    return Optional.of(dependency);
                }
            }
            return Optional.empty();
        }

        /**
         * For "usr.abc", the remainder "abc" becomes an ID reference if IdGenerator accepts its
         * format, or else a name reference if it has a value; otherwise the result is empty. An
         * unknown prefix also gives empty.
         */
        public static Optional<EntityReference> decodeString(String input) {
            return WorkflowDependency.getTypeFromString(input)
                    .flatMap(dependency -> {
                        String id = input.substring(dependency.prefix.length());
                        if (IdGenerator.isIDFormat(id)) {
                            return Optional.of(new EntityReference(null, dependency.entityType, id));
                        } else if (StringUtils.checkForValue(id)) {
                            return Optional.of(new EntityReference(id, dependency.entityType, null));
                        } else {
                            return Optional.empty();
                        }
                    });
        }

        WorkflowDependency(EntityType entityType, String prefix) {
            this.prefix = prefix;
            this.entityType = entityType;
        }

        public String prefix() {
            return prefix;
        }

        public EntityType entityType() {
            return entityType;
        }
    }

    public WFEngineTNameLoader(String taskTypeID, boolean reverse,
			WFEngineTNameLoader.TNameLoader loader) {
		this.taskTypeID = taskTypeID;
		this.reverse = reverse;
		this.loader = loader;

        // The categories are loaded in this order; an exception stops the remaining add calls, so
        // later categories such as reports and lists are missing from the map.
        try {
            addAttributes();
            addCategories();
            addTaskTypeSpecifications();
            addUsers();
            addGroups();
            addRoles();
            addProjectStatuses();
            addTaskStatuses();
            addWorkflowConnections();
            addDAMConnections();
            addTaskTypes();
            addReports();
            addLists();
        } catch (Exception ex) {
        	logger.log(Level.SEVERE, "WFEngineTNameLoader::loadTName", ex);
        }
    }

	/**
	 * Every attribute is registered under both the att. and docatt. prefixes, because workflows
	 * can refer to it as a project attribute or as a document attribute.
	 */
	private void addAttributes() {
		for (Item attribute : loader.loadAttributes()) {
		    // add project attributes
            addValueToTName(attribute, WorkflowDependency.PROJECT_ATTRIBUTE);
            // add document attributes
            addValueToTName(attribute, WorkflowDependency.DOCUMENT_ATTRIBUTE);
            // additional for document reference attributes
            if (loader.isDocumentReferenceAttribute(attribute.objectID)) {
                addValueToTName(attribute, WorkflowDependency.DOC_REF_ATTRIBUTE);
            }
        }
	}

	private void addCategories() {
		for (Item acat : loader.loadCategories()) {
		    addValueToTName(acat, WorkflowDependency.CATEGORY);
		}
	}
	
	private void addTaskTypeSpecifications() {
		// Only the specifications of the task type given to the constructor are loaded.
		for (Item specview : loader.loadTaskTypesSpecifications(taskTypeID)) {
            addValueToTName(specview, WorkflowDependency.SPECIFICATION);
		}
	}
	
	private void addUsers() {
		for (Item user : loader.loadUsers()) {
		    addValueToTName(user, WorkflowDependency.USER);
		}
	}
	
	private void addGroups() {
		for (Item group : loader.loadGroups()) {
		    addValueToTName(group, WorkflowDependency.GROUP);
		}
	}
	private void addRoles() {
		for (Item role : loader.loadRoles()) {
		    addValueToTName(role, WorkflowDependency.ROLE);
		}
	}
		
	private void addProjectStatuses() {
		for (Item customProjectStatus : loader.loadProjectStatuses()) {
            addValueToTName(customProjectStatus, WorkflowDependency.PROJECT_STATUS);
        }
	}

	private void addTaskStatuses() {
		for (Item wcstatus : loader.loadTaskStatuses()) {
		    addValueToTName(wcstatus, WorkflowDependency.TASK_STATUS);
		}
	}

	private void addWorkflowConnections() {
        for(Item pushThroughconfig: loader.loadWorkflowConnections()) {
            addValueToTName(pushThroughconfig , WorkflowDependency.WORKFLOW_CONNECTION);
        }
	}

	private void addDAMConnections() {
        for(Item damConnection: loader.loadDAMConnections()) {
            addValueToTName(damConnection , WorkflowDependency.DAM_CONNECTION);
        }
	}

	private void addTaskTypes() {
        for(Item wctasktype: loader.loadTaskTypes()) {
            addValueToTName(wctasktype , WorkflowDependency.TASK_TYPE);
        }
	}

	private void addReports() {
		for(Item report: loader.loadReports()) {
		    addValueToTName(report , WorkflowDependency.REPORT);
		}
	}

	private void addLists() {
		for(Item list: loader.loadLists()) {
		    addValueToTName(list , WorkflowDependency.LIST);
		}
	}

	private void addValueToTName(WFEngineTNameLoader.Item item, WorkflowDependency dependency) {
    	String key;
    	String value;
        // With Item("42", "Width") and PROJECT_ATTRIBUTE, the forward map gives key "att.42" with
        // value "<att.Width/>", and the reversed map gives key "att.Width" with value "<att.42/>".
        if(!reverse) {
            key = item.objectID;
            value = item.name;
        } else {
            key = item.name;
            value = item.objectID;
        }

        String prefix = dependency.prefix();
        if (prefix == null) prefix = "";
        key = prefix + key;
        value = "<" + prefix + value + "/>";

        // The key is defined before its value is set; failures to set the value are ignored, which
        // leaves the key defined without that value.
        iName.Define(key, T_TName.sName, T_TName.sName);
        try {
            iName.SetValue(key, value);
        } catch (T_ENoSuchKeyException | T_EIncompatibleTypeException e) { }
    }
}
