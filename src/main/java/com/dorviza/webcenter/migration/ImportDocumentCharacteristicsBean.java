/*
 * Re-links each imported document to characteristics that already exist, matching them by readable
 * full path, and reports the outcome of each document as XML. The public method walks the projects
 * and their documents and wraps each document's output in a document element. The private worker
 * runs inside one TransactionUtil call on the context's connection. It resolves the
 * characteristics, marks every current link of the document as deleted and then writes one link
 * per matched characteristic. It submits a DocumentCharacteristicsChangedEvent only when the
 * history utility reports added or removed characteristics. A failure on one document is caught
 * and reported as an error, so the remaining documents are still processed.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocumentCharacteristicsChangedEvent;
import com.dorviza.webcenter.eventbus.utils.CharacteristicHistoryUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.dorviza.webcenter.src.root.DocumentCharacteristicMgrDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlWriter;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Transactions are bean-managed, so the container starts none here and the work depends on the
 * TransactionUtil wrapper around the context's connection.
 */
@Stateless
@LocalBean
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@TransactionManagement(TransactionManagementType.BEAN)
public class ImportDocumentCharacteristicsBean {
   
   private static final Logger log = LogMgr.getLogger(ImportDocumentCharacteristicsBean.class);   
   
   @EJB
   private EventBusBean eventbus;   
   @EJB
   private DocumentMgrTMBean documentMgrTM;   

   /**
    * Returns the concatenated per-document fragments, or an empty string when there are no
    * projects; null projects and documents without characteristics add nothing.
    */
   public String importDocumentCharacteristics(AppContext ctx, Operator operator, 
         ImportSelfContainedProject fullSelfContainedProject) {
      StringBuilder xml = new StringBuilder();
       if (!CollectionUtils.checkForValue(fullSelfContainedProject.getProjects())) 
      {
         return xml.toString();
      }

      for (ImportProject project : fullSelfContainedProject.getProjects()) 
      {
         if (project == null || !CollectionUtils.checkForValue(project.getDocuments())) 
         {
            continue;
         }

         for (ImportDocument document : project.getDocuments()) 
         {
             if (!CollectionUtils.checkForValue(document.getCharacteristics())) 
             {
                 continue;
             }
             
            try {
               // Each document is written to its own buffer and appended only after the worker
               // returns, so a failing document leaves no half-written document element, only the
               // migration_results error block.
               StringBuilder documentXml = new StringBuilder();
               XmlWriter writer = new XmlWriter(documentXml);
               writer.startTag("document");
               writer.text("document", document.getDocument().getName());
               importDocumentCharacteristics(ctx, operator, document, writer, fullSelfContainedProject);
               writer.endTag("document");
               xml.append(documentXml.toString());
            } catch (Exception e) {
               xml.append(Xml.getBeginTag("migration_results")); 
               xml.append(ImportFeedbackWriter.generateImportErrorMessage(log, String.format("Unable to generate the Document characteristics : %s", e.getMessage())));
               xml.append(Xml.getEndTag("migration_results"));
               log.log(Level.SEVERE, "ImportDocumentCharacteristicsBean::importDocumentCharacteristics", e);
            }
         }
      }
      return xml.toString();
   }

