/*
 * One-time migration that writes per-language content hash rows for the latest document versions
 * of one document type. migrateContentDocuments first checks a profile-default flag, and only when
 * the flag has no value does it load those version ids and fetch each version's content. Inside
 * one transaction it collects a hash row per language for every TextContent, bulk inserts the rows
 * and then sets the flag. The setup helper's connections are released at the end whether or not
 * anything ran.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.TextContent;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless(name = ContentMigrationBean.JNDI_NAME)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ContentMigrationBean {

	public static final String JNDI_NAME = "ContentMigrationBean";

	private Logger _logger = LogMgr.getLogger(ContentMigrationBean.class);
	/**
	 * Profile-default key whose value marks the migration as done; it is set to "1" after the
	 * batch insert.
	 */
	public static final String TEXT_CONTENT_MIGRATED_KEY = "WC_TEXT_CONTENT_MIGRATED";
	
	protected EjbSetup _setupUtil = new EjbSetup();
	
	@EJB
	ContentMgrTMBean contentMgrBean;

	/**
	 * Any setup failure is rethrown as a WebCenterRemoteException tagged
	 * APP_CONTEXT_INIT_EXCEPTION.
	 */
	@PostConstruct
	public void ejbCreate() {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
		}
	}
	
	public void migrateContentDocuments(AppContext ctx) {
			try {
				ProfileDefaultDB _profileDefDB = new ProfileDefaultDB();
				String legacyMigrationDoneDBFlag = _profileDefDB.loadKey(ctx, TEXT_CONTENT_MIGRATED_KEY);
				// Runs only when the flag has no value, so later calls skip a migration that has
				// finished.
				if (!StringUtils.checkForValue(legacyMigrationDoneDBFlag)) {
					// Falls back to a bean lookup when the injected bean is absent.
					if (contentMgrBean == null) {
						contentMgrBean = LocalBeanFinder.find(ContentMgrTMBean.class);
					}
					
					DocVersionMgrDB docVerMgrDB = new DocVersionMgrDB();
					Vector<String> resultsList = docVerMgrDB.loadLatestDocVersionByDocType(ctx, "00001_0000000019");

					_logger.log(Level.INFO, "Found " + resultsList.size() + " records for migration");
					
					TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {

						public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
							int totalRecordsProcessed = 0;
							int nftRecords = 0;
							String docVersionBeingProcessed="";
							
							try {
								_logger.log(Level.INFO,
										"Starting migration of TextContent data to the new table model.");
								List<DocVersionContentHash> tch_list = new ArrayList<DocVersionContentHash>();
								DocVersionContentHashDB docVersionContentHashDB = new DocVersionContentHashDB();
								
								// For example, a TextContent with hashes for en and de adds two
								// rows, textcontent_en and textcontent_de, and counts one record.
								// Non-text content only increments nftRecords.
								for (String docVerId : resultsList) {
									Content content = contentMgrBean.getContentLocal("00001_0000000001", new ContentRequest(docVerId));
									if (content instanceof TextContent) {
										
										TextContent _textContent = (TextContent) content;
										// Kept for the failure log, so the log names the last
										// text-content version reached.
										docVersionBeingProcessed = docVerId;
										TreeMap<String, Integer> hashCodeMap = _textContent.getCustomhashCode();
										
										for(String lang : hashCodeMap.keySet()) {
											Integer hashCode = hashCodeMap.get(lang);
											DocVersionContentHash docVersionContentHash = new DocVersionContentHash();
											docVersionContentHash.setDeleted(false);
											docVersionContentHash.setDocVersionId(_textContent.getDocVersionId());
											docVersionContentHash.setHashCode(hashCode);
											docVersionContentHash.setContentType("textcontent_" + lang);
											docVersionContentHash.setCreated(new Timestamp(System.currentTimeMillis()));
											tch_list.add(docVersionContentHash);
										}
										totalRecordsProcessed++;
									} else {
										nftRecords++;
									}
								}
								
								_logger.log(Level.INFO, "Bulk insert to DocVersionContentHash. Number of records inserted - "+ tch_list.size());
								docVersionContentHashDB.insertBatch(ctx, tch_list);
								
								// Set after the batch insert, so a failure before this line leaves
								// the flag empty and the migration runs again on the next call.
								new ProfileDefaultDB().insert(ctx, ContentMigrationBean.TEXT_CONTENT_MIGRATED_KEY, "1");
								_logger.log(Level.INFO,
										"Migration of TextContent data to the new table model has finished succesfully. Processed "
												+ totalRecordsProcessed + " records successfully; found total NFT documents" + nftRecords);
								
							} catch (Exception e) {
								// The failure is logged with progress and rethrown wrapped in
								// SQLException. The outer catch converts any SQLException reaching
								// it into a WebCenterRemoteException with UNKNOWNSQLEXCEPTION_TAG
								// and the message.
								_logger.log(Level.INFO, "Failed while processing docVersionId : " + docVersionBeingProcessed +"; total records processed - " + totalRecordsProcessed);
								throw new SQLException(e);
							}
							return null;
						}
					});
				}
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
			} finally {
				// Released in every case, including when the flag shows the migration is already
				// done.
				_setupUtil.releaseConnections();
			}
	}
}
