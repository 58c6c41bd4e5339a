package com.dorviza.webcenter.src.root.indesign.workspace;

import java.io.File;
import java.util.Objects;

/**
 * A folder inside an InDesign workspace, named by its path relative to the workspace directory.
 * The root folder is the workspace directory itself. Two folders with the same parent and name
 * are equal, so a folder made again for the same path finds the same documents.
 */
public class Folder {
    private final Folder parent;
    private final String name;

    /**
     * The root folder of the workspace.
     */
    public Folder() {
        this(null, null);
    }

    public Folder(Folder parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    /**
     * @return the path relative to the workspace directory, "." for the root
     */
    public String getRelativePath() {
        return parent == null ? "." : parent.getRelativePath() + File.separator + name;
    }

    /**
     * @param workspaceDir the workspace directory
     * @return the directory of this folder in the given workspace
     */
    public File getDir(File workspaceDir) {
        return parent == null ? workspaceDir : new File(parent.getDir(workspaceDir), name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Folder)) {
            return false;
        }
        Folder other = (Folder) o;
        return Objects.equals(parent, other.parent) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parent, name);
    }

    @Override
    public String toString() {
        return getRelativePath();
    }
}
