/*
 * Loads scripting documentation text by name through the application's file API and caches it in
 * memory. Entries expire 30 minutes after they are written, and the cache keeps at most 100 of
 * them. A missing, empty or unreadable file is raised as a WebCenterRemoteException and is never
 * cached.
 */
package com.dorviza.webcenter.src.root.scriptingassistance;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

@ApplicationScoped
public class DocumentationService {

    private static final long CACHE_TTL_MINUTES = 30;
    private static final long CACHE_SIZE = 100;
    private final Cache<String, String> cache = CacheBuilder.newBuilder()
            .expireAfterWrite(CACHE_TTL_MINUTES, TimeUnit.MINUTES)
            .maximumSize(CACHE_SIZE)
            .build();

    @Inject
    AppContext ctx;

    public String getDocumentation(String docName) {
        // The check and the put are separate steps, so two concurrent misses can both load the
        // file; the later put simply replaces the earlier value.
        String cached = cache.getIfPresent(docName);
        if (cached != null) {
            return cached;
        }
        // If loading throws, nothing is put, so the next call tries again.
        String content = loadDocumentation(docName);
        cache.put(docName, content);
        return content;
    }

    private String loadDocumentation(String docName) {
        try {
            Optional<File> file = ctx.fileAPI().getPrompt(docName);
            if (file.isEmpty()) {
                File rootDir = ctx.fileAPI().getPromptRootDir();
                // The message includes the absolute prompt root directory, to show where the
                // lookup took place.
                throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG,
                        "Documentation file not found: " + docName + " in " + rootDir.getAbsolutePath());
            }
            // readString decodes the file as UTF-8; bytes that are not valid UTF-8 throw an
            // IOException, which ends up in the catch below.
            String content = Files.readString(file.get().toPath());
            if (!StringUtils.checkForValue(content)) {
                throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG,
                        "Documentation is empty: " + docName);
            }
            return content;
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                    "Error reading documentation: " + docName, e);
        }
    }
}