   /**
    * Expects document.getDocVersion() and document.getDocument() to be set; warnings and errors go
    * into the caller's open document element.
    */
   private void importDocumentCharacteristics(AppContext ctx, final Operator operator, ImportDocument document,
         XmlWriter writer, ImportSelfContainedProject fullSelfContainedProject) throws WebCenterRemoteException, SQLException {
      TransactionUtil.with(log, ctx.getConnection()).exec((t) -> {
            
          DocumentCharacteristicMgrDB charMgrDB = new DocumentCharacteristicMgrDB();
          String docID = document.getDocVersion().getDocumentID();
          // An unusable document id writes an error element and returns before any link is read or
          // changed.
          if (!IdGenerator.isIDFormat(docID)) {
              log.log(Level.SEVERE, "MigrationTMBean::importDocumentCharacteristics, no docId retrieved");
              writer.text("error", "Cannot identify the document id");
              return null;
          }
          
          final List<Characteristic> matchedCharacteristics = new Vector<>();
          final List<Characteristic> characteristics = document.getCharacteristics();
          if (characteristics != null) 
          {
              for (Characteristic characteristic : characteristics) {                   
                  // A characteristic found by its readable path is linked; one that is not found
                  // only produces a warning with the URL-decoded path and is never created here.
                  Optional<Characteristic> existingCharacteristic = ImportCharacteristicsBean.findCharacteristic(ctx, characteristic.getReadableFullPath());
                  if (!existingCharacteristic.isPresent())
                  {
                      final String decodedPath = URLDecoder.decode(characteristic.getReadableFullPath(), "UTF-8");  
                      writer.text("warning", String.format("Cannot find characteristic with path %s", decodedPath));
                  }
                  else
                  {
                      matchedCharacteristics.add(existingCharacteristic.get());
                  }
              }
          }
          
          
          // Builds a fresh link object per matched characteristic; two imported characteristics
          // that resolve to the same existing one give two link objects.
          List<DocumentCharacteristic> docCharacteristics = matchedCharacteristics.stream().map(matched -> {
              DocumentCharacteristic newDocChar = new DocumentCharacteristic();
              newDocChar.setCharacteristicID(matched.getObjectID());
              newDocChar.setDocumentID(docID);
              return newDocChar;
          }).collect(Collectors.toList());
          
          
          // The current links are loaded before anything is written, so this list is both the set
          // to mark deleted and the before state for the change event; loading after the writes
          // would include the new links.
          Vector<Characteristic>  existing = new Vector<>();
          charMgrDB.loadCharacteristicsByDocumentId(ctx, docID, existing);
          if (!existing.isEmpty()) {
              for(Characteristic characteristic : existing)
              {
                  charMgrDB.markAsDeleted(ctx, docID, characteristic.getObjectID());
              }
          }      

          for(DocumentCharacteristic docChar: docCharacteristics)
          {
              // The flag decides update versus insert; each insert draws a new id from the
              // site-scoped generator.
              final boolean isLoaded = docChar.isLoaded();
              if (isLoaded) {
                  charMgrDB.update(ctx, docChar);
              } else {
                  String id = ctx.getIdGenerator().getNextDocCharIndex(ctx.getSiteID());
                  charMgrDB.insert(ctx, id, docChar);
              }
          }
          
          CharacteristicHistoryUtil charHistoryUtil = new CharacteristicHistoryUtil(ctx);

          // The change set compares the previously linked characteristics with the matched
          // characteristics that were linked.
          Pair<List<Characteristic>, List<Characteristic>> addedAndRemovedChars = charHistoryUtil.getAddedAndRemovedCharacteristics(existing, matchedCharacteristics);

          if (CollectionUtils.checkForValue(addedAndRemovedChars.getLeft()) || CollectionUtils.checkForValue(addedAndRemovedChars.getRight())) {
              DocVersionDB docVersionDB = new DocVersionDB();

              // Projects, full paths and the version are resolved only when an event will actually
              // be sent.
              List<Project> projects = documentMgrTM.getProjectsWhereDocIsLinkedIn(ctx, docID);

              // Full paths are filled on both lists so that the event carries readable paths for
              // the old and new characteristics.
              charHistoryUtil.resolveAndSetCharacteristicFullPath(existing, false);
              charHistoryUtil.resolveAndSetCharacteristicFullPath(matchedCharacteristics, false);

              // The version is looked up by the imported document's version index, and its object
              // id identifies the version in the event.
              DocVersion docVersion = docVersionDB.loadVersionByDocIDAndCounter(ctx, docID, document.getDocument().getVersionIndex());

              eventbus.submitEvent(new DocumentCharacteristicsChangedEvent(ctx, operator, document.getDocument(),
                      docVersion.getObjectID(), projects, existing, matchedCharacteristics));
          }          
          // The worker needs no result, so the lambda returns null in every branch.
          return null;
      });    
  }   
}
