/*
 * Stateless EJB behind the secure share link feature: it stores and reads share links and their
 * documents, encrypts and decrypts share ids, and submits link events to the event bus. Each data
 * call runs inside EjbSetup.withContext or withContextNoReturn, which supply the ctx passed to the
 * DB helpers. Share-id encryption always uses ProfileDefaultDB.hash as the key. For DITA map
 * downloads, the structured content is exported to a zip and stored as a perspective file named
 * after the document, and that perspective's download URL is returned. deleteUnusedPerspectiveFile
 * removes such a file once no share still uses it. It also implements Cleanable, so cleanup runs
 * the share link cleanup.
 */
package com.dorviza.webcenter.sharesecurelink;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.SharedSecureLinkCreatedEvent;
import com.dorviza.webcenter.eventbus.event.document.SharedSecureLinkDisabledEvent;
import com.dorviza.webcenter.eventbus.event.document.VerificationCodeSentEvent;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.sharelink.ShareSecureLink;
import com.dorviza.webcenter.sharelink.ShareSecureLinkDocument;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.PerspectiveDB;
import com.dorviza.webcenter.src.root.PerspectiveHelper;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.sharesecurelink.ShareSecureLinkDocumentsMgrDB;
import com.dorviza.webcenter.src.sharesecurelink.ShareSecureLinkMgrDB;
import com.dorviza.webcenter.src.sharesecurelink.types.SortColumn;
import com.dorviza.webcenter.src.sharesecurelink.types.SortOrder;
import com.dorviza.webcenter.src.util.AesGcmEncryption;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.Encryption;
import com.dorviza.webcenter.structuredcontent.StructuredContentTMBean;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Bean-managed transactions mean no container transaction wraps these methods; cleanup opens its
 * own through TransactionUtil.
 */
