/*
 * Keeps the view files of one numbered page of a document version in an in-memory list, and hands
 * them out as snapshot streams. getViewFile finds an entry by name, ignoring case, or creates one
 * through the accessor and stores it, and persist uses that to copy files from a directory into
 * the page. cleanup and deleteViewFile delete entries from storage and the list, then checkCleanup
 * tells the accessor, if it implements OnDeleteCallBack, once the page holds no files.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.filestore.interfaces.OnDeleteCallBack;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class ViewPage implements ViewFileProvider {
	private static final Logger logger = LogMgr.getLogger(ViewPage.class);
	/**
	 * Positive decimal number without leading zeros: "12" matches, "0" and "012" do not.
	 */
	private static final Pattern VIEW_DIR_PATTERN = Pattern.compile("^[1-9]\\d*$");
	static final Predicate<File> isPage = f -> f.isDirectory() && VIEW_DIR_PATTERN.matcher(f.getName()).matches();

	private final String docVersionID;
	private final Accessor accessor;
	private final int page;
	private final List<ViewFile> viewFiles;

	ViewPage(String docVersionID, Accessor accessor, int pageNumber) {
		this.docVersionID = docVersionID;
		this.accessor = accessor;
		page = pageNumber;
		viewFiles = new ArrayList<>();
	}

	public boolean isEmpty() {
		return viewFiles.isEmpty();
	}

	public String getDocVersionID() {
		return docVersionID;
	}

	void add(ViewFile viewFile) {
		viewFiles.add(viewFile);
	}

	void remove(ViewFile viewFile) {
		viewFiles.remove(viewFile);
	}

	@Override
	public ViewFile getViewFile(String filename) {
		for (ViewFile vf : viewFiles) {
			if (vf.getFileName().equalsIgnoreCase(filename)) {
				return vf;
			}
		}

		// The new entry is stored, so a later call with "A.JPG" after "a.jpg" returns this same
		// instance rather than creating another pointer.
		ViewFile vf = new ViewFile(docVersionID, accessor, accessor.createNewViewFilePointer(docVersionID, this, filename));
		add(vf);
		return vf;
	}

	@Override
	public Stream<ViewFile> getViewFiles() {
		return getViewFiles(null);
	}

	@Override
	public Stream<ViewFile> getViewFiles(boolean includeDescendants) {
		return getViewFiles(null);
	}

	@Override
	public Stream<ViewFile> getViewFiles(Predicate<ViewFile> filter) {
		// Streams over a copy of the list, so add, remove or cleanup calls made while the stream
		// is consumed do not disturb it.
		Stream<ViewFile> stream = new ArrayList<>(viewFiles).stream();
		if (filter != null) {
			stream = stream.filter(filter);
		}
		return stream;
	}

	public int getPageNumber() {
		return page;
	}


	/**
	 * Picks the first file with an xml extension in insertion order, not by name or size.
	 */
	public Optional<ViewFile> getROMDFile() {
		return getViewFiles(ViewFilePredicates.xmlExtension).findFirst();
	}

	public Optional<ViewFile> getThumbnailFile() {
		return getViewFiles(ViewFilePredicates.jpgExtension).findFirst();
	}


	@Override
	public String toString() {
		return String.format("ViewPage<%s,%d>", accessor.toString(), page);
	}

	/**
	 * Deletes every file it can and drops only those from the list; later failures are ignored
	 * once the first one is kept.
	 */
	public void cleanup() {
		Exception exception = null;
		for (Iterator<ViewFile> viewFileIterator = viewFiles.iterator(); viewFileIterator.hasNext(); ) {
			ViewFile file = viewFileIterator.next();
			try {
				file.forceDelete();
				viewFileIterator.remove();
			} catch (Exception e) {
				if (exception == null) {
					exception = e;
				}
			}
		}
		// Runs before throwing; the callback can only fire when every delete succeeded, so at most
		// one of the two exceptions is ever raised.
		checkCleanup(false);
		if (exception != null) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, String.format("Failed to cleanup ViewPage %d, docversion %s", page, docVersionID), exception);
		}
	}

	void checkCleanup(boolean failGracefully) {
		// With failGracefully set, a failing callback is swallowed, so deleteViewFile still
		// completes after the file itself is gone.
		if (viewFiles.isEmpty() && accessor instanceof OnDeleteCallBack) {
			try {
				((OnDeleteCallBack) accessor).onDeletePage(this);
			} catch (Exception e) {
				if (!failGracefully) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, String.format("Failed to cleanup ViewPage %d, docversion %s", page, docVersionID), e);
				}
			}
		}
	}

	@Override
	public void deleteViewFile(ViewFile viewFile) {
		if (!viewFile.pointer().folder().isPresent()) {
			throw new WebCenterRemoteException(FileAPIErrorTags.UNSUPPORTED_OPERATION, String.format("Cannot remove %s from %s since the folder precondition is not valid", viewFile.toString(), ViewPage.this.toString()));
		}
		// The entry leaves the list before deletion, so it stays out of the list even if
		// forceDelete throws.
		viewFiles.remove(viewFile);
		viewFile.forceDelete();
		checkCleanup(true);
	}

	public boolean hasViewFiles() { return CollectionUtils.checkForValue(viewFiles); }

	/**
	 * Returns the number of files copied, 0 if the directory does not exist; subdirectories are
	 * logged and skipped.
	 */
	public int persist(File inputDir, Predicate<File> acceptFile) throws IOException {
		if (!inputDir.exists()) {
			return 0; // Nothing to do...
		}
		int amount = 0;
		for (File file : inputDir.listFiles()) {
			if (file.isDirectory()) {
				logger.log(Level.WARNING, () -> String.format("Found an unexpected subdirectory %s when persisting view files in ViewPage<%s> for docversion %s", file.getAbsoluteFile(), toString(), docVersionID));
			} else if (acceptFile.test(file)) {
				try (InputStream in = new FileInputStream(file)) {
					// Reuses an existing entry of the same name, ignoring case, so its content is
					// overwritten rather than duplicated.
					getViewFile(file.getName()).copyFrom(in);
					amount++;
				}
			}
		}
		return amount;
	}
}
