/*
 * Configures an NTFS-based accessor for a JDF hotfolder from a JSON config and exposes only its
 * base directory as a File. Each file operation it overrides (temp directory, read, open,
 * location, delete, size and URI) throws an UNSUPPORTED_OPERATION WebCenterRemoteException, so
 * callers must work through getJDFHotfolderDir instead of the usual accessor file API. New
 * instances of the same type come from the AccessorType.JDF_HOTFOLDER factory.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.filestore.iostreams.OutputStreamWithHashSaving;
import com.dorviza.webcenter.filestore.iostreams.ResettableInputStreamWithHashSaving;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.json.JSONObject;

public class JDFHotfolderAccessor extends NTFSAccessor {

	private static final long	serialVersionUID			= 1L;

	/**
	 * Public constant holding this accessor's fixed ID.
	 */
	public static final String	JDF_HOTFOLDER_ACCESSOR_ID	= "00001_0000000012";
	public static final String	JDF_HOTFOLDER_ACCESSOR_NAME	= "ACCESSOR_JDF_HOTFOLDER";
	/**
	 * Public names for the hotfolder root and its hotin and hotout entries.
	 */
	public static final String	JDF_HOTFOLDER_ROOT			= "JDFHotfolder";
	public static final String	JDF_HOTFOLDER_HOTIN			= "hotin";
	public static final String	JDF_HOTFOLDER_HOTOUT		= "hotout";

	public JDFHotfolderAccessor(JSONObject config) {
		// Only the config reaches the superclass; both leading arguments are null.
		super(null, null, config);
	}

	/**
	 * Wraps the IOException from getBaseDirPath in an unchecked WebCenterRemoteException, so
	 * callers need no throws clause.
	 */
	protected File getJDFHotfolderDir() {
		try {
			return new File(getBaseDirPath());
		} catch (IOException e) {
			throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
		}
	}
	
	@Override
	File getTempDir() {
		throw new WebCenterRemoteException(FileAPIErrorTags.UNSUPPORTED_OPERATION, "You cannot use a JDFHotfolderAccessor to get a reference to a Temporary work folder");
	}

	@Override
	ResettableInputStreamWithHashSaving read(IPointer filePointer) throws FileDoesNotExistException {
		throw new WebCenterRemoteException(FileAPIErrorTags.UNSUPPORTED_OPERATION, "You cannot use a JDFHotfolderAccessor to read a remote file");
	}

	@Override
	OutputStreamWithHashSaving openImpl(IPointer fp) {
		throw new WebCenterRemoteException(FileAPIErrorTags.UNSUPPORTED_OPERATION, "You cannot use a JDFHotfolderAccessor to open a stream to a remote file");
	}

	@Override
	String getLocation(String filePointerID, String fileName) {
		throw new WebCenterRemoteException(FileAPIErrorTags.UNSUPPORTED_OPERATION, "You cannot use a JDFHotfolderAccessor to get the location");
	}

	@Override
	void deleteImpl(IPointer pointer) {
		throw new WebCenterRemoteException(FileAPIErrorTags.UNSUPPORTED_OPERATION, "You cannot use a JDFHotfolderAccessor to delete a remote file");
	}

	@Override
	long size(IPointer pointer) throws FileDoesNotExistException {
		throw new WebCenterRemoteException(FileAPIErrorTags.UNSUPPORTED_OPERATION, "You cannot use a JDFHotfolderAccessor to get the size of a remote file");
	}

	@Override
	URI getURI(IPointer pointer) throws FileDoesNotExistException {
		throw new WebCenterRemoteException(FileAPIErrorTags.UNSUPPORTED_OPERATION, "You cannot use a JDFHotfolderAccessor to get the URI of a remote file");
	}
	
	@Override
	public JDFHotfolderAccessor createNewAccessorOfSameType(String config) {
		return (JDFHotfolderAccessor) AccessorType.JDF_HOTFOLDER.getAccessor(config);
	}

}
