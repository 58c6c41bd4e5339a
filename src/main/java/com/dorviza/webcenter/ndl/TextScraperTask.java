/*
 * Wraps one runTextScraper call so it can run on the async pool, keeping the data file, version
 * and index flag given at submission. IOException and FileDoesNotExistException are logged with
 * the file name; any other exception reaches the executor's thread.
 */
package com.dorviza.webcenter.ndl;

import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

class TextScraperTask implements Runnable {
	/**
	 * Logs under TextScraper's logger, so async failures appear next to the synchronous ones.
	 */
	private static final Logger log = LogMgr.getLogger(TextScraper.class);
	private RemoteFile dataFile;
	private DocVersion docVersion;
	private boolean triggerPageContentIndex;

	public TextScraperTask(RemoteFile dataFile, DocVersion docVersion, boolean triggerPageContentIndex) {
		this.dataFile = dataFile;
		this.docVersion = docVersion;
		this.triggerPageContentIndex = triggerPageContentIndex;
	}

	@Override
	public void run() {
		try {
			TextScraper.runTextScraper(dataFile, docVersion, triggerPageContentIndex);
		} catch (IOException | FileDoesNotExistException e) {
			log.logp(Level.SEVERE, "TextScraper", "textScraper", "AsyncTextscraping Failed " + dataFile.getFileName(),
					e);
		}
	}

}
