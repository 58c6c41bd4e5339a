package com.dorviza.webcenter.src.root;

import java.util.Optional;

/**
 * The priority of a project for the workflow engine, stored as the engine's number (17, 50, 84).
 */
public enum ProjectPriority
{
	LOW((short) 17, "Low"), NORMAL((short) 50, "Normal"), HIGH((short) 84, "High");

	private final short _dbValue;
	private final String _historyValue;

	ProjectPriority(short dbValue, String historyValue)
	{
		_dbValue = dbValue;
		_historyValue = historyValue;
	}

	public short dbValue()
	{
		return _dbValue;
	}

	public String readableHistoryValue()
	{
		return _historyValue;
	}

	/**
	 * The priority stored as value; empty for null or an unknown value.
	 */
	public static Optional<ProjectPriority> loadFromDBValue(Short value)
	{
		if (null == value)
			return Optional.empty();
		for (ProjectPriority priority : values()) {
			if (priority._dbValue == value)
				return Optional.of(priority);
		}
		return Optional.empty();
	}
}
