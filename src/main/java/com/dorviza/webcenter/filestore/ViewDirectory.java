package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.filestore.interfaces.OnDeleteCallBack;
import com.dorviza.webcenter.filestore.viewscache.ViewFileNTFSCache;
import com.dorviza.webcenter.log.LogMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * The view files of one document version on its accessor: the files of the root and those of each
 * page, read from the accessor when it is built.
 */
public class ViewDirectory {
	private static final Logger logger = LogMgr.getLogger(ViewDirectory.class);

	private final Accessor accessor;
	private final String docVersionID;
	private final List<ViewFile> rootFiles = new ArrayList<>();
	private final Map<Integer, ViewPage> pages = new TreeMap<>();

	ViewDirectory(Accessor accessor, String docVersionID) {
		this.accessor = accessor;
		this.docVersionID = docVersionID;
		for (ViewFilePointer pointer : accessor.getViewFilePointers(docVersionID)) {
			ViewFile viewFile = new ViewFile(docVersionID, accessor, pointer);
			if (pointer.folder().isPresent()) {
				getViewPage(pointer.folder().get()).add(viewFile);
			} else {
				rootFiles.add(viewFile);
			}
		}
	}

	/**
	 * Names are matched case-insensitively. An unknown name creates a new pointer in the root,
	 * as ViewPage.getViewFile does for a page.
	 */
	public ViewFile getRootViewFile(String filename) {
		for (ViewFile viewFile : rootFiles) {
			if (viewFile.getFileName().equalsIgnoreCase(filename)) {
				return viewFile;
			}
		}
		ViewFile viewFile = new ViewFile(docVersionID, accessor, accessor.createNewViewFilePointer(docVersionID, null, filename));
		rootFiles.add(viewFile);
		return viewFile;
	}

	/** A copy of the root files, so that callers may add or delete while they stream. */
	public Stream<ViewFile> getRootViewFiles() {
		return new ArrayList<>(rootFiles).stream();
	}

	/** The pages in the order of their numbers. */
	public Stream<ViewPage> getViewPages() {
		return new ArrayList<>(pages.values()).stream();
	}

	/** The page of that number; a page not yet known is created empty. */
	public ViewPage getViewPage(int index) {
		return pages.computeIfAbsent(index, number -> new ViewPage(docVersionID, accessor, number));
	}

	/** A document whose view files lie in page folders. */
	public boolean isMultiPageDocument() {
		return !pages.isEmpty();
	}

	public boolean exists() {
		return !rootFiles.isEmpty() || pages.values().stream().anyMatch(ViewPage::hasViewFiles);
	}

	/**
	 * Deletes every view file, page by page and then the root; the first failure is rethrown once
	 * all were tried.
	 */
	public void cleanup() {
		RuntimeException failure = null;
		for (ViewPage page : new ArrayList<>(pages.values())) {
			try {
				page.cleanup();
				pages.remove(page.getPageNumber());
			} catch (RuntimeException e) {
				failure = failure == null ? e : failure;
			}
		}
		for (ViewFile viewFile : new ArrayList<>(rootFiles)) {
			try {
				viewFile.forceDelete();
				rootFiles.remove(viewFile);
			} catch (RuntimeException e) {
				failure = failure == null ? e : failure;
			}
		}
		if (rootFiles.isEmpty() && pages.isEmpty() && accessor instanceof OnDeleteCallBack) {
			((OnDeleteCallBack) accessor).onDeleteRoot(docVersionID);
		}
		if (failure != null) {
			throw failure;
		}
	}

	/**
	 * Copies the root files and page files that pass the filter (all for a null filter) to the
	 * same place in target, and gives how many were copied.
	 */
	int copyViewFiles(ViewDirectory target, Predicate<ViewFile> filter) {
		int amount = 0;
		try {
			for (ViewFile viewFile : new ArrayList<>(rootFiles)) {
				if (filter == null || filter.test(viewFile)) {
					viewFile.copyTo(target.getRootViewFile(viewFile.getFileName()));
					amount++;
				}
			}
			for (ViewPage page : new ArrayList<>(pages.values())) {
				for (ViewFile viewFile : page.getViewFiles(filter).toList()) {
					viewFile.copyTo(target.getViewPage(page.getPageNumber()).getViewFile(viewFile.getFileName()));
					amount++;
				}
			}
		} catch (FileDoesNotExistException e) {
			throw e.getAsWCRRemote();
		}
		return amount;
	}

	/** Moves the file, from the root or any page, into the page. */
	void move(ViewFile viewFile, ViewPage page) throws IOException {
		rootFiles.remove(viewFile);
		viewFile.pointer().folder().map(pages::get).ifPresent(from -> from.remove(viewFile));
		viewFile.moveTo(page);
		getViewPage(page.getPageNumber()).add(viewFile);
	}

	/** Deletes the file from the root, or from its page. */
	void deleteViewFile(ViewFile viewFile) {
		if (viewFile.pointer().folder().isPresent()) {
			getViewPage(viewFile.pointer().folder().get()).deleteViewFile(viewFile);
		} else {
			rootFiles.remove(viewFile);
			viewFile.forceDelete();
		}
	}

	/**
	 * Stores the accepted files of the input: the plain files as root files, the page folders
	 * through their pages. A file of the same name (ignoring case) is overwritten.
	 */
	void persist(IPersistableViewFiles input) throws IOException {
		File[] files = input.getDirectory().listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (ViewPage.isPage.test(file)) {
				getViewPage(Integer.parseInt(file.getName())).persist(file, input::accept);
			} else if (file.isFile() && input.accept(file)) {
				try (InputStream in = new FileInputStream(file)) {
					getRootViewFile(file.getName()).copyFrom(in);
				}
			} else if (file.isDirectory()) {
				logger.log(Level.WARNING, () -> String.format("Found an unexpected subdirectory %s when persisting view files for docversion %s", file, docVersionID));
			}
		}
	}

	/**
	 * The file on this machine. An accessor whose view files are not local first has the files of
	 * the file's folder (root or page) pulled into the view cache.
	 */
	File pullToNTFS(ViewFile viewFile) throws FileDoesNotExistException {
		if (accessor.shouldPullViewFilesToNTFS()) {
			Integer folder = viewFile.pointer().folder().orElse(null);
			ViewFileNTFSCache.get().pullToNTFS(docVersionID, folder, () -> {
				List<ViewFile> toPull = folder == null ? rootFiles : getViewPage(folder).getViewFiles().toList();
				for (ViewFile file : new ArrayList<>(toPull)) {
					file.pullFile();
				}
				return accessor.getViewDirectory(docVersionID);
			});
			if (!viewFile.getFile().exists()) {
				viewFile.pullFile();
			}
		}
		return viewFile.getFile();
	}

	@Override
	public String toString() {
		return String.format("ViewDirectory<%s,%s>", accessor, docVersionID);
	}
}
