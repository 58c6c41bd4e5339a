package com.dorviza.webcenter.search.jasper;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.util.List;

/**
 * This class implements a TextRenderer for approval status.
 * The render calculates the status for field from the document record.
 */
public class JasperTextRendererApprovalStatus implements JasperTextRenderer {

	/**
	 * Defines the documents approval status.
	 * Used in {@link JasperTextRendererApprovalStatus JasperTextRendererApprovalStatus}
	 * @param statusID
	 * @return the documents approval status.
	 */
	String findDocumentApprovalStatus(JasperTextRenderUtils utils, String statusID)
	{
		// Unknown status IDs give an empty string, not null. The IDs are distinct, so at most one
		// check matches.
		String status = "";

		if(statusID.equals("00001_0000000001"))
			status = "Rejected";
		if(statusID.equals("00001_0000000002"))
			status = "Pending";
		if(statusID.equals("00001_0000000003"))
			status = "Approved";
		if(statusID.equals("00001_0000000004"))
			status = "Forced Rejected";
		if(statusID.equals("00001_0000000005"))
			status = "Forced Approved";
		if(statusID.equals("00001_0000000006"))
			status = "Approved with Comments";
		if(statusID.equals("00001_0000000007"))
			status = "Forced Approved with Comments";

		return status;
	}

	@Override
	public Object render(JasperTextRenderUtils utils, SearchField field, ValueData dataForRow) {
		String value = null;
		// Status is read from the first "docversioninfo" entry. No entries gives null, and an
		// entry without approval_state gives "".
		List<ValueData> fieldData = dataForRow.getSubList("docversioninfo");
		if(fieldData != null && fieldData.size()>0){
			String approvalStatusId = fieldData.get(0).getValue("approval_state");
			if (approvalStatusId != null) {
				//Find the translation of the status
				String translatedApprovalStatus = findDocumentApprovalStatus(utils, approvalStatusId);
				value = translatedApprovalStatus;
			}
			else
				value = "";
		}
		return value;
	}
}
