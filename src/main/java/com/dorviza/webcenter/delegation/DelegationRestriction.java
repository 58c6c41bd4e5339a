package com.dorviza.webcenter.delegation;

import com.dorviza.webcenter.src.root.BaseObject;

/**
 * A custom possible delegate of a user (table Delegation_Restrictions): a user or a group the
 * delegator may delegate work to.
 */
public class DelegationRestriction extends BaseObject {
	private static final long serialVersionUID = 1L;

	/** The kind of delegate, stored as its value. */
	public enum DelegateType {
		USER((short) 0),
		GROUP((short) 1);

		private final short value;

		DelegateType(short value) {
			this.value = value;
		}

		public short getValue() {
			return value;
		}

		public static DelegateType fromValue(short value) {
			for (DelegateType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			throw new IllegalArgumentException("Unknown delegate type: " + value);
		}
	}

	private String _DelegatorId = "";
	private String _DelegateId = "";
	private DelegateType _DelegateType = DelegateType.USER;

	public String getDelegatorId() { return _DelegatorId; }
	public void setDelegatorId(String delegatorId) { _DelegatorId = delegatorId; _Modified = true; }

	public String getDelegateId() { return _DelegateId; }
	public void setDelegateId(String delegateId) { _DelegateId = delegateId; _Modified = true; }

	public DelegateType getDelegateType() { return _DelegateType; }
	public void setDelegateType(DelegateType delegateType) { _DelegateType = delegateType; _Modified = true; }
}
