package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Root of the domain objects: the object id, the deleted flag and last-modified stamp stored with
 * every row, and the loaded/modified state the *DB loaders and savers keep on the object.
 */
public class BaseObject implements Serializable
{
	protected String _ObjectId = "";
	protected boolean _Deleted = false;
	protected Timestamp _ModTimeStamp = null;
	protected boolean _Loaded = false;
	protected boolean _Modified = false;

	public BaseObject()
	{
	}

	/**
	 * Resets the object to a new, unloaded and unmodified one.
	 */
	public void clear()
	{
		_ObjectId = "";
		_Deleted = false;
		_ModTimeStamp = null;
		_Loaded = false;
		_Modified = false;
	}

	/**
	 * Copies the base fields of base into this object; the copy counts as modified.
	 */
	public void copy(BaseObject base)
	{
		_ObjectId = base.getObjectID();
		_Deleted = base.isDeleted();
		_ModTimeStamp = base.getModTimeStamp();
		_Loaded = base.isLoaded();
		_Modified = true;
	}

	/**
	 * True when both objects have the same id and deleted flag.
	 */
	public boolean compareTo(BaseObject base)
	{
		return null != base
				&& Objects.equals(_ObjectId, base.getObjectID())
				&& _Deleted == base.isDeleted();
	}

	public String getObjectID()
	{
		return _ObjectId;
	}

	public void setObjectID(String newID)
	{
		_ObjectId = newID;
	}

	public boolean isDeleted()
	{
		return _Deleted;
	}

	public void setDeleted(boolean deleted)
	{
		_Deleted = deleted;
	}

	public Timestamp getModTimeStamp()
	{
		return _ModTimeStamp;
	}

	public void setModTimeStamp(Timestamp modTimeStamp)
	{
		_ModTimeStamp = modTimeStamp;
	}

	public boolean isLoaded()
	{
		return _Loaded;
	}

	public void setLoaded(boolean loaded)
	{
		_Loaded = loaded;
	}

	/**
	 * Subclasses holding sub-items override this to report changes in them as well.
	 */
	public boolean isModified()
	{
		return _Modified;
	}

	/**
	 * The object's own modified flag, without any sub-items.
	 */
	public boolean isLocalModified()
	{
		return _Modified;
	}

	public void setModified(boolean modified)
	{
		_Modified = modified;
	}

	/**
	 * Called after the object was read from or written to the database: it now matches its row.
	 */
	public void successfulUpdate()
	{
		_Loaded = true;
		_Modified = false;
	}

	/**
	 * The element of list whose object id is id, or null.
	 */
	public static <T extends BaseObject> T getObjectByID(Collection<T> list, String id)
	{
		if (null == list || null == id)
			return null;
		for (T object : list) {
			if (null != object && id.equals(object.getObjectID()))
				return object;
		}
		return null;
	}

	/**
	 * True when object is not null and was loaded.
	 */
	public static boolean checkLoadedObject(BaseObject object)
	{
		return null != object && object.isLoaded();
	}

	/**
	 * The object ids of the elements of list, in list order.
	 */
	public static Set<String> getIDsSet(Collection<? extends BaseObject> list)
	{
		Set<String> ids = new LinkedHashSet<String>();
		for (BaseObject object : list) {
			ids.add(object.getObjectID());
		}
		return ids;
	}
}
