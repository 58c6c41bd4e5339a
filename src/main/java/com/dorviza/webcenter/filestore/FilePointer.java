/*
 * Records where one stored file lives (its name, location, owning accessor ID and asset type),
 * together with its hash, the bytes written and the stored size. Name, location and asset type
 * change only through setters that mark the object modified, and only when the value really
 * differs; the accessor ID, hash and size setters do not mark it. GraphJson serialization includes
 * only the name and the hash. The nested Builder gives code in other packages access to the
 * package-private setters.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.gson.GraphJson;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

public class FilePointer extends IPointer implements Cloneable {

	private static final long serialVersionUID = 1L;

	private String name;

	@GraphJson(exclude = true)
	private String location;

	@GraphJson(exclude = true)
	private String accessorID;

	@GraphJson(exclude = true)
	private AssetType assetType;

	private String fileHash;

	@GraphJson(exclude = true)
	@Nullable
	private Long bytesWritten;

	/**
	 * The stored File_Size column; -1, the column's default, when unknown.
	 */
	@GraphJson(exclude = true)
	private long fileSize = -1;

	public static Optional<FilePointer> tryCast(IPointer fp) {
		// Yields empty for a null argument or another IPointer subtype.
		return fp instanceof FilePointer ? Optional.of((FilePointer) fp) : Optional.empty();
	}

	@Override
	public FilePointer clone() {
		// Fills in a fresh instance; name and location pass through their setters, so the clone
		// ends up marked modified whenever either one is non-null.
		FilePointer result = new FilePointer();
		result.copy(this);
		result.setName(this.name);
		result.setLocation(this.location);
		result.setAccessorID(this.accessorID);
		// Assigned directly, which skips the modified flag; bytesWritten is not copied, so the
		// clone reports it as empty.
		result.assetType = this.assetType;
		result.fileHash = this.fileHash;
		result.fileSize = this.fileSize;
		return result;
	}

	void setLocation(String location) {
		if(Objects.equals(this.location, location))
			return;
		this.location = location;
		setModified(true);
	}

	@Override
	public String getLocation() {
		return location;
	}

	void setName(String name) {
		if(Objects.equals(this.name, name))
			return;
		this.name = name;
		setModified(true);
	}

	@Override
	public String getName() {
		return name;
	}

	public String getAccessorID() {
		return accessorID;
	}

	public void setAccessorID(String accessorID) {
		this.accessorID = accessorID;
	}

	@Override
	public AssetType getAssetType() {
		return assetType;
	}

	void setAssetType(AssetType assetType) {
		if(Objects.equals(assetType, this.assetType))
			return;
		this.assetType = assetType;
		setModified(true);
	}

	public String getFileHash() {
		return fileHash;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	@Override
	public String toString() {
		// Joins the object ID and the location with a comma, for example "abc,/store/x".
		return this._ObjectId + "," + this.location;
	}

	public void setBytesWritten(long bytesWritten) {
		this.bytesWritten = bytesWritten;
	}

	public Optional<Long> getBytesWritten() {
		return Optional.ofNullable(bytesWritten);
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public static class Builder {
		private Builder() {
			// Only static methods.
		}


		public static void setLocation(FilePointer filePointer, String location) {
			filePointer.setLocation(location);
		}
		public static void setAssetType(FilePointer filePointer, Short assetType) {
			// A null code gives a null asset type; otherwise the short value is widened to int and
			// looked up as a type code.
			final AssetType type = assetType == null ? null : AssetType.getAssetTypeByTypeCode(assetType.intValue());
			filePointer.setAssetType(type);
		}
		public static void setName(FilePointer filePointer, String name) {
			filePointer.setName(name);
		}

	}
}
