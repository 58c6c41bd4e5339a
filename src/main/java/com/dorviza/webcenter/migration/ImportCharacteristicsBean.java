/*
 * Handles the characteristics of a self-contained project: it reports which ones already exist and
 * creates the missing ones. Paths are slash-separated, URL-encoded readable names that start at
 * ROOT. A lookup resolves them one segment at a time, with a stored path built from the IDs found
 * so far, starting at "0". getFeedbackXml writes one element per project characteristic with an
 * existence flag. importItemsImpl creates every characteristic inside a single TransactionUtil
 * call and announces each creation on the event bus.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.characteristic.CharacteristicCreatedByImportEvent;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.CharacteristicDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.XmlWriter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless
@LocalBean
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@TransactionManagement(TransactionManagementType.BEAN)
public class ImportCharacteristicsBean extends GenericImportBean<ImportCharacteristic> {

  private static final Logger _logger = LogMgr.getLogger(ImportCharacteristicsBean.class);

  @EJB
  private EventBusBean eventbus;

  @Override
  protected Logger getLogger() {
    return _logger;
  }

  @Override
  protected List<ImportCharacteristic> getImportItems(ImportSelfContainedProject selfContainedProject) {
    return selfContainedProject.getCharacteristics();
  }

  /**
   * Returns an empty string when the project has no characteristic list. Otherwise it returns a
   * characteristic_list element with one entry per item, indexed by its position.
   */
  public String getFeedbackXml(AppContext ctx, ImportSelfContainedProject selfContainedProject) {
    List<ImportCharacteristic> items = selfContainedProject.getCharacteristics();
    if (items == null) {
      return "";
    }
    StringBuilder b = new StringBuilder();
    XmlWriter writer = new XmlWriter(b);
    try {
      writer.startTag("characteristic_list");
      // On an exception the error message is appended after whatever XML was already written into
      // the buffer.
      for (int i = 0; i < selfContainedProject.getCharacteristics().size(); i++) {
        getFeedbackXml(ctx, writer, i, selfContainedProject.getCharacteristics().get(i).getReadableFullPath(), selfContainedProject);
      }
      writer.endTag("characteristic_list");
    } catch (Exception e) {
      getLogger().log(Level.SEVERE, "ImportCharacteristicsBean::getFeedbackXml", e);
      b.append(ImportFeedbackWriter.generateImportErrorMessage(
          getLogger(),
          "Unable to generate characteristics feedback xml"
      ));
    }
    return b.toString();
  }

  @Override
  protected String importItemsImpl(
      AppContext ctx,
      Operator operator,
      MigrationChangeComment comment,
      List<ImportCharacteristic> items,
      ImportSelfContainedProject selfContainedProject
  ) throws SQLException, NameConflictException, Exception {
    // The returned string is empty on success, because feedback is only written in the catch
    // block.
    if (items == null) {
      return "";
    }
    StringBuilder feedbackXML = new StringBuilder();
    try {
      // The creations share one TransactionUtil execution, and the loop reads the project's
      // characteristic list rather than the items argument.
      TransactionUtil.with(getLogger(), ctx.getConnection()).exec((t) -> {
        for (final ImportCharacteristic ch : selfContainedProject.getCharacteristics()) {
          createCharacteristic(ctx, operator, comment, ch.getReadableFullPath());
        }
        return null;
      });
    } catch (Exception e) {
      // Any failure is logged and turned into a single error message instead of being thrown to
      // the caller.
      getLogger().log(Level.SEVERE, "ImportCharacteristicsBean::handleCharacteristics", e);
      feedbackXML.append(ImportFeedbackWriter.generateImportErrorMessage(
          getLogger(),
          String.format("Unable to import the Characteristics : %s", e.getMessage())
      ));
    }
    return feedbackXML.toString();
  }

  private void getFeedbackXml(
      AppContext ctx,
      XmlWriter writer,
      int index,
      String fullPath,
      ImportSelfContainedProject selfContainedProject
  ) throws SQLException, IOException {
    if (fullPath == null) {
      return;
    }
    CharacteristicDB characteristicDB = new CharacteristicDB();
    // Segments are URL-decoded one by one, so "My%20Char" is looked up as "My Char"; a "ROOT"
    // segment is skipped.
    String[] charPathArray = fullPath.split("/");

    // "0" is the stored path of top-level characteristics. Each found ID is concatenated onto the
    // path: with IDs idA then idB, "ROOT/A/B" looks up A under "0" and B under "idA".
    String fullPathChar = "0";
    Characteristic characteristic = null;
    // The readable name is built for every segment, even after a lookup fails, so the feedback
    // always shows the full requested path.
    String humanReadable = "ROOT";
    for (int i = 0; i < charPathArray.length; i++) {
      String charname = URLDecoder.decode(charPathArray[i], "UTF-8");
      if (!charname.equals("ROOT")) {
        humanReadable = humanReadable + '/' + charname;
        // After the first missing segment, lookups stop, but the loop still runs so the readable
        // name is completed.
        if (fullPathChar == null) {
          continue;
        }
        characteristic = characteristicDB.loadByNameAndPath(ctx, charname, fullPathChar);
        if (characteristic == null) {
          // We haven't found this one, so it is pointless to look for anything further.
          // As such, we set fullPathChar to null, so it is obviously different
          // from those we actually found.
          fullPathChar = null;
        } else {
          String newCharID = characteristic.getObjectID();
          if (fullPathChar.equals("0")) {
            fullPathChar = newCharID;
          } else {
            fullPathChar = fullPathChar + newCharID;
          }
        }
      }
    }
    writer.startTag("characteristic");
    writer.text("index", index);
    writer.text("name", humanReadable);
    // characteristic holds the last segment's match. It is null when any segment is missing or the
    // path has no segment besides ROOT, so exists is false.
    writer.text("exists", characteristic != null);
    if (characteristic != null) {
      writer.text("id", characteristic.getObjectID());
    }
    writer.endTag("characteristic");
  }

  private void createCharacteristic(
      AppContext ctx,
      Operator operator,
      MigrationChangeComment comment,
      String urlEncodedFullPath
  ) throws NameConflictException, Exception {
    CharacteristicDB characteristicDB = new CharacteristicDB();
    // The callback gets a name, a stored path and a readable path. It inserts a characteristic
    // under a newly generated ID, submits a creation event and returns the new characteristic.
    // Checked exceptions inside it are wrapped in WebCenterRemoteException.
    characteristicDB.loadByReadablePathHandleMissing(ctx, urlEncodedFullPath, (charname, fullPath, readablePath) -> {
      try {
        String charId = ctx.getIdGenerator().getNextCharacteristicID(ctx.getSiteID());
        final Characteristic characteristic = new Characteristic();
        characteristic.setName(charname);
        characteristic.setFullPath(fullPath);
        characteristic.setReadableFullPath(readablePath);
        characteristicDB.insert(ctx, charId, characteristic);
        eventbus.submitEvent(new CharacteristicCreatedByImportEvent(
            ctx,
            operator,
            comment,
            characteristic
        ));
        return Optional.of(characteristic);
      } catch (SQLException e) {
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
      } catch (Exception e) {
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
      }
    });
  }

  /**
   * Resolves the path the same way as the feedback lookup, but returns empty as soon as a segment
   * is not found. A null path, or one made only of ROOT, also returns empty.
   */
  public static Optional<Characteristic> findCharacteristic(AppContext ctx, String fullPath) throws Exception {
    if (fullPath == null) {
      return Optional.empty();
    }
    CharacteristicDB characteristicDB = new CharacteristicDB();
    String[] charPathArray = fullPath.split("/");
    String zeroChar = "0";
    String root = "ROOT";

    String fullPathChar = zeroChar;
    Characteristic characteristic = null;
    for (int i = 0; i < charPathArray.length; i++) {
      String charname = URLDecoder.decode(charPathArray[i], "UTF-8");
      if (!charname.equals(root)) {
        characteristic = characteristicDB.loadByNameAndPath(ctx, charname, fullPathChar);
        if (characteristic == null) {
          return Optional.empty();
        } else {
          String newCharID = characteristic.getObjectID();
          if (fullPathChar.equals(zeroChar)) {
            fullPathChar = newCharID;
          } else {
            fullPathChar = fullPathChar + newCharID;
          }
        }
      }
    }
    if (characteristic == null) {
      return Optional.empty();
    }
    return Optional.of(characteristic);
  }
}
