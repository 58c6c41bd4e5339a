package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.CategoryCache;
import com.dorviza.webcenter.color.ColorMgrBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValueDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuterWithParameter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

public abstract class WFEngineColorAbstractTask extends WFEngineAbstractTaskExecuterWithParameter {

	private ColorMgrBean colorMgrBean;
	protected static final Logger sLogger = LogMgr.getLogger(WFEngineColorAbstractTask.class);

	protected ColorMgrBean getColorMgrBean() {

		// The bean is looked up on first use and reused afterwards by this instance.
		if (colorMgrBean == null) {
			this.colorMgrBean = LocalBeanFinder.find(ColorMgrBean.class);
		}

		return colorMgrBean;
	}

	/**
	 * Collects the color document version IDs from the direct color references and from every
	 * referenced palette. The set removes duplicates between the two sources, and the result may
	 * be empty.
	 */
	private Set<String> getSpecificationsColorDocSet(String directColorAttIDRaw, String palettettIDRaw,
			Attribute paletteColorAtt) throws SQLException, Exception {
		// the list of expected colors
		// Will contain the direct color specifications from the node , as well as the
		// colors from the palettes, when provided
		Set<String> expectedColorSet = new HashSet<>();

		// Get ColorSpec#1 , which is a direct color
		// will return null if the raw value isn't set
		Vector<DocumentReferenceAttributeView> directColorRefValues = getDocumentReferenceAttributeValueCopyFromRawParameter(
				directColorAttIDRaw);
		if (directColorRefValues != null) {
			for (DocumentReferenceAttributeView colorRefValue : directColorRefValues) {
				expectedColorSet.add(colorRefValue.getDocVersionID());
			}
		}
		// will return null if the parameter palettettIDRaw isn't set

		Vector<DocumentReferenceAttributeView> paletteRefValues = getDocumentReferenceAttributeValueCopyFromRawParameter(
				palettettIDRaw);

		if (paletteRefValues != null) {
			// for each palette view,
			for (DocumentReferenceAttributeView paletteValue : paletteRefValues) {
				// 1. load the palette
				DocVersion paletteDocVersion = getDocumentMgrTMBean()
						.findDocVersionByIdLocal(paletteValue.getDocVersionID());
				if (paletteDocVersion == null) {
					throw new WFEngineNodeExecutionException("wferror.docnotfound");
				}
				// 2. load the attribute category of the palette
				Category category = CategoryCache.get(getWebCenterContext(), paletteDocVersion.getAttributeCategoryID());
				if (category == null) {
					throw new WFEngineNodeExecutionException("wferror.attcatnotfound");
				}
				Vector<Attribute> attributes = category.getAttributeList();
				// When the category has no attribute list, the membership check is skipped.
				if (attributes != null) {
					Optional<Attribute> att = attributes.stream()
							.filter(attr -> attr.getObjectID().equals(paletteColorAtt.getObjectID())).findFirst();
					// The palette's category must contain the configured palette color attribute.
					if (!att.isPresent()) {
						throw new WFEngineNodeExecutionException("wferror.noColorReferenceAttribute");
					}
				}

				// 3. get the attribute
				DocVerAttrValueDB docVerAttrValueDB = new DocVerAttrValueDB();
				DocVerAttrValue paletteColorRefAttr = docVerAttrValueDB.findDocAttributeValue(getWebCenterContext(),
						paletteDocVersion.getDocumentID(), paletteDocVersion.getObjectID(),
						paletteColorAtt.getObjectID(), true);
				// and we have the references of the colors from the palette
				if (paletteColorRefAttr != null) {
					Vector<DocumentReferenceAttributeView> paletteColorRefValues = paletteColorRefAttr
							.getDocReferences();
					// add all values to the expected colors
					if (paletteColorRefValues != null) {
						for (DocumentReferenceAttributeView colorRefValue : paletteColorRefValues) {
							expectedColorSet.add(colorRefValue.getDocVersionID());
						}
					}
				}
			}
		}
		return expectedColorSet;

	}

	/**
	 * With isParamMandatory set, the call fails only when both the direct color and the palette
	 * parameter are empty. One of them is enough.
	 */
	protected Set<String> getColorSpecifications(WF_TTaskExecution task, String directcolorSpec, String paletteSpec,
			String paletteColor, boolean isParamMandatory) throws Exception {

		String directColorAttIDRaw = getRawParameter(task, directcolorSpec);
		String palettettIDRaw = getRawParameter(task, paletteSpec);
		// we have no colors set, lets throw an error
		if (isParamMandatory && !StringUtils.checkForValue(directColorAttIDRaw)
				&& !StringUtils.checkForValue(palettettIDRaw)) {
			throw new WFEngineNodeExecutionException("wferror.color.colorspecnotconf");
		}

		Attribute paletteColorAtt = null;
		// The palette color attribute is required only when a palette is given. Otherwise
		// paletteColorAtt stays null, and it is used only while looping over palette values.
		if (StringUtils.checkForValue(palettettIDRaw)) {

			String paletteColorAttID = (String) getParameter(task, paletteColor);
			// The raw value must be in ID format before it is looked up.
			if (!IdGenerator.isIDFormat(paletteColorAttID)) {
				throw new WFEngineNodeExecutionException("wferror.color.palettecolornotconf");
			}
			// load the attribute, we don't know which document type we have

			paletteColorAtt = getAttribute(paletteColorAttID);

			if (paletteColorAtt == null) {
				throw new WFEngineNodeExecutionException("wferror.noAttributeForColorReference");
			}
		}

		Set<String> expectedColorsSet = getSpecificationsColorDocSet(directColorAttIDRaw, palettettIDRaw,
				paletteColorAtt);
		return expectedColorsSet;
	}

}
