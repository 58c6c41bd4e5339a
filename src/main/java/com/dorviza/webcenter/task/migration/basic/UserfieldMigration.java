package com.dorviza.webcenter.task.migration.basic;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Userfield;

/**
 * Userfield with the name of its predefined userfield, which the import resolves to an ID.
 */
public class UserfieldMigration extends Userfield {

	protected String _PredefinedName = "";

	@Override
	public void clear() {
		super.clear();
		_PredefinedName = "";
	}

	@Override
	public void copy(BaseObject base) {
		super.copy(base);
		if (base instanceof UserfieldMigration) {
			_PredefinedName = ((UserfieldMigration) base).getPredefinedName();
		}
	}

	public String getPredefinedName() {
		return _PredefinedName;
	}

	public void setPredefinedName(String predefinedName) {
		_PredefinedName = predefinedName;
	}
}
