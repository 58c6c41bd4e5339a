package com.dorviza.webcenter.indesign;

import com.dorviza.webcenter.indesign.InDesignDocument.InDesignPlaceholder;
import com.dorviza.webcenter.textcontent.BarcodeItem;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * The outcome of applying content to an InDesign document: its placeholders afterwards, and the
 * barcodes made for it per key.
 */
@Getter
@Setter
public class ApplyContentResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<InDesignPlaceholder> placeholders;
	private Map<String, List<BarcodeItem>> barcodeErrorMessages;
}
