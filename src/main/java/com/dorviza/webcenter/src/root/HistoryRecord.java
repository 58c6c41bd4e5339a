package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Objects;

import org.json.JSONObject;

/**
 * One event of a history (project, user and group management, system): which event, who did it
 * (and for whom), when, and the texts that describe the old and the new state.
 */
public abstract class HistoryRecord extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _EventID = "";
	protected Operator _Operator = null;
	protected Timestamp _EventDate = null;
	protected String _OldValue = "";
	protected String _NewValue = "";

	@Override
	public void clear()
	{
		super.clear();
		_EventID = "";
		_Operator = null;
		_EventDate = null;
		_OldValue = "";
		_NewValue = "";
	}

	/**
	 * A new ID for a record of this kind of history; empty for a kind that draws none, whose
	 * records are then not written by the history utility.
	 */
	public String generateID(AppContext ctx) throws SQLException
	{
		return "";
	}

	/**
	 * Adds the fields of this kind of history to its JSON form; a plain record adds none.
	 */
	public void addExtraPropertiesToJSON(JSONObject json)
	{
	}

	public String getEventID()
	{
		return _EventID;
	}

	public void setEventID(String eventID)
	{
		if (!Objects.equals(_EventID, eventID)) {
			_EventID = eventID;
			_Modified = true;
		}
	}

	public Operator getOperator()
	{
		return _Operator;
	}

	public void setOperator(Operator operator)
	{
		_Operator = operator;
		_Modified = true;
	}

	/** The user who did it, acting for no one else. */
	public void setOperatorID(String operatorID)
	{
		setOperator(new Operator(operatorID));
	}

	public Timestamp getEventDate()
	{
		return _EventDate;
	}

	public void setEventDate(Timestamp eventDate)
	{
		_EventDate = eventDate;
		_Modified = true;
	}

	public String getOldValue()
	{
		return _OldValue;
	}

	public void setOldValue(String oldValue)
	{
		if (!Objects.equals(_OldValue, oldValue)) {
			_OldValue = oldValue;
			_Modified = true;
		}
	}

	public String getNewValue()
	{
		return _NewValue;
	}

	public void setNewValue(String newValue)
	{
		if (!Objects.equals(_NewValue, newValue)) {
			_NewValue = newValue;
			_Modified = true;
		}
	}
}
