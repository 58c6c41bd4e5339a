/*
 * Collects the stored files of one document upload. The data file and its two names are fixed at
 * construction, while each standard perspective file is set later and read back as an Optional.
 * Further perspectives gather in a map by key.
 */
package com.dorviza.webcenter.document;

import com.dorviza.webcenter.filestore.RemoteFile;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The stored files of one document upload: the data file with its document name and original
 * disk name, the optional standard perspectives (ROMD, ESVG, thumbnail, ticket, preview) and any
 * further perspectives by key.
 */
public class BackendDocArchive
{
	private final RemoteFile dataFile;
	private final String dataDocName;
	private final String originalDiskName;
	private RemoteFile romdFile;
	private RemoteFile esvgFile;
	private RemoteFile thumbnailFile;
	private RemoteFile ticketFile;
	private RemoteFile previewFile;
	/**
	 * Only addUnknownPerspectives writes to this map; entries accumulate across calls, and a
	 * repeated key keeps the last file given.
	 */
	private final Map<String, RemoteFile> unknownPerspectives = new HashMap<String, RemoteFile>();

	public BackendDocArchive(RemoteFile dataFile, String dataDocName, String originalDiskName)
	{
		this.dataFile = dataFile;
		this.dataDocName = dataDocName;
		this.originalDiskName = originalDiskName;
	}

	public RemoteFile getDataFile()
	{
		return dataFile;
	}

	public String getDataDocName()
	{
		return dataDocName;
	}

	public String getOriginalDiskName()
	{
		return originalDiskName;
	}

	public Optional<RemoteFile> getROMDFile()
	{
		// Empty both when the setter was never called and when it was called with null.
		return Optional.ofNullable(romdFile);
	}

	public void setROMDFile(RemoteFile romdFile)
	{
		this.romdFile = romdFile;
	}

	public Optional<RemoteFile> getESVGFile()
	{
		return Optional.ofNullable(esvgFile);
	}

	public void setESVGFile(RemoteFile esvgFile)
	{
		this.esvgFile = esvgFile;
	}

	public Optional<RemoteFile> getThumbnailFile()
	{
		return Optional.ofNullable(thumbnailFile);
	}

	public void setThumbnailFile(RemoteFile thumbnailFile)
	{
		this.thumbnailFile = thumbnailFile;
	}

	public Optional<RemoteFile> getTicketFile()
	{
		return Optional.ofNullable(ticketFile);
	}

	public void setTicketFile(RemoteFile ticketFile)
	{
		this.ticketFile = ticketFile;
	}

	public Optional<RemoteFile> getPreviewFile()
	{
		return Optional.ofNullable(previewFile);
	}

	public void setPreviewFile(RemoteFile previewFile)
	{
		this.previewFile = previewFile;
	}

	public Map<String, RemoteFile> getUnknownPerspectives()
	{
		// A read-only view, not a copy: later calls to addUnknownPerspectives show through it, but
		// callers cannot change the map.
		return Collections.unmodifiableMap(unknownPerspectives);
	}

	public void addUnknownPerspectives(Map<String, RemoteFile> perspectives)
	{
		// A null map throws NullPointerException from putAll.
		unknownPerspectives.putAll(perspectives);
	}
}
