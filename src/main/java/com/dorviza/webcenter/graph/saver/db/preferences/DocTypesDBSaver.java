/*
 * Applies imported document type preferences. It saves the new system-wide doc type configuration,
 * then sets the stored enabled status of each incoming doc type. Auto-naming settings are saved
 * where a type has them. Old and new configurations are read before any write and sent together in
 * a DocumentTypesChangedEvent, and the imported preferences are returned.
 */
package com.dorviza.webcenter.graph.saver.db.preferences;

import com.dorviza.webcenter.doctypes.DocTypeSystemConfig;
import com.dorviza.webcenter.doctypes.DocTypeWrapper;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.DocumentTypesChangedEvent;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.db.GlobalPreferencesDBSaver;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.dorviza.webcenter.src.root.DocAutoNameTMBean;
import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.DocTypeDB;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.google.inject.Inject;

import java.util.List;

public class DocTypesDBSaver extends GlobalPreferencesDBSaver {
    @Inject protected DocAutoNameTMBean docAutonameBean;
    @Inject protected DocTypeDB docTypeDB;
    @Inject protected ProfileDefaultTMBean profileDefaultTMBean;
    
    @Override
    public GlobalPreferences update(GlobalPreferences data, ImportData<GlobalPreferences> existing) throws Exception {
        // The existing values are captured before any write so the event can compare the
        // pre-import state with the imported one.
        DocTypeSystemConfig oldSystemConfig = existing.getData().getDocTypes().getSystemConfig();
        DocTypeSystemConfig newSystemConfig = data.getDocTypes().getSystemConfig();
        
        List<DocTypeWrapper> oldDocTypesConfig = existing.getData().getDocTypes().getDocumentTypesConfig();
        List<DocTypeWrapper> newDocTypesConfig = data.getDocTypes().getDocumentTypesConfig();
        
        profileDefaultTMBean.saveWithinTransaction(ctx, newSystemConfig);
        
        // Only doc types present in the new list are touched. A type missing from it keeps
        // whatever status is stored.
        for (DocTypeWrapper wrapper : newDocTypesConfig) {
            DocType docType = wrapper.getDocType();
            docTypeDB.changeStatus(ctx, docType.getObjectID(), docType.isEnabled());
            
            // A wrapper without auto-naming settings leaves any stored settings for that type
            // unchanged, since nothing is saved or removed for it.
            if (wrapper.getAutonameSettings().isPresent()) {
                docAutonameBean.save(ctx, wrapper.getAutonameSettings().get());
            }
        }

        eventBus.submitEvent(new DocumentTypesChangedEvent(ctx, operator, comment, 
                oldSystemConfig, newSystemConfig, oldDocTypesConfig, newDocTypesConfig, true));
        
        return data;
    }
}
