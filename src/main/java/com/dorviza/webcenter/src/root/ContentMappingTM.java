/*
 * Declares content mapping storage and use: loading all mappings or those of one Type, and saving
 * a batch of ContentMappingRequests under a session. It also covers deleting by an id list,
 * resolving mappings for a document version and directory path into resolved types, and checking
 * whether content mapping is allowed.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.contentmapping.pojo.ContentMapping;
import com.dorviza.webcenter.contentmapping.pojo.ContentMappingRequest;
import com.dorviza.webcenter.contentmapping.pojo.Type;
import com.dorviza.webcenter.contentmapping.types.resolved.IResolvedType;

import java.util.List;

public interface ContentMappingTM {

	public final static String JNDI_NAME = "ContentMappingTM";

	public abstract List<ContentMapping> loadAll();

	public abstract List<ContentMapping> loadByType(Type type);

	public abstract void save(List<ContentMappingRequest> contentMappingRequests, String sessionId);
	public abstract void save(List<ContentMappingRequest> contentMappingRequests, String sessionId, HistoryVersionComment notUsed);

	public abstract void deleteById(List<String> iDs);
	
	public abstract List<IResolvedType<?>> resolve(String docVersionId, String dirPath);

	public abstract boolean isContentMappingAllowed();
}
