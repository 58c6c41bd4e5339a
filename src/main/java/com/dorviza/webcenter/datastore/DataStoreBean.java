/*
 * Turns StoredData into gzip-compressed UTF-8 JSON and back with GSONProvider.graphJson, on raw
 * streams or on RemoteFile streams. The same write path feeds a SHA-256 hashing stream to build a
 * checksum of the compressed bytes. Typed reads pass the decoded object to a DataTypeHandler,
 * which checks its type.
 */
package com.dorviza.webcenter.datastore;

import com.dorviza.webcenter.datastore.handler.DataTypeHandler;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.gson.GSONProvider;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class DataStoreBean {

	/**
	 * Throws the output away and feeds every byte into a SHA-256 hasher; Guava allows hash() to be
	 * called only once per Hasher.
	 */
	static class HashingStream extends OutputStream {
		Hasher hasher = Hashing.sha256().newHasher();

		@Override
		public void write(int b) throws IOException {
			hasher.putByte((byte) b);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			hasher.putBytes(b, off, len);
		}

		public HashCode hash() {
			return hasher.hash();
		}
	}

	protected void write(StoredData<?> data, OutputStream out) {
		WebCenterRemoteException.wrapNoReturn(() -> {
			// Closing the writer chain flushes the buffer, writes the gzip trailer and also closes
			// the caller's stream, so out cannot be used after this call.
			try (
				final GZIPOutputStream gzip = new GZIPOutputStream(out);
				final OutputStreamWriter outWriter = new OutputStreamWriter(gzip, StandardCharsets.UTF_8);
				final BufferedWriter bout = new BufferedWriter(outWriter);
			) {
				GSONProvider.graphJson.toJson(data, bout);
			}
		});
	}

	protected StoredData<?> read(InputStream in) {
		return WebCenterRemoteException.wrap(() -> {
			// Binding in as a resource makes read close the caller's stream, even when decoding
			// fails.
			try (
				final var input = in;
				final var gzip = new GZIPInputStream(input);
				final var reader = new InputStreamReader(gzip, StandardCharsets.UTF_8);
				final var bfr = new BufferedReader(reader);
			) {
				return GSONProvider.graphJson.fromJson(bfr, StoredData.class);
			}
		});
	}

	public void write(RemoteFile file, StoredData<?> data) {
		WebCenterRemoteException.wrapNoReturn(() -> {
			try (OutputStream out = file.openOutputStream()) {
				write(data, out);
			}
		});
	}

	public String calculateChecksum(StoredData<?> data) {
		// The checksum covers the gzip output, not the raw JSON, so it only matches data written
		// through this same path.
		HashingStream out = new HashingStream();
		write(data, out);
		return out.hash().toString();
	}

	public <T> StoredData<T> read(final RemoteFile file, DataTypeHandler<T> handler) {
		final StoredData<?> genericResult = WebCenterRemoteException.wrap(() -> this.read(file.openInputStream()));
		final Optional<StoredData<T>> result = handler.tryCast(genericResult);
		// An object of the wrong type is reported with the file's remote id and the type it
		// actually carries.
		if(result.isEmpty()) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Download of filepointer %s not in expected format, returned type %s".formatted(file.getRemoteID(), genericResult.getType())) ; 
		}
		return result.get();
		
	}
}
