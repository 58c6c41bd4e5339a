/*
 * Holds the values of one application with change tracking. Each setter compares the new value to
 * the current one with Objects.equals. Only when they differ does it store the value and set the
 * inherited _Modified flag. The translation key and icon are read back as Optional because they
 * may be unset.
 */
package com.dorviza.webcenter.applications;

import com.dorviza.webcenter.src.root.BaseObject;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * An application registered in table S2Applications: its application ID, the URL it opens, the
 * file extensions it handles and, when set, the translation key of its label and its icon.
 */
public class S2Application extends BaseObject
{
	private static final long serialVersionUID = 1L;

	private String applicationId;
	private String url;
	/**
	 * List.of() is immutable, so adding to the default list throws; a caller must set a new list
	 * instead.
	 */
	private List<String> extensions = List.of();
	private String translationKey;
	private String icon;

	public S2Application()
	{
	}

	public String applicationId()
	{
		return applicationId;
	}

	public void setApplicationId(String applicationId)
	{
		// The null-safe check means setting the current value again, null over null included,
		// leaves _Modified as it was.
		if (Objects.equals(applicationId, this.applicationId))
			return;
		this.applicationId = applicationId;
		_Modified = true;
	}

	public String url()
	{
		return url;
	}

	public void setUrl(String url)
	{
		if (Objects.equals(url, this.url))
			return;
		this.url = url;
		_Modified = true;
	}

	public List<String> extensions()
	{
		return extensions;
	}

	public void setExtensions(List<String> extensions)
	{
		// A different list with equal contents counts as unchanged. The given list is stored
		// without a copy, so later edits to it don't set _Modified.
		if (Objects.equals(extensions, this.extensions))
			return;
		this.extensions = extensions;
		_Modified = true;
	}

	public Optional<String> translationKey()
	{
		// A null key comes back as Optional.empty(), never as null.
		return Optional.ofNullable(translationKey);
	}

	public void setTranslationKey(String translationKey)
	{
		if (Objects.equals(translationKey, this.translationKey))
			return;
		this.translationKey = translationKey;
		_Modified = true;
	}

	public Optional<String> icon()
	{
		return Optional.ofNullable(icon);
	}

	public void setIcon(String icon)
	{
		if (Objects.equals(icon, this.icon))
			return;
		this.icon = icon;
		_Modified = true;
	}
}