@SuppressWarnings({"EjbEnvironmentInconsistencyInspection", "EjbClassSerializableNoSerialVersionUIDInspection"})
@Stateless(name = "ShareSecureLinkTM")
@LocalBean
@Remote(ShareSecureLinkTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ShareSecureLinkTMBean implements ShareSecureLinkTM, Cleanable {

  private static final Logger _logger = LogMgr.getLogger(ShareSecureLinkTMBean.class);
  private static final String ZIP_EXT = ".zip";
  // An id of exactly 32 ASCII letters or digits is decrypted with the older Encryption scheme; any
  // other non-empty value goes to AES-GCM.
  private static final Pattern LEGACY_ENC_SHARE_ID = Pattern.compile("^[a-zA-Z0-9]{32}$");

  @EJB
  private EventBusBean eventBusBean;

  @EJB
  private StructuredContentTMBean structuredContentTMBean;

  @Inject
  private ShareSecureLinkMgrDB shareSecureLinkMgrDB;

  @Inject
  private ShareSecureLinkDocumentsMgrDB shareSecureLinkDocumentsMgrDB;

  @Inject
  private PerspectiveDB perspectiveDB;

  @Inject
  private ProjectMgrDB projectMgrDB;

  @Inject
  private ProjectDocMgrDB projectDocMgrDB;

  @Override
  public String saveSecureLink(ShareSecureLink shareSecureLink) {
    return EjbSetup.withContext(ctx -> shareSecureLinkMgrDB.saveShareLink(ctx, shareSecureLink));
  }

  @Override
  public ShareSecureLink getSharedLink(String shareId) {
    // The false flag loads the link without its documents; getSharedLinkWithDocuments passes true
    // to load them as well.
    return EjbSetup.withContext(ctx -> shareSecureLinkMgrDB.getSharedLink(ctx, shareId, false));
  }

  @Override
  public ShareSecureLink getSharedLinkWithDocuments(String shareId) {
    return EjbSetup.withContext(ctx -> shareSecureLinkMgrDB.getSharedLink(ctx, shareId, true));
  }

  @Override
  public DocVersionView getDocVersionViewById(String docVersionId) {
    return EjbSetup.withContext(ctx -> {
      // The loader takes an id list and fills an output vector, so the single id is wrapped. If no
      // view is loaded, get(0) throws ArrayIndexOutOfBoundsException instead of returning null.
      Vector<String> docVersionIdList = new Vector<>();
      Vector<DocVersionView> docVersionViewList = new Vector<>();
      docVersionIdList.add(docVersionId);
      projectDocMgrDB.loadProjectDocVersionViewListByIds(ctx, docVersionIdList, docVersionViewList);
      return docVersionViewList.get(0);
    });
  }

  @Override
  public void markAsDeleted(String shareId) {
    EjbSetup.withContextNoReturn(ctx -> shareSecureLinkMgrDB.markAsDeleted(ctx, shareId));
  }

  @Override
  public void markSharedDocumentsAsDeleted(final List<String> shareIds) {
    EjbSetup.withContextNoReturn(ctx -> shareSecureLinkDocumentsMgrDB.markSharedDocumentsAsDeleted(ctx, shareIds));
  }

  @Override
  public void expireVerificationCode(String shareId) {

    EjbSetup.withContextNoReturn(ctx -> {
      ShareSecureLink shareSecureLink = shareSecureLinkMgrDB.getSharedLink(ctx, shareId, false);
      // An unknown or unloaded share id changes nothing. Otherwise the code expiration is set to
      // the current time and the link is saved.
      if (shareSecureLink.isLoaded()) {
        shareSecureLink.setCodeExpiration(System.currentTimeMillis());
        shareSecureLinkMgrDB.saveShareLink(ctx, shareSecureLink);
      }
    });
  }

  @Override
  public String encryptShareId(final String shareId) {
    // Any exception from encryption is rethrown wrapped by WebCenterRemoteException.wrap.
    return WebCenterRemoteException.wrap(() -> AesGcmEncryption.encrypt(shareId, ProfileDefaultDB.hash));
  }

  @Override
  public String decryptShareId(final String encryptedShareId) {
    return WebCenterRemoteException.wrap(() -> {
      // An id rejected by checkForValue is logged and decrypts to an empty string instead of
      // throwing.
      if (!StringUtils.checkForValue(encryptedShareId)) {
        _logger.warning("Unable to decrypt invalid shareId");
        return "";
      } else if (LEGACY_ENC_SHARE_ID.matcher(encryptedShareId).matches()) {
        return Encryption.decrypt(encryptedShareId, ProfileDefaultDB.hash);
      } else {
        return AesGcmEncryption.decrypt(encryptedShareId, ProfileDefaultDB.hash);
      }
    });
  }

  @Override
  public void createSharedSecureLinkEvent(final String userId, final String userName, final String userLangKey, final String email, final String downloadLink, final String expirationDate, final List<ShareSecureLinkDocument> documents) {
    // Each event method wraps userId in an Operator, builds the event with the context and the
    // given fields, and submits it through the event bus.
    EjbSetup.withContextNoReturn(ctx -> eventBusBean.submitEvent(new SharedSecureLinkCreatedEvent(ctx, new Operator(userId), userName, userLangKey, email, downloadLink, expirationDate, documents)));
  }

  @Override
  public void disableSharedSecureLinkEvent(final String userId, final String userName, final String email, final List<ShareSecureLinkDocument> documents) {
    EjbSetup.withContextNoReturn(ctx -> eventBusBean.submitEvent(new SharedSecureLinkDisabledEvent(ctx, new Operator(userId), userName, email, documents)));
  }

  @Override
  public void createVerificationCodeSentEvent(final String userId, final String userLangKey, final String email, final String verificationCode) {
    EjbSetup.withContextNoReturn(ctx -> eventBusBean.submitEvent(new VerificationCodeSentEvent(ctx, new Operator(userId), userLangKey, email, verificationCode)));
  }

  @Override
  public Set<String> getPreviousEmails(String userId) {
    return EjbSetup.withContext(ctx -> shareSecureLinkMgrDB.getPreviousEmails(ctx, userId));
  }

  @Override
  public List<String> getProjectIdsByDocVersionId(String docVersionId) {
    return EjbSetup.withContext(ctx -> shareSecureLinkDocumentsMgrDB.getProjectIds(ctx, docVersionId));
  }

  @Override
  @WCRUser
  public String getDitamapDownloadUrl(String userIdentity, String docVersionId) throws IOException {
    // The steps run in order: load the view, export its version to a temp zip, store the zip as a
    // perspective that replaces any one with the same name, then build the download URL for that
    // perspective name.
    DocVersionView docVersionView = getDocVersionViewById(docVersionId);

    // Write it as a temp file
    TempFile ditamapZip = structuredContentTMBean.exportStructuredContent(userIdentity, docVersionView.getDocVersion());

    cacheDitaMapZipAsPerspective(ditamapZip, docVersionView);

    // This name must match the one cacheDitaMapZipAsPerspective stores under. Both come from
    // replaceFileExtensionWithZip applied to the document name.
    String perspectiveName = replaceFileExtensionWithZip(docVersionView.getDoc().getName());
    return EjbSetup.withContext(ctx -> PerspectiveHelper.getPerspectiveDownloadUrl(ctx, docVersionView.getDocVersion(), perspectiveName));
  }

  @Override
  public void deleteUnusedPerspectiveFile(final String docVersionId, final String perspectiveName) {
    EjbSetup.withContextNoReturn(ctx -> {
      // Nothing is deleted while isPerspectiveFileInUse reports the version's perspective as still
      // used, or when no perspective with that name exists. Otherwise the stored file is deleted
      // before its record is destroyed.
      if (!shareSecureLinkDocumentsMgrDB.isPerspectiveFileInUse(ctx, docVersionId)) {
        Perspective perspective = new Perspective();
        if (perspectiveDB.findByVersionIdAndName(ctx, docVersionId, perspectiveName, perspective, false)) {
          RemoteFile perspectiveFile = ctx.fileAPI().getPerspectiveFile(perspective);
          perspectiveFile.delete(ctx);
          perspectiveDB.destroy(ctx, perspective.getObjectID());
        }
      }
    });
  }

  @Override
  public List<ShareSecureLink> getDataToPopulateTablePage(final String userId, final int pageNum, final int pageSize, final SortColumn sortColumn, final SortOrder sortOrder) {
    return EjbSetup.withContext(ctx -> shareSecureLinkMgrDB.getDataToPopulateTablePage(ctx, userId, pageNum, pageSize, sortColumn, sortOrder));
  }

  @Override
  public int getTotalTableCount(final String userId) {
    return EjbSetup.withContext(ctx -> shareSecureLinkMgrDB.getTotalTableCount(ctx, userId));
  }

  @Override
  public String getLoggingName() {
    return "share secure link";
  }

  @Override
  public void cleanup(final int age, final AtomicBoolean running) throws WebCenterRemoteException {
    // ShareSecureLinkMgrDB.cleanup runs inside one transaction on the context's connection. Its
    // exceptions are wrapped by WebCenterRemoteException, and the lambda returns null as the
    // transaction result.
    EjbSetup.withContextNoReturn(ctx -> TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {
      WebCenterRemoteException.wrapNoReturn(() -> ShareSecureLinkMgrDB.cleanup(ctx));
      return null;
    }));
  }

  // An existing perspective with the same name for this version is removed first, stored file and
  // then record, so the new export takes its place under that name.
  private void cacheDitaMapZipAsPerspective(final TempFile zipFile, final DocVersionView docVersionView) {
    EjbSetup.withContextNoReturn(ctx -> {
      // The zip's input stream stays open until the new perspective file is saved and registered,
      // then try-with-resources closes it, even if saving fails.
      try (final InputStream inputStream = zipFile.openInputStream()) {
        RemoteFile perspectiveFile;
        Perspective perspective = new Perspective();
        String perspectiveName = replaceFileExtensionWithZip(docVersionView.getDoc().getName());
        if (perspectiveDB.findByVersionIdAndName(ctx, docVersionView.getDocVersion().getObjectID(), perspectiveName, perspective, false)) {
          perspectiveFile = ctx.fileAPI().getPerspectiveFile(perspective);
          perspectiveFile.delete(ctx);
          perspectiveDB.destroy(ctx, perspective.getObjectID());
        }
        perspectiveFile = ctx.fileAPI().savePerspectiveFile(inputStream, perspectiveName);
        projectMgrDB.addPerspective(ctx, perspectiveName, docVersionView.getDocVersion().getObjectID(), perspectiveFile);
      }
    });
  }

  // Appends .zip to whatever FileUtils.getFileShortName returns for the name.
  private String replaceFileExtensionWithZip(final String fileName) {
    return FileUtils.getFileShortName(fileName) + ZIP_EXT;
  }

}
