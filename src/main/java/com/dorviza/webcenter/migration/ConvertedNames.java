package com.dorviza.webcenter.migration;

import com.dorviza.util.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The file names an export gives the folders and documents of one project: each name with the
 * characters that file names cannot hold replaced, and numbered when two names would end up the
 * same. A name keeps the file name it got first.
 */
public class ConvertedNames implements Serializable {

	private static final long serialVersionUID = 1L;

	/** File name to folder name. */
	private final Map<String, String> folders = new LinkedHashMap<>();

	/** File name to document name. */
	private final Map<String, String> documents = new LinkedHashMap<>();

	/** The file name of the folder of that name. */
	public String getFolderName(String folderName) {
		return convert(folders, folderName);
	}

	/** The file name of the document of that name. */
	public String getDocumentName(String documentName) {
		return convert(documents, documentName);
	}

	/** The folders named so far: file name to folder name. */
	public Map<String, String> getFolders() {
		return folders;
	}

	private static String convert(Map<String, String> converted, String name) {
		for (Map.Entry<String, String> entry : converted.entrySet()) {
			if (entry.getValue().equals(name)) {
				return entry.getKey();
			}
		}
		String fileName = FileUtils.createValidFilename(name, new ArrayList<>(converted.keySet()));
		converted.put(fileName, name);
		return fileName;
	}
}
