/*
 * Writes a list of filter criteria into an SqlSelectFormatter as WHERE conditions.
 * buildWhereClause starts from this object's two connector values and walks the list depth first:
 * a GroupingCriteria recurses with its own connectors, and every other criterion becomes a
 * formatter call chosen by its numeric type. The connectors and criteria are only read, and clear
 * does nothing.
 */
package com.dorviza.webcenter.src.filter;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

public class Filter implements Serializable
{
	private static final long serialVersionUID = 698724498060511356L;
	/**
	 * Both default to 1 and reach the formatter unchanged; the external value goes with the group
	 * markers, the internal one with each criterion inside a group.
	 */
	int _internalConnector = 1;
	int _externalConnector = 1;

	public Filter()
	{
	}

	public Filter(int internalConnector)
	{
		_internalConnector = internalConnector;
	}

	public Filter(int internalConnector, int externalConnector)
	{
		_internalConnector = internalConnector;
		_externalConnector = externalConnector;
	}

	public void clear()
	{
	}

	public void buildWhereClause(SqlSelectFormatter formatter, List<Criteria> criteriaList)
	{
		buildWhereClauseImplementation(formatter, criteriaList, _internalConnector, _externalConnector);
	}

	private void buildWhereClauseImplementation(SqlSelectFormatter formatter, List<Criteria> criteriaList, int internalConnector, int externalConnector)
	{
		int size = criteriaList.size();
		// more than one criteria is wrapped in an opening and closing grouping field
		if (size > 1)
		{
			formatter.addGroupingWhereField((short) 1, externalConnector);
		}
		// A single criterion gets no markers and takes the external connector itself; three
		// criteria give an open marker, three fields with internalConnector, then a close marker.
		// An empty list adds nothing.
		buildWhereClauseImplementation(formatter, criteriaList, (size > 1) ? internalConnector : externalConnector);
		if (size > 1)
		{
			formatter.addGroupingWhereField((short) 2, externalConnector);
		}
	}

	private void buildWhereClauseImplementation(SqlSelectFormatter formatter, List<Criteria> criteriaList, int internalConnector)
	{
		for (int i = 0; i < criteriaList.size(); i++)
		{
			Criteria criteria = criteriaList.get(i);
			if (criteria instanceof GroupingCriteria)
			{
				GroupingCriteria grouping = (GroupingCriteria) criteria;
				// Nested groups recurse with their own connectors, so marker depth follows the
				// nesting of GroupingCriteria.
				buildWhereClauseImplementation(formatter, grouping.getCriteriaList(), grouping.getInternalConnector(), grouping.getExternalConnector());
			}
			else
			{
				addCriteriaToFormatter(formatter, criteria, internalConnector);
			}
		}
	}

	/**
	 * A type not handled below adds no condition.
	 */
	private void addCriteriaToFormatter(SqlSelectFormatter formatter, Criteria criteria, int connectorVal)
	{
		String columnName = criteria.getEntityFieldName();
		int type = criteria.getType();
		short upper = 0;
		// The upper value is used only by the type 4 string call.
		if (criteria.isUseUpper())
		{
			upper = 4;
		}
		else
		{
			upper = -1;
		}
		short sqlFormatterOperator;

		if (type == 3)
		{
			sqlFormatterOperator = 4;
			Timestamp value = criteria.getDateValue();
			formatter.addTimestampWhereField(value, columnName, sqlFormatterOperator, connectorVal, (short) 0);
		}
		// This is a separate if rather than an else-if, so type 3 adds its field above and then
		// passes through the chain below without matching.
		if (type == 7)
		{
			sqlFormatterOperator = 4;
			Timestamp fromvalue = criteria.getDateValue();
			Timestamp tovalue = criteria.getDateToValue();
			// With both bounds the from bound uses the formatter's shorter overload and only the
			// to bound carries connectorVal; with neither bound nothing is added.
			if (fromvalue != null && tovalue != null)
			{
				formatter.addTimestampWhereField(fromvalue, columnName, sqlFormatterOperator);
				formatter.addTimestampWhereField(tovalue, columnName, (short) 5, connectorVal,
						(short) 0);
			}
			else if (fromvalue != null)
			{
				formatter.addTimestampWhereField(fromvalue, columnName, sqlFormatterOperator, connectorVal, (short) 0);
			}
			else if (tovalue != null)
			{
				formatter.addTimestampWhereField(tovalue, columnName, (short) 5, connectorVal, (short) 0);
			}
		}
		else if (type == 6)
		{
			String value = criteria.getActualFromValue();
			// Only 1 yields true; any other text yields false, and a null value throws
			// NullPointerException.
			boolean fromValue = value.equalsIgnoreCase("1");
			formatter.addBooleanWhereField(fromValue, columnName, connectorVal, (short) 0);
		}
		else if (type == 5)
		{
			String fromValue = criteria.getActualFromValue();
			Vector<String> set = VectorUtils.extractStringVector(fromValue, ",");
			
			// A comma list like 7,9 gives a set of two; with one element the original string is
			// passed as it stands rather than the extracted element.
			if (set.size() == 1)
			{
				formatter.addIdWhereField(fromValue, columnName, (short) 1, connectorVal, (short) 0);
			}
			else
			{
				formatter.addIdSetWhereField(set, columnName, connectorVal, (short) 0);
			}
		}
		else if (type == 9)
		{
			int intValue;
			String fromValue = criteria.getActualFromValue();
			Vector<Integer> set = VectorUtils.extractIntegerVector(fromValue, ",");
			
			if (set.size() == 1)
			{
				// Parses the whole string again; new Integer throws NumberFormatException for text
				// that is not a plain integer, as in the type 1 and 8 branches.
				intValue = new Integer(criteria.getActualFromValue()).intValue();
				formatter.addIntWhereField(intValue, columnName, (short) 1, (short) -1, connectorVal, (short) 0);
			}
			else
			{
				formatter.addIntSetWhereField(set, columnName, connectorVal, (short) 0);
			}
		}
		else if (type == 4)
		{
			String fromValue = criteria.getActualFromValue();
			sqlFormatterOperator = criteria.getStringOperator();
		
			formatter.addStringWhereField(fromValue, columnName, sqlFormatterOperator, upper, connectorVal, (short) 0);
		}
		else if (type == 1)
		{
			int intValue = new Integer(criteria.getActualFromValue()).intValue();
			formatter.addIntWhereField(intValue, columnName, (short) 1, (short) -1, connectorVal, (short) 0);
		}
		else if (type == 8)
		{
			int intValue = new Integer(criteria.getActualFromValue()).intValue();
			formatter.addIntWhereField(intValue, columnName, (short) 7, (short) 16, connectorVal,
					(short) 0);
		}
	}
}
