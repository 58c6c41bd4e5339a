/*
 * Records a tunnel client's password change as a fixed message and names the history entry after
 * the new object's user ID.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.TunnelClientComparator;
import com.dorviza.webcenter.jms.JMSBaseObject;

import java.util.Optional;

public class TunnelClientHistoryComparison extends HistoryComparison<JMSBaseObject> implements TunnelClientComparator {

	public TunnelClientHistoryComparison(JMSBaseObject oldValue, JMSBaseObject newValue, boolean isImport) {
		super(oldValue, newValue, isImport);
	}

	public void handlePasswordDifference(JMSBaseObject obj1, JMSBaseObject obj2) {
		// Neither object is read, so no password value reaches the history text.
		this.hsb.addNewLineWithDash().append("Password was changed");
	}

	@Override
	protected Optional<String> getName() {
		// Optional.of throws NullPointerException when getUserID returns null.
		return Optional.of(newValue.getUserID());
	}

	@Override
	protected boolean isPlural() {
		return false;
	}
}
