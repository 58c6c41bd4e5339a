package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.jms.JMSBaseObject;

import java.util.Objects;

/**
 * Compares two tunnel clients; the handler is called only when the password differs.
 */
public interface TunnelClientComparator extends ConfigurationComparator<JMSBaseObject> {

	@Override
	default void compare(JMSBaseObject obj1, JMSBaseObject obj2) {
		if (!Objects.equals(obj1.getPassword(), obj2.getPassword())) handlePasswordDifference(obj1, obj2);
	}

	void handlePasswordDifference(JMSBaseObject obj1, JMSBaseObject obj2);
}
