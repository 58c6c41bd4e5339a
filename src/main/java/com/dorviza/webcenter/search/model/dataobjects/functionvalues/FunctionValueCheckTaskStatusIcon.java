package com.dorviza.webcenter.search.model.dataobjects.functionvalues;

import com.dorviza.webcenter.search.model.dataobjects.FunctionValue;

/**
 * Whether a task status, by its name, has an icon: resolved to "1" or "0".
 */
public class FunctionValueCheckTaskStatusIcon implements FunctionValue {

	private static final long serialVersionUID = 1L;

	public final String taskStatusName;

	private FunctionValueCheckTaskStatusIcon(String taskStatusName) {
		this.taskStatusName = taskStatusName;
	}

	public static FunctionValueCheckTaskStatusIcon check(String taskStatusName) {
		return new FunctionValueCheckTaskStatusIcon(taskStatusName);
	}
}
