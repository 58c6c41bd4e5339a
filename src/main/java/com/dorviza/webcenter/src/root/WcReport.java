/*
 * Holds one report record: its name, description, JSP page name, creator id, a format code, a type
 * code and the raw definition bytes, on top of the base fields inherited from BaseObject. Each
 * setter sets the inherited _Modified flag only when the value really changes. Replacing the
 * definition also raises a separate _ModifiedDefinition flag. successfulUpdate clears both flags.
 * Format codes convert to and from file extensions. A static check marks built-in reports by their
 * id prefix.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;

public class WcReport extends BaseObject implements Serializable {
	
	private static final long serialVersionUID = 7678843741534570128L;
	// Report formats
	public static class FormatCode {
		/**
		 * These codes are what getReportFormatExt and setReportFormatByExt map to and from
		 * extensions.
		 */
		public final static short Other 			= 0;
		public final static short JRXML 			= 1;
		public final static short ZIP_JRXML 		= 2;
		public final static short SQL 				= 3;
	};
	
	public static class ReportType {
		public final static short General			= 0;
		public final static short Project			= 1;
		public final static short Document			= 2;
	};

	public static String DEFAULT_JSP_PAGE_NAME = "wcreportrun.jsp";

	// protected members
	protected String				_Name 			= "";
	protected String				_Description	= "";
	protected String				_JspPageName	= "";
	protected String				_CreatorID		= "";
	protected short					_Format			= FormatCode.Other;
	protected short					_Type			= ReportType.General;
	/**
	 * Null means no definition. Changes to it are tracked in _ModifiedDefinition as well as in the
	 * general _Modified flag.
	 */
	protected byte[]				_Definition		= null;
	protected boolean				_ModifiedDefinition	= false;
		
	//-------------------------------------------------------------------------------------------------------------
	//
	//  public methods
	//	
	public void clear() {
		super.clear();
		
		_Name 		= "";
		_Description= "";	
		_JspPageName= "";
		_CreatorID	= "";
		// 0 is FormatCode.Other, the same value the field starts with.
		_Format		= 0;
		_Type		= ReportType.General;
		_Definition	= null;
		_ModifiedDefinition = false;
	}

	public void copy(WcReport obj) {
		super.copy(obj);
		
		_Name 		= obj.getName();
		_Description= obj.getDescription();	
		_JspPageName= obj.getJspPageName();
		_CreatorID	= obj.getCreatorID();
		_Format		= obj.getFormat();
		_Type		= obj.getType();
		// The array is cloned, so later edits to either object's definition bytes do not show in
		// the other.
		_Definition	= (null == obj.getDefinition() ? null : obj.getDefinition().clone());
		_ModifiedDefinition = obj.isModifiedDefinition();
	}
	
	/**
	 * Builds a fresh report from the argument, not from this instance. Base fields go through the
	 * setters, and the definition array is cloned as in copy.
	 */
	public WcReport clone(WcReport obj) {
		WcReport out = new WcReport();
		
		out.setObjectID(obj.getObjectID());
		out.setLoaded(obj.isLoaded());
		out.setDeleted(obj.isDeleted());
		out.setModTimeStamp(obj.getModTimeStamp());

		out._Name 		= obj.getName();
		out._Description= obj.getDescription();	
		out._JspPageName= obj.getJspPageName();
		out._CreatorID	= obj.getCreatorID();
		out._Format		= obj.getFormat();
		out._Type		= obj.getType();
		out._Definition	= (null == obj.getDefinition() ? null : obj.getDefinition().clone());
		out._ModifiedDefinition = obj.isModifiedDefinition();
		
		return out;
	}
	
	public String getReportFormatExt() {
		String ret;
		
		// Each known code gives its own extension; for example, a _Format of 2 gives ".zip". Other
		// and any unlisted code fall back to ".jsp".
		switch (_Format)
		{
		case FormatCode.JRXML:
			ret = ".jrxml";
			break;
		case FormatCode.ZIP_JRXML:
			ret = ".zip";
			break;
		case FormatCode.SQL:
			ret = ".sql";
			break;
		case FormatCode.Other:
		default:
			ret = ".jsp";
		}
		
		return ret;
	}
	
	public void setReportFormatByExt(String ext) {
		short ret;
		
		// ext must not be null and must include the leading dot. The match ignores case, so
		// ".JRXML" gives 1, while "jrxml" with no dot becomes Other.
		if (ext.compareToIgnoreCase(".jrxml") == 0)
			ret = FormatCode.JRXML;
		else if (ext.compareToIgnoreCase(".zip") == 0)
			ret = FormatCode.ZIP_JRXML;
		else if (ext.compareToIgnoreCase(".sql") == 0)
			ret = FormatCode.SQL;
		else
			ret = FormatCode.Other;
		
		setFormat(ret);
	}
	
	//-------------------------------------------------------------------------------------------------------------
	//
	// public get methods
	//
	public String getCreatorID()	{ 		return _CreatorID; }
	public String getJspPageName()	{ 		return _JspPageName; }
	public String getName()			{ 		return _Name; }
	public String getDescription()	{ 		return _Description; }
	public Short getFormat()		{ 		return _Format; }
	public Short getType()			{ 		return _Type; }
	public byte[] getDefinition()   {		return _Definition; }
	
	//-------------------------------------------------------------------------------------------------------------
	//
	// public set methods
	//
	public void setCreatorID(String in)	{
		if (null == in) 
			return;
		
		// The comparison ignores case. A new value that differs only in letter case is neither
		// stored nor flagged as a change.
		if (0 != in.compareToIgnoreCase(_CreatorID))
		{
			_CreatorID = in;
			_Modified = true;
		}
	}

	public void setJspPageName(String in)	{
		if (null == in) 
			return;
		
		if (0 != in.compareToIgnoreCase(_JspPageName))
		{
			_JspPageName = in;
			_Modified = true;
		}
	}

	public void setName(String in)		{
		if (null == in) 
			return;
		
		if (0 != in.compareToIgnoreCase(_Name))
		{
			_Name = in;
			_Modified = true;
		}
	}

	public void setDescription(String in) {
		if (null == in) 
			return;
		
		if (0 != in.compareToIgnoreCase(_Description))
		{
			_Description = in;
			_Modified = true;
		}
	}

	public void setFormat(Short in)	{
		if (null == in) 
			return;
		
		// The Short is unboxed, so this compares numeric values, not object identity.
		if (in != _Format)
		{
			_Format = in;
			_Modified = true;
		}
	}
	
	public void setType(Short in)	{
		if (null == in) 
			return;
		
		if (in != _Type)
		{
			_Type = in;
			_Modified = true;
		}
	}
	/**
	 * No comparison is made here. Passing the same array again still sets both flags, and the
	 * array is stored without a copy.
	 */
	public void setDefinition(byte[] in)  {
		_Definition = in;
		_Modified = true;
		_ModifiedDefinition = true;
	}
	
	public boolean isModifiedDefinition()		{ return _ModifiedDefinition; }
	public void setModifiedDefinition(boolean in)	{ _ModifiedDefinition = in; }

	/**
	 * Marks the object loaded and clears both change flags. After this, only a later setter call
	 * that changes a value marks it modified again.
	 */
	public void successfulUpdate() {
		_Loaded = true;
		_Modified = false;
		_ModifiedDefinition = false;
	}

	public boolean isProjectReport() {
		return (_Type == ReportType.Project);
	}
	
	// built-in reports share the id prefix of the first built-in id
	public static boolean isBuiltInReport(String reportID) {
		// A report counts as built in only if its id passes IdGenerator.isIDFormat and its first
		// five characters equal the first five of the literal.
		return (IdGenerator.isIDFormat(reportID) ? reportID.substring(0, 5).equals("00001_0000000001".substring(0, 5)) : false);
	}
}
