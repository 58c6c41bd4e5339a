package com.dorviza.webcenter.document.dto;

import com.dorviza.webcenter.filestore.FilePointer;
import com.dorviza.webcenter.src.documentversionsubdata.DocVersionContentStream;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;

/**
 * The download of a content stream of a document version: the stream row, and the file it points at, whose
 * name and size the download carries.
 */
public class ContentStreamDownloadConfiguration extends DownloadConfiguration {

	private static final long serialVersionUID = 1L;

	private final DocVersionContentStream streamData;

	public ContentStreamDownloadConfiguration(DocVersion version, Document document, DocVersionContentStream streamData,
			FilePointer filePointer) {
		super(version, document);
		this.streamData = streamData;
		setDownloadFileName(filePointer.getName());
		setContentLength(filePointer.getFileSize());
	}

	public DocVersionContentStream getStreamData() {
		return streamData;
	}
}
