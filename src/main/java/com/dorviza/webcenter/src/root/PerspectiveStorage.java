package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.sql.Blob;

/**
 * Stores a perspective type ID together with its blob data.
 */
public class PerspectiveStorage extends BaseObject implements Serializable {

	/** Type ID of this object */
	protected String _perspectiveTypeID		= "";
	/**
	 * Unlike the type ID, the blob can be null, both initially and after clear(). Callers of
	 * getBlobData must handle null.
	 */
	protected Blob _blobData		= null;

	@Override
	public void clear() {

		super.clear();

		_perspectiveTypeID	= "";
		_blobData			= null;
	}

	/**
	 * @return  The blob data.
	 */
	public Blob getBlobData(){

		return _blobData;
	}

	/**
	 * Sets the blob data; null is ignored.
	 * @param  data  The blob data.
	 */
	public void setBlobData( Blob data ){

		// Null is ignored, so only clear() can remove a blob. Any non-null blob marks the object
		// as modified, even the same one, since no comparison is made.
		if( null != data ){

			_blobData = data;
			_Modified = true;
		}
	}

	/**
	 * Get Perspective Type ID.
	 * @return  The Perspective Type ID.
	 */
	public String getPerspectiveTypeID() {

		return _perspectiveTypeID;
	}

	/**
	 * Sets the perspective type ID.
	 * @param  typeID  The type ID.
	 */
	public void setPerspectiveTypeID( String typeID ) {
		if( null == typeID ) {
			return;
		}

		// _perspectiveTypeID is never null (initial value "", reset by clear(), null rejected
		// above), so comparing against it is safe.
		if( 0 != typeID.compareTo( _perspectiveTypeID )) {
			_perspectiveTypeID = typeID;
			_Modified = true;
		}
	}
}
