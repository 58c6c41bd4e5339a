package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;

/**
 * A message as the message list shows it (view Discussion_Message_ListQ): the message and the names of its
 * author and delegate.
 */
public class DiscussionThreadMessageView implements Serializable {
	private static final long serialVersionUID = 1L;

	private DiscussionThreadMessage _Message = new DiscussionThreadMessage();
	private ValueData _subItemData = new ValueData();

	public DiscussionThreadMessage getMessage() { return _Message; }
	public void setMessage(DiscussionThreadMessage message) { _Message = message; }

	/** Author and delegate names, filled in place. */
	public ValueData getSubItemsValueDataContainer() { return _subItemData; }
}
