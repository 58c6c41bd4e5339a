package com.dorviza.webcenter.contentmapping.resolvers;

import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectTMBean;

/**
 * Record which holds ejb bean references which can be used to resolve ejb operations.
 */
public record ResolverBeansHolder(DocumentMgrTMBean documentMgrTMBean, ProjectTMBean projectTMBean) {
}
