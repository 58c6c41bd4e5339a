/*
 * Identifies a view file by an optional folder number, a name and a location string, and also
 * carries a size that can be changed. Equality, hashing and the object ID are built only from
 * folder, name and location.
 */
package com.dorviza.webcenter.filestore;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Pointer to a view file
 */
public class ViewFilePointer extends IPointer
{

    private final String name;
    private final Integer folder;
    private final String location;

    /**
     * Mutable so ViewFile.size can store a size looked up from the accessor. Zero means the size
     * is not yet known.
     */
    private long size;

    public ViewFilePointer(String name, String location, long size)
    {
        this(null, name, location, size);
    }

    public ViewFilePointer(@Nullable Integer folder, String name, String location, long size)
    {
        this.folder = folder;
        this.name = name;
        this.location = location;
        this.size = size;
    }

    public Optional<Integer> folder()
    {
        return Optional.ofNullable(folder);
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj == null) return false;
        if(!(obj instanceof ViewFilePointer)) return false;
        final ViewFilePointer other = (ViewFilePointer) obj;
        // Size is left out, so two pointers to the same file with different cached sizes are equal
        // and hash alike.
        return Objects.equals(folder, other.folder) &&
                Objects.equals(name, other.name) &&
                Objects.deepEquals(location, other.location);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(folder, name, location);
    }

    @Override
    public String toString()
    {
        return String.format("ViewFilePointer<%s,%s,%s>", folder, name, location);
    }

    @Override
    public String getLocation()
    {
        return location;
    }

    @Override
    public String getObjectID()
    {
        // The ID is the formatted folder, name and location, so it changes whenever the pointer
        // would compare as different.
        return toString();
    }

    @Override
    public String getName()
    {
        return name;
    }

    public long size() {
        return size;
    }

    public void size(long size) {
        this.size = size;
    }

    @Override
    public void setModified(boolean modified)
    {
        // modification state is not tracked for view file pointers
    }

    @Override
    public AssetType getAssetType()
    {
        return AssetType.ViewFiles;
    }

}
