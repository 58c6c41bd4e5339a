/*
 * Converts between the stored digit string and the settings of a project creation form. fromString
 * reads positions 0 to 12 as DONT_SHOW, SHOW or REQUIRED by enum ordinal, position 13 as the
 * planning method and position 14 as the creator flag. getDatabaseValue writes them back in the
 * same order and always gives 15 characters. A string read and written back therefore comes out
 * padded with defaults, and any unrecognised digit turns into its default. ProjectDB reads the
 * form through loadProjectCreationFormData and stores it through getDatabaseValue.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.JdbcUtility;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * How the project creation form of a template shows each of its fields (not shown, shown or
 * required), the planning method it starts with and whether the creator becomes the salesperson.
 * It is stored in Projects.Project_Creation_Form as one digit per setting, in the order of
 * POSITIONS; missing digits take the defaults (shown, forward planning, creator not salesperson).
 */
public class ProjectCreationForm implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum ProjectCreationFormValues
	{
		DONT_SHOW, SHOW, REQUIRED;

		static ProjectCreationFormValues fromDigit(char digit)
		{
			// Any char outside '0' to '2' maps to SHOW: '7' gives index 7, a letter gives a larger
			// index and a char below '0' a negative one, and all of these are out of range.
			int index = digit - '0';
			return index >= 0 && index < values().length ? values()[index] : SHOW;
		}
	}

	public enum ProjectPlanningMethodValues
	{
		FORWARD, BACKWARD;

		static ProjectPlanningMethodValues fromDigit(char digit)
		{
			int index = digit - '0';
			return index >= 0 && index < values().length ? values()[index] : FORWARD;
		}
	}

	private static final int PROJ_NAME = 0;
	private static final int PROJ_MANAGER = 1;
	private static final int CUSTOMER = 2;
	private static final int DESCRIPTION = 3;
	private static final int DUE_DATE = 4;
	private static final int UPLOAD_DOCS = 5;
	private static final int REPLACE_GROUPS = 6;
	private static final int INVITE_MEMBERS = 7;
	private static final int SET_ATTRIBUTES = 8;
	private static final int SET_THUMBNAIL = 9;
	private static final int SET_PLANNING = 10;
	private static final int SET_STATUS = 11;
	private static final int BOM = 12;
	/**
	 * SHOW_COUNT and DEFAULT_PLANNING are both 13 because the planning digit sits right after the
	 * 13 show digits; changing the field count shifts where the last two settings sit in stored
	 * strings.
	 */
	private static final int SHOW_COUNT = 13;
	private static final int DEFAULT_PLANNING = 13;
	private static final int CREATOR_IS_SALESPERSON = 14;

	private final ProjectCreationFormValues[] _show = new ProjectCreationFormValues[SHOW_COUNT];
	private ProjectPlanningMethodValues _defaultPlanning = ProjectPlanningMethodValues.FORWARD;
	private boolean _isProjectCreatorSalesPerson = false;

	public ProjectCreationForm()
	{
		// New array slots are null, and getDatabaseValue calls ordinal() on each, so every slot
		// must start as SHOW.
		java.util.Arrays.fill(_show, ProjectCreationFormValues.SHOW);
	}

	/**
	 * The form stored as value; null or empty gives the defaults.
	 */
	public static ProjectCreationForm fromString(String value)
	{
		ProjectCreationForm form = new ProjectCreationForm();
		if (null == value)
			return form;
		// Shorter strings fill only their leading slots: "02" gives project name DONT_SHOW,
		// manager REQUIRED, and every other field SHOW with forward planning.
		for (int i = 0; i < SHOW_COUNT && i < value.length(); i++)
			form._show[i] = ProjectCreationFormValues.fromDigit(value.charAt(i));
		if (value.length() > DEFAULT_PLANNING)
			form._defaultPlanning = ProjectPlanningMethodValues.fromDigit(value.charAt(DEFAULT_PLANNING));
		if (value.length() > CREATOR_IS_SALESPERSON)
			form._isProjectCreatorSalesPerson = '1' == value.charAt(CREATOR_IS_SALESPERSON);
		return form;
	}

	/**
	 * The digits that store form; the defaults for null.
	 */
	public static String getDatabaseValue(ProjectCreationForm form)
	{
		ProjectCreationForm stored = null == form ? new ProjectCreationForm() : form;
		StringBuilder value = new StringBuilder();
		// The stored digit is the enum ordinal, so reordering the enum constants changes the
		// meaning of every stored form.
		for (ProjectCreationFormValues show : stored._show)
			value.append(show.ordinal());
		value.append(stored._defaultPlanning.ordinal());
		// Defaults give "1111111111111" followed by "0" and "0".
		value.append(stored._isProjectCreatorSalesPerson ? '1' : '0');
		return value.toString();
	}

	/**
	 * The form stored in column of the current row.
	 */
	public static ProjectCreationForm loadProjectCreationFormData(ResultSet rs, String column) throws SQLException
	{
		return fromString(JdbcUtility.getString(rs, column));
	}

	public ProjectCreationFormValues getProjNameShow()
	{
		return _show[PROJ_NAME];
	}

	public ProjectCreationFormValues getProjManagerShow()
	{
		return _show[PROJ_MANAGER];
	}

	public ProjectCreationFormValues getCustomerShow()
	{
		return _show[CUSTOMER];
	}

	public ProjectCreationFormValues getDescriptionShow()
	{
		return _show[DESCRIPTION];
	}

	public ProjectCreationFormValues getDueDateShow()
	{
		return _show[DUE_DATE];
	}

	public ProjectCreationFormValues getUploadDocsShow()
	{
		return _show[UPLOAD_DOCS];
	}

	public ProjectCreationFormValues getReplaceGroupsShow()
	{
		return _show[REPLACE_GROUPS];
	}

	public ProjectCreationFormValues getInviteMembersShow()
	{
		return _show[INVITE_MEMBERS];
	}

	public ProjectCreationFormValues getSetAttributesShow()
	{
		return _show[SET_ATTRIBUTES];
	}

	public ProjectCreationFormValues getSetThumbnailShow()
	{
		return _show[SET_THUMBNAIL];
	}

	public ProjectCreationFormValues getSetPlanningShow()
	{
		return _show[SET_PLANNING];
	}

	public ProjectCreationFormValues getSetStatusShow()
	{
		return _show[SET_STATUS];
	}

	public ProjectCreationFormValues getBOMShow()
	{
		return _show[BOM];
	}

	public ProjectPlanningMethodValues getDefaultPlanning()
	{
		return _defaultPlanning;
	}

	public boolean getIsProjectCreatorSalesPerson()
	{
		return _isProjectCreatorSalesPerson;
	}
}
