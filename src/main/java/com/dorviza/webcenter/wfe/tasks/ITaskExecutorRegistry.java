package com.dorviza.webcenter.wfe.tasks;

import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;

import java.util.Optional;

/**
 * Interface to resolve WFEngineAbstractTaskEngine to process tasks associated with different types
 *
 */
public interface ITaskExecutorRegistry {

	/**
	 * get an instance of {@link WFEngineAbstractTaskExecuter} from its type.
	 *
	 * @param type the type of the task
	 * @return the executor of the task
	 */
	Optional<WFEngineAbstractTaskExecuter> getExecuterByType(String type);

	/**
	 * Add a task executer to the registry. This method is used during initialization.
	 *
	 * @param taskExec the task executer to register
	 */
	<T extends WFEngineAbstractTaskExecuter> void addTaskExecuter(T taskExec);

}
