package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.mail.info.NotificationProjectInfo;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * The data of a due-date mail to one user: per project, the user's items that are due, each
 * item's fields put into a Hashtable under the item's ID.
 */
public abstract class ProjectItemsNotificationProperties<E extends ProjectItemsNotificationProperties.ProjectItems> extends NotificationProperties implements Cloneable
{
	private static final long serialVersionUID = 1L;

	/** One project of the mail and its items. */
	public static class ProjectItems implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private final NotificationProjectInfo projectInfo;
		private String projectLink;
		private final Hashtable<String, Hashtable<String, String>> items = new Hashtable<>();

		ProjectItems(NotificationProjectInfo projectInfo, String projectLink)
		{
			this.projectInfo = projectInfo;
			this.projectLink = projectLink;
		}

		public NotificationProjectInfo getProjectInfo() { return projectInfo; }

		public String getProjectLink() { return projectLink; }

		public void updateProjectLink(String URLValue) { this.projectLink = URLValue; }

		Hashtable<String, Hashtable<String, String>> items() { return items; }
	}

	private final Vector<E> entries = new Vector<>();

	protected ProjectItemsNotificationProperties(String language, String hostURL)
	{
		super(hostURL, null);
		setLanguage(language);
	}

	protected abstract E newEntry(NotificationProjectInfo projectInfo, String projectLink);

	/** Puts the item's data under its ID in the last project entry that matches, the entry being made on the project's first item. */
	protected void addItem(Predicate<NotificationProjectInfo> isProject, Supplier<NotificationProjectInfo> newProjectInfo, String itemID,
			Hashtable<String, String> itemData)
	{
		E entry = null;
		for (E cur : entries)
		{
			if (isProject.test(cur.getProjectInfo()))
			{
				entry = cur;
			}
		}
		if (entry == null)
		{
			NotificationProjectInfo info = newProjectInfo.get();
			entry = newEntry(info, initializeProjectLinkVal(info.getProjectID()));
			entries.add(entry);
		}
		entry.items().put(itemID, itemData);
	}

	protected Vector<E> entries()
	{
		return entries;
	}

	@Override
	public NotificationProperties copy()
	{
		return shallowCopy();
	}
}
