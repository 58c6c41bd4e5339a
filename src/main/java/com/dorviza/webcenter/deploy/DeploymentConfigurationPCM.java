/*
 * Checks the assets the PCM module needs: eight attributes, three categories, four lists and the
 * ListManager project. The checks run in a fixed order and stop at the first missing asset, so
 * only that one is logged and the later ones are never looked up.
 */
package com.dorviza.webcenter.deploy;

import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

public class DeploymentConfigurationPCM extends DeploymentConfiguration {

	@Override
	public boolean checkRequiredAssets(final AppContext ctx) throws WebCenterRemoteException {
		
		if(!isAttributeAvailable("MASTER_TEXT_LANGUAGE")) {
			return false;
		}
		
		if(!isAttributeAvailable("TRANSLATION_LANGUAGE")) {
			return false;
		}
		
		if(!isAttributeAvailable("INSTANCE_SEQUENCE")) {
			return false;
		}
		
		if(!isAttributeAvailable("BARCODE_BASECODE")) {
			return false;
		}
		
		if(!isAttributeAvailable("BARCODE_TYPE")) {
			return false;
		}
		
		if(!isAttributeAvailable("BARCODE_COMPOSITE_COMPONENT")) {
			return false;
		}
		
		if(!isAttributeAvailable("SMART_TEXT_REFERENCES")) {
			return false;
		}
		
		if(!isAttributeAvailable("CMP Element Type")) {
			return false;
		}
		
		if(!isCategoryAvailable(ctx, "CMP Text")) {
			return false;
		}
		
		if(!isCategoryAvailable(ctx, "CMP Table")) {
			return false;
		}
		
		if(!isCategoryAvailable(ctx, "CMP Barcode")) {
			return false;
		}
		
		// MASTER_TEXT_LANGUAGE and TRANSLATION_LANGUAGE must exist both as the attributes checked
		// above and as lists.
		if(!isListAvailable(ctx, "MASTER_TEXT_LANGUAGE")) {
			return false;
		}
		
		if(!isListAvailable(ctx, "TRANSLATION_LANGUAGE")) {
			return false;
		}
		
		if(!isListAvailable(ctx, "ELEMENT_TYPES")) {
			return false;
		}
		
		if(!isListAvailable(ctx, "TABLE_ELEMENT_TYPES")) {
			return false;
		}

		// ListManager must be a live project; a template with that name fails the check.
		if(!isProjectAvailable(ctx, "ListManager")) {
			return false;
		}

		return true;
	}

}
