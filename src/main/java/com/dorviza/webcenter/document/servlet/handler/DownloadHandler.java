package com.dorviza.webcenter.document.servlet.handler;

/**
 * A handler of the document download servlet: it sends one kind of download (AbstractDownloadHandler
 * holds what they share).
 */
public interface DownloadHandler {
}
