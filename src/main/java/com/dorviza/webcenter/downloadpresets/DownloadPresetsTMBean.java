package com.dorviza.webcenter.downloadpresets;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DownloadFormatChangedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DownloadFormatCreatedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DownloadFormatDeletedEvent;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.PerspectiveDB;
import com.dorviza.webcenter.src.root.PerspectiveMgrDB;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is a transaction manager for download presets Beans.
 *
 */
@Stateless(name = "DownloadPresetsTM")
@LocalBean
@Remote(DownloadPresetsTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DownloadPresetsTMBean implements DownloadPresetsTM {

    private static final Logger _logger = LogMgr.getLogger(DownloadPresetsTMBean.class);

    @Inject
    private EventBusBean eventbus;

    // Get list of preset
    @Override
    @WCRAdmin
    public List<DownloadPresetsData> loadPresets(String userIdentity) {
        return EjbSetup.withContext(ctx -> {
            // Only the first page is loaded (offset 0, 100 rows), so presets beyond the first 100
            // are not returned.
            return new DownloadPresetsDB().loadPage(ctx, 0, 100);
        });
    }

    // Save the preset
    @Override
    @WCRAdmin
    public String savePreset(String userIdentity, DownloadPresetsData data, String versionComment) throws Exception {
        return EjbSetup.withContext(ctx -> {

            String id = data.getObjectID();
            DownloadPresetsDB dlPresetsDB = new DownloadPresetsDB();
            // Read before any write, so a null result marks this save as a creation when choosing
            // the audit event below.
            DownloadPresetsData beforeUpdate = dlPresetsDB.getPresetById(ctx, data.getObjectID());

            // Only an id in generator format is treated as an existing preset; any other id takes
            // the insert path and gets a fresh generated id.
            if (IdGenerator.isIDFormat(id)) {

                // remove the perspectives generated for this preset
                deletePerspectivesForPresetImpl(beforeUpdate != null ? beforeUpdate.getName() : data.getName());

                // in case of previously created preset we need to update object, not create one
                dlPresetsDB.update(ctx, data);
            } else {

                // new object, let's check if no preset with this name was created ever
                if (dlPresetsDB.isPresetAlreadyExist(ctx, data.getName())) {

                    // message to user that such preset already exists
                    _logger.log(Level.INFO, "Download Format with name '" + data.getName() + "' already exists");
                    // Thrown before an id is allocated, so a duplicate name inserts nothing and
                    // fires no event.
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "DOWNLOAD_FORMAT_EXISTS");
                }

                // checkpoint - here we are sure we got brand new object to create
                id = ctx.getIdGenerator().getNextDownloadPresetsIndex(ctx.getSiteID());
                dlPresetsDB.insert(ctx, id, data);
            }

            // Build regularised copy of DownloadPresetsData (after update/insert) for the event
            DownloadPresetsData afterUpdate = new DownloadPresetsData();
            // Built from the request data rather than reread from the store, so the event shows
            // what the caller sent.
            afterUpdate.setImage(data.getImage());
            afterUpdate.setName(data.getName());
            afterUpdate.setGraphic(data.getGraphic());
            afterUpdate.setOther(data.getOther());
            afterUpdate.setGraphicExtensions(data.getGraphicExtensions());
            afterUpdate.setImageExtensions(data.getImageExtensions());
            afterUpdate.setOtherExtensions(data.getOtherExtensions());
            afterUpdate.setFormat(data.getFormat());
            afterUpdate.setScale(data.getScale());
            afterUpdate.setDimension(data.getDimension());
            afterUpdate.setFactor(data.getFactor());
            afterUpdate.setUnit(data.getUnit());
            // The event reports unit "other" as "inches"; the stored preset keeps the caller's
            // unit. A null unit throws here.
            if (data.getUnit().equals("other")) {
                afterUpdate.setUnit("inches");
            }
            HistoryVersionComment comment = new HistoryVersionComment(versionComment);
            
            // If convertion preset has been created (instead of edited) generate an audit log record
            if (beforeUpdate == null) {
                Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
                
                eventbus.submitEvent(new DownloadFormatCreatedEvent(ctx, operator, afterUpdate, comment));
            }
            
            // If convertion preset has been edit (instead of created) generate an audit log record
            if (beforeUpdate != null && (!String.valueOf(beforeUpdate.getGraphic()).equalsIgnoreCase(String.valueOf(afterUpdate.getGraphic()))||
                    !String.valueOf(beforeUpdate.getImage()).equalsIgnoreCase(String.valueOf(afterUpdate.getImage())) ||
                    !String.valueOf(beforeUpdate.getOther()).equalsIgnoreCase(String.valueOf(afterUpdate.getOther()))||
                    !String.valueOf(beforeUpdate.getGraphicExtensions()).equals(String.valueOf(afterUpdate.getGraphicExtensions()))||
                    !String.valueOf(beforeUpdate.getImageExtensions()).equals(String.valueOf(afterUpdate.getImageExtensions())) ||
                    !String.valueOf(beforeUpdate.getOtherExtensions()).equals(String.valueOf(afterUpdate.getOtherExtensions()))||
                    !String.valueOf(beforeUpdate.getFormat()).equals(String.valueOf(afterUpdate.getFormat()))||
                    (beforeUpdate.getScale() != afterUpdate.getScale()) || !String.valueOf(beforeUpdate.getDimension()).equals(String.valueOf(afterUpdate.getDimension())) ||
                    (beforeUpdate.getFactor() != afterUpdate.getFactor()) || !String.valueOf(beforeUpdate.getUnit()).equals(data.getUnit())
               )) {
                // Reached only for an existing preset with at least one changed field. Graphic,
                // image and other compare ignoring case, and null reads as "null". The old unit is
                // compared with the caller's unit and normalised only after that comparison, so
                // the event shows "other" as "inches" on both sides.
                if (beforeUpdate.getUnit().equals("other")) {
                	beforeUpdate.setUnit("inches");
                }
                Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
                eventbus.submitEvent(new DownloadFormatChangedEvent(ctx, operator, beforeUpdate, afterUpdate, comment));
            }

            // The incoming id on update, or the newly generated id on insert.
            return id;
        });
    }

    @Override
    @WCRAdmin
    public void deletePreset(String userIdentity, DownloadPresetsData preset, String versionComment) throws Exception {
        EjbSetup.withContextNoReturn(ctx -> {
            // The row is destroyed before the event is sent; the event carries the caller's preset
            // object, not a stored copy.
            new DownloadPresetsDB().destroy(ctx, preset.getObjectID());

            // Produce audit trail record
            Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);
            HistoryVersionComment comment = new HistoryVersionComment(versionComment);
            eventbus.submitEvent(new DownloadFormatDeletedEvent(ctx, operator, preset, comment));
        });
    }

    @Override
    @WCRUser
    public DownloadPresetsData getPresetById(String userIdentity, String presetId) {
        return EjbSetup.withContext(ctx -> {
            DownloadPresetsDB dlPresetsDB = new DownloadPresetsDB();
            return dlPresetsDB.getPresetById(ctx, presetId);
        });
    }

    @Override
    @WCRAdmin
    public void deletePerspectivesForPreset(String userIdentity, String presetName) {
        deletePerspectivesForPresetImpl(presetName);
    }

    /**
     * Removes every document perspective whose name equals the given name. Each perspective file
     * is deleted before its record. If the file is missing, the record is kept, a warning is
     * logged and the loop moves on to the next perspective. savePreset calls this with the stored
     * name of the preset being updated, or the name in the incoming data if none is stored.
     */
    private void deletePerspectivesForPresetImpl(String perspectiveName) {
        EjbSetup.withContextNoReturn(ctx -> {
            PerspectiveMgrDB perspectiveMgrDB = new PerspectiveMgrDB();
            List<Perspective> perspectives = new ArrayList<>();
            perspectiveMgrDB.getDocPerspectivesByPerspectiveName(ctx, perspectiveName, false, perspectives);
            for (Perspective perspective : perspectives) {
                try {
                    RemoteFile perspectiveFile = ctx.fileAPI().getPerspectiveFile(perspective);
                    perspectiveFile.delete(ctx);
                    PerspectiveDB pdb = new PerspectiveDB();
                    pdb.destroy(ctx, perspective.getObjectID());
                } catch (FileDoesNotExistException e) {
                    _logger.log(Level.WARNING, "Unable to get a perspective file for '" + perspective.getName() + "'", e);
                }
            }
        });

    }

}
