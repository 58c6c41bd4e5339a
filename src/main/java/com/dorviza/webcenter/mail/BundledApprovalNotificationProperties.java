package com.dorviza.webcenter.mail;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The approval events of one recipient sent together in one mail: one ApprovalNotificationProperties
 * per document version and stage.
 */
public class BundledApprovalNotificationProperties extends NotificationProperties implements Cloneable
{
	private static final long serialVersionUID = 1L;

	private Set<ApprovalNotificationProperties> approvalPropsSet = new LinkedHashSet<>();

	public BundledApprovalNotificationProperties(String hostURL)
	{
		super(hostURL, null);
	}

	public Set<ApprovalNotificationProperties> getApprovalPropsSet()
	{
		return approvalPropsSet;
	}

	public void setApprovalPropsSet(Set<ApprovalNotificationProperties> approvalPropsSet)
	{
		this.approvalPropsSet = approvalPropsSet;
	}

	/** The items are copied too, as their links are adapted per recipient. */
	@Override
	public NotificationProperties copy()
	{
		BundledApprovalNotificationProperties copy = new BundledApprovalNotificationProperties(getHostURL());
		copy.setLanguage(getLanguage());
		for (ApprovalNotificationProperties item : approvalPropsSet)
		{
			copy.approvalPropsSet.add((ApprovalNotificationProperties) item.copy());
		}
		return copy;
	}
}
