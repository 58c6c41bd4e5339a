/*
 * Rewrites a task type's workflow XML so that its references point at entities in a given entity
 * graph. resolveWorkflow wraps the graph in a nested adapter that answers the workflow engine's
 * name-loader callbacks. It hands the XML, the task type's object id and the adapter to the
 * dependency handler, then returns the adapted document as bytes. Each callback turns the graph's
 * references of one entity type into id/key items, while users, groups and roles are answered with
 * empty lists. Any failure becomes an unknown-exception remote error.
 */
package com.dorviza.webcenter.graph.resolver;

import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.wfe.WFEngineDependencyHandler;
import com.dorviza.webcenter.wfe.WFEngineTNameLoader;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class WorkflowResolver implements IWorkflowResolver {
	
	/**
	 * Adapter that serves the engine's lookups from the graph alone, with no database access.
	 * Every call re-reads the graph, so the results reflect the graph's current contents.
	 */
	private static class GraphItemLoader implements WFEngineTNameLoader.TNameLoader {
		
		private final EntityGraph graph;
		
		public GraphItemLoader(final EntityGraph graph) {
			this.graph = graph;
		}
		
		/**
		 * Converts the graph references of the given type into loader items.
		 */
		private List<WFEngineTNameLoader.Item> toItem(final EntityType type) {
			// Each graph reference becomes one item carrying its id and its key, in the order the
			// graph returns them.
			return graph.getReferencesOfType( type )
					.stream()
					.map( ref ->	new WFEngineTNameLoader.Item( ref.getId(), ref.getKey() ) )
					.collect( Collectors.toList() );
		}
		
		@Override
		public List<WFEngineTNameLoader.Item> loadAttributes() {
			return toItem(EntityType.ATTRIBUTE);
		}
		
		@Override
		public List<WFEngineTNameLoader.Item> loadCategories() {
			return toItem(EntityType.CATEGORY);
		}
		
		/**
		 * The taskTypeID argument is ignored; specifications are answered with all attribute
		 * references in the graph, the same list loadAttributes gives.
		 */
		@Override
		public List<WFEngineTNameLoader.Item> loadTaskTypesSpecifications(final String taskTypeID) {
			return toItem(EntityType.ATTRIBUTE);
		}
		
		/**
		 * Users, groups and roles are never offered as candidates, whatever the graph contains.
		 */
		@Override
		public List<WFEngineTNameLoader.Item> loadUsers() {
			return Collections.emptyList();
		}
		
		@Override
		public List<WFEngineTNameLoader.Item> loadGroups() {
			return Collections.emptyList();
		}
		
		@Override
		public List<WFEngineTNameLoader.Item> loadRoles() {
			return Collections.emptyList();
		}
		
		@Override
		public List<WFEngineTNameLoader.Item> loadProjectStatuses() {
			return toItem(EntityType.PROJECT_STATUS);
		}
		
		@Override
		public List<WFEngineTNameLoader.Item> loadTaskStatuses() {
			return toItem(EntityType.TASK_STATUS);
		}
		
		@Override
		public List<WFEngineTNameLoader.Item> loadWorkflowConnections() {
			return toItem(EntityType.WORKFLOW_CONNECTION);
		}
		
		@Override
		public List<WFEngineTNameLoader.Item> loadDAMConnections() {
			return toItem(EntityType.DAM_CONNECTION);
		}
		
		@Override
		public List<WFEngineTNameLoader.Item> loadTaskTypes() {
			return toItem(EntityType.TASK_TYPE);
		}
		
		@Override
		public List<WFEngineTNameLoader.Item> loadReports() {
			return toItem(EntityType.REPORT);
		}

		@Override
		public List<WFEngineTNameLoader.Item> loadLists() {
			return toItem(EntityType.LIST);
		}

		/**
		 * Answered from the graph as the configuration's graph loader does.
		 */
		@Override
		public boolean isDocumentReferenceAttribute(String attributeID) {
			// The class is fully qualified because it shares its simple name with this nested
			// class. A new instance over the same graph is built on every call.
			return new com.dorviza.webcenter.configuration.xml.workflow.GraphItemLoader(graph).isDocumentReferenceAttribute(attributeID);
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.graph.resolver.IWorkflowResolver#resolveWorkflow(com.dorviza.webcenter.src.root.WcTaskType, com.dorviza.webcenter.graph.EntityGraph)
	 */
	@Override
	public byte[] resolveWorkflow(final WcTaskType taskType, final EntityGraph graph)
	{
		try {
			final GraphItemLoader itemLoader = new GraphItemLoader(graph);
			// The task type's object id is passed along with its XML, and only the adapted
			// document's bytes are returned to the caller.
			return WFEngineDependencyHandler.resolveWorkflowXML(taskType.getWorkflowXML(), taskType.getObjectID(), itemLoader)
					.getAdaptedDocumentBytes();
		}
		catch (final Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}
	
}
