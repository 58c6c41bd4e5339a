/*
 * Maps task type strings to executor classes and builds a new executor instance on each lookup.
 * The constructor calls WFEngineTaskExecutorConfig.install with this registry, so the map is
 * filled while the registry is being constructed. getExecuterByType then creates an instance, by
 * reflection, of the class stored under the requested type.
 */
package com.dorviza.webcenter.wfe.tasks;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineTaskExecutorConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Registry is used to register TaskExecuter used by the application.
 *
 */
public class SimpleTaskExecutorRegistry implements ITaskExecutorRegistry {
	private static final Logger logger = LogMgr.getLogger(SimpleTaskExecutorRegistry.class);

	/**
	 * The map stores classes, not the registered instances. A later registration with the same
	 * type replaces the earlier one.
	 */
	private Map<String, Class<? extends WFEngineAbstractTaskExecuter>> executerMap = new HashMap<String, Class<? extends WFEngineAbstractTaskExecuter>>();

	/**
	 * Create a new instance of {@link SimpleTaskExecutorRegistry} with all built in TaskExecuter installed.
	 */
	public SimpleTaskExecutorRegistry() {
		WFEngineTaskExecutorConfig.install(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dorviza.webcenter.wfe.tasks.ITaskExecutorRegistry#getExecuterByType(java.lang.String)
	 */
	@Override
	public Optional<WFEngineAbstractTaskExecuter> getExecuterByType(String type) {
		Class<? extends WFEngineAbstractTaskExecuter> clazz = executerMap.get(type);
		if (clazz != null) {
			try {
				// newInstance needs an accessible no-argument constructor. Each call returns a
				// fresh executor, so lookups share no executor state.
				return Optional.of(clazz.newInstance());
			} catch (SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException e) {
				// A failed instantiation is logged and falls through to an empty Optional, just
				// like an unknown type.
				logger.log(Level.SEVERE, "SimpleTaskExecutorRegistry::getExecutorDefinition", e);
			}
		}
		return Optional.empty();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dorviza.webcenter.wfe.tasks.ITaskExecutorRegistry#addTaskExecuter(com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter)
	 */
	@Override
	public <T extends WFEngineAbstractTaskExecuter> void addTaskExecuter(T taskExec) {
		// Only the instance's runtime class is kept, under the type that instance reports, and the
		// map holds no reference to the object itself.
		executerMap.put(taskExec.getType(), taskExec.getClass());
	}

}
