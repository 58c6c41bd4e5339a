package com.dorviza.webcenter.document;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * A rule for registering uploaded files of a document type (table Registration_Options): the file
 * extensions it applies to, the metadata operations to run and its priority (lower numbers come
 * first). The default option has the fixed ID 00001_0000000000 and priority 0. The labels of the
 * metadata operations are filled in for display and are not stored.
 */
public class RegistrationOption extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The ID of the default registration option. */
	public static final String DEFAULT_ID = "00001_0000000000";

	protected String _name = "";
	protected String _docTypeId = null;
	protected String _extensions = null;
	protected String _metadata = "";
	protected short _priority = 0;
	protected Map<String, String> _metadataLabels = null;

	public RegistrationOption()
	{
	}

	/**
	 * A copy of other with its ID and flags; the labels are shared.
	 */
	public RegistrationOption(RegistrationOption other)
	{
		copy(other);
		_name = other._name;
		_docTypeId = other._docTypeId;
		_extensions = other._extensions;
		_metadata = other._metadata;
		_priority = other._priority;
		_metadataLabels = other._metadataLabels;
	}

	@Override
	public void clear()
	{
		super.clear();
		_name = "";
		_docTypeId = null;
		_extensions = null;
		_metadata = "";
		_priority = 0;
		_metadataLabels = null;
	}

	public boolean isDefaultConfig()
	{
		return DEFAULT_ID.equals(getObjectID());
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		if (Objects.equals(name, _name))
			return;
		_name = name;
		_Modified = true;
	}

	public String getDocTypeId()
	{
		return _docTypeId;
	}

	public void setDocTypeId(String docTypeId)
	{
		if (Objects.equals(docTypeId, _docTypeId))
			return;
		_docTypeId = docTypeId;
		_Modified = true;
	}

	public String getExtensions()
	{
		return _extensions;
	}

	public void setExtensions(String extensions)
	{
		if (Objects.equals(extensions, _extensions))
			return;
		_extensions = extensions;
		_Modified = true;
	}

	/**
	 * True when extension (with or without its dot, case ignored) is one of the extensions, which
	 * are separated by commas, semicolons or spaces and may be written as "pdf", ".pdf" or "*.pdf".
	 */
	public boolean matchesExtension(String extension)
	{
		if (null == extension || null == _extensions)
			return false;
		String wanted = stripDot(extension.trim());
		for (String candidate : _extensions.split("[,;\\s]+")) {
			if (!candidate.isEmpty() && stripDot(candidate).equalsIgnoreCase(wanted))
				return true;
		}
		return false;
	}

	private static String stripDot(String extension)
	{
		String result = extension.startsWith("*") ? extension.substring(1) : extension;
		return result.startsWith(".") ? result.substring(1) : result;
	}

	public String getMetadata()
	{
		return _metadata;
	}

	public void setMetadata(String metadata)
	{
		if (Objects.equals(metadata, _metadata))
			return;
		_metadata = metadata;
		_Modified = true;
	}

	public short getPriority()
	{
		return _priority;
	}

	public void setPriority(short priority)
	{
		if (priority == _priority)
			return;
		_priority = priority;
		_Modified = true;
	}

	public void setMetadataLabels(Map<String, String> metadataLabels)
	{
		_metadataLabels = metadataLabels;
	}
}
