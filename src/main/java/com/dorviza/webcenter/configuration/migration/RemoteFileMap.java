package com.dorviza.webcenter.configuration.migration;

import com.dorviza.webcenter.filestore.RemoteFile;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * This class is used to track RemoteFiles. The file is stored by its path and a copy of the entry is stored by its file name.
 *
 */
public class RemoteFileMap {

	/**
	 * A single Data instance is shared by both maps, so clearing it through one map clears it for
	 * the other.
	 */
	private static class Data {

		private Optional<RemoteFile> file;

		public Data(Optional<RemoteFile> file) {
			super();
			this.file = file;
		}
	}

	private Map<String, Data> filesByPath = new HashMap<>();
	private Map<String, Data> filesById = new HashMap<>();

	public Optional<RemoteFile> computeIfAbsent(String path, Supplier<Optional<RemoteFile>> function) {
		Data data = filesByPath.computeIfAbsent(path, p -> {
			Optional<RemoteFile> file = function.get();
			Data result = new Data(file);
			// Only present files are indexed by file name, and file names serve as ids in
			// findById.
			result.file.ifPresent(f -> filesById.put(f.getFileName(), result));
			return result;
		});
		return data.file;
	}

	public Optional<RemoteFile> findById(String id) {
		Data data = filesById.get(id);
		return data == null ? Optional.empty() : data.file;
	}

	public void remove(RemoteFile remoteFile) {
		if (remoteFile == null) {
			return;
		}
		Data data = filesById.get(remoteFile.getFileName());
		if (data != null) {
			// The path entry stays. Later computeIfAbsent calls for that path return empty without
			// calling the supplier.
			data.file = Optional.empty();
		}
	}
}
