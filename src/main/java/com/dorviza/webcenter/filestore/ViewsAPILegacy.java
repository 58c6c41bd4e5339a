/*
 * Serves view files read from one directory without keeping any list: files directly in it are
 * root files, and subdirectories named by a positive number are pages. Each ViewFile is built with
 * an empty docVersionID and a pointer holding name, path relative to the directory, and length.
 * Files can be read but not deleted, and getThumbnailFile prefers the largest root JPEG over page
 * 1's.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.util.FileUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@Deprecated
public class ViewsAPILegacy implements ViewFileProvider {
    /**
     * Keeps the larger of two files, the later one on a tie, and gives an empty Optional for an
     * empty stream; a missing file becomes an unchecked exception because the lambda cannot throw
     * checked ones.
     */
    private static final Collector<ViewFile, ?, Optional<ViewFile>> MAX_SIZE_VIEWFILE = Collectors.reducing((a, b) -> {
        try {
            return a.size() > b.size() ? a : b;
        } catch (FileDoesNotExistException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG, e);
        }
    });
	private final Accessor accessor;
	private final File viewDirNTFS;
	
	@Deprecated
	public static ViewsAPILegacy  getFromUNC(String viewerDataLocation) {
		return new ViewsAPILegacy(viewerDataLocation);
	}
	private  ViewsAPILegacy( String viewerDataLocation) {
		this.viewDirNTFS = new File(viewerDataLocation);
		this.accessor = LegacyAccessor.getNTFSAccessor(viewerDataLocation);
	}
	@Override
	public Stream<ViewFile> getViewFiles() {
		return getViewFiles(null);
	}
	@Override
	public Stream<ViewFile> getViewFiles( Predicate<ViewFile> filter) {
		// getDirectory(true) creates the directory if missing, so listing an absent location
		// leaves an empty directory behind.
		Stream<ViewFile> fileStream = FileUtils.children(getDirectory(true)).filter(File::isFile).map(f -> new ViewFile("", accessor, new ViewFilePointer(f.getName(), f.getName(), f.length())));
		if (filter != null) {
			fileStream = fileStream.filter(filter);
		}
		return fileStream;
	}

    @Override
    public Stream<ViewFile> getViewFiles( boolean includePageDirectories) {
        final Stream<ViewFile> rootFiles = getViewFiles();
        if (!includePageDirectories) {
            return rootFiles;
        } else {
            // Root files come first, followed by each page's files.
            return Stream.concat(rootFiles, getViewPages().flatMap(ViewPage::getViewFiles));
        }
    }
    private Stream<ViewPage> getViewPages() {
        // sorted() orders File objects by path text, so page "10" comes before page "2".
        return FileUtils.children(getDirectory(true))
                .filter(ViewPage.isPage)
                .sorted()
                .filter(f -> {
                    try {
                        Integer.parseInt(f.getName());
                        return true;
                    } catch (NumberFormatException e) {
                        return false;
                    }
                })
                .map(this::getViewPage);
    }
	private ViewPage getViewPage(final File viewPageDir) {
		final ViewPage vp = new ViewPage("", accessor, Integer.parseInt(viewPageDir.getName()));
		// Page file paths are "<page><separator><name>", relative to the view directory.
		FileUtils.children(viewPageDir).filter(File::isFile)
		.map(f -> new ViewFile("", accessor, new ViewFilePointer(f.getName(), String.format("%s%s%s", viewPageDir.getName(), File.separator, f.getName()), f.length())))
		.forEach(vp::add);
		return vp;
	}

	@Override
	public ViewFile getViewFile(String filename) {
		// No lookup is done: the pointer uses the name as path and a length of 0, whether or not
		// the file exists.
		return new ViewFile("", accessor, new ViewFilePointer(filename, filename, 0));
	}
	
	public Optional<ViewFile> getThumbnailFile() {
		Optional<ViewFile> rootThumbnail = getViewFiles(ViewFilePredicates.jpgExtension).collect(MAX_SIZE_VIEWFILE);
		if (rootThumbnail.isPresent()) {
			return rootThumbnail;
		}
		// Falls back to the largest JPEG in the directory named "1".
		return getViewPage(1).getViewFiles(ViewFilePredicates.jpgExtension).collect(MAX_SIZE_VIEWFILE);
	}

	public ViewPage getViewPage(int index) {
		// Only the index is checked; an index with no directory still yields a ViewPage.
		if (index <= 0) {
			throw new IndexOutOfBoundsException();
		}

		final File viewPageDir = new File(viewDirNTFS, index + "");
		return getViewPage(viewPageDir);
	}

	private File getDirectory(boolean create) {
		final File docVersionDir = viewDirNTFS;
		if (create && !docVersionDir.exists()) {
			docVersionDir.mkdirs();
		}
		return docVersionDir;
	}

	@Override
	public void deleteViewFile(ViewFile viewFile) {
		throw new WebCenterRemoteException(FileAPIErrorTags.UNSUPPORTED_OPERATION, "Deleting ViewFiles from a ViewsAPILegacy is unsupported");
	}
}
