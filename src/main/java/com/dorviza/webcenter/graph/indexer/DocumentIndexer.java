/*
 * Links a Document into the dependency graph and fixes it up during import: indexing adds edges to
 * each of its characteristics and, when it is in ID form, to its thumbnail file. On import,
 * existing documents have their characteristics loaded first, and the context comes from the
 * containing document version. Afterwards the thumbnail file is imported, the checked owner is
 * cleared and each characteristic ID is rewritten for the target.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.configuration.migration.DocumentThumbnailFileImporter;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EdgeType;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.loader.IDocumentLoader;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.inject.Inject;

import java.util.Optional;

public class DocumentIndexer implements IIndex<Document>, IImport<Document> {
    @Inject
    protected IDocumentLoader documentLoader;
    @Override
    public EntityReference getReference(Document data) {
        return EntityTypes.document.reference(data);
    }
    @Override
    public void indexDependencies(Document data, EntityReference ref, DependencyIndexer indexer) {
        // Characteristics come from the loader rather than from the document itself, and each one
        // becomes an edge keyed by its characteristic ID.
        for(DocumentCharacteristic dc : documentLoader.loadDocumentCharacteristics(data)) {
            EntityTypes.characteristic.linkTargetByID(ref, dc.getCharacteristicID(), indexer);
        }
        
        // A thumbnail remote ID that fails the ID-format check adds no edge, so only IDs in that
        // format are linked as THUMBNAIL targets.
        if(IdGenerator.isIDFormat(data.getThumbnailRemoteID())) {
            EntityTypes.filePointer.linkTargetByID(ref, data.getThumbnailRemoteID(), EdgeType.THUMBNAIL,indexer);
        }
    }

    //For the import 
    @Override
    public void beforeImportDependents(EntityReference sourceReference, Optional<ImportData<Document>> existingData,
    		DependencyImporter importer) {
    	// Nothing happens when there is no existing target data; otherwise the loaded
    	// characteristics are not kept here, and only the load call is made.
    	existingData
    		.map(ImportData::getData)
    		.ifPresent(documentLoader::loadDocumentCharacteristics);
    }
    
    /**
     * Takes the first DOCUMENT_VERSION among the references pointing at this document, or returns
     * empty if there is none.
     */
    @Override
    public Optional<EntityReference> getSourceContext(EntityReference sourceReference, DependencyImporter importer) {
    	// The document object gets its context from its containing DocVersion
    	return importer.getSourceGraph().incoming(sourceReference).filter(EntityType.DOCUMENT_VERSION).findFirst();
    }
    
    /* Should only do the post-processing parts. */
    @Override
    public void afterImportDependents(EntityReference sourceReference, Document data, DependencyImporter importer) {		
    	// Import the thumbnail file
    	importer.getInstance( DocumentThumbnailFileImporter.class )
    		.importFile( sourceReference, data );
    	
    	// Set file owner to unchecked
    	data.setCheckedOwnerID(null);
    	    	
		// Setup characteristic references
    	for ( DocumentCharacteristic charac : data.getDocCharList() ) {
    		// Passes the characteristic's getter and setter so the helper can read its current ID
    		// and write the target ID back onto the same object.
    		ImportUtils.convertTargetIdentifier( EntityTypes.characteristic, charac::getCharacteristicID, charac::setCharacteristicID, importer, sourceReference);
    	}
    	
    	
    }
}
