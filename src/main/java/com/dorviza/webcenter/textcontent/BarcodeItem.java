package com.dorviza.webcenter.textcontent;

import java.math.BigInteger;
import java.util.Map;

import org.json.JSONObject;

import com.dorviza.webcenter.filestore.TempFile;

/**
 * One barcode of a structured content document as it goes to InDesign: the element it comes from
 * (tag, order, instance sequence, locale), its barcode type, and either the generated barcode PDF
 * or the document version that holds the barcode (instance sequence, locale, document and version
 * are those of the dynamic element reference).
 */
public class BarcodeItem extends DynElemRefAttribute
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String tag;
	private int orderId;
	private String type;
	private boolean hasBarcode;
	private transient TempFile file;
	private String status;

	public BarcodeItem()
	{
	}

	/**
	 * An item of a barcode element: "info" gives node name (also the name), order ID, instance
	 * sequence and locale; the "Encoding" of "barcodeProps" gives the type.
	 */
	public BarcodeItem(Map<String, JSONObject> barcodeElement)
	{
		JSONObject info = barcodeElement.get("info");
		name = info.getString("nodeName");
		tag = name;
		orderId = Integer.parseInt(info.getString("orderID"));
		instanceSequence = new BigInteger(info.getString("instanceSequence"));
		localeId = info.optString("localeId");
		JSONObject barcodeProps = barcodeElement.get("barcodeProps");
		type = barcodeProps == null ? "" : barcodeProps.optString("Encoding");
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getTag() { return tag; }
	public void setTag(String tag) { this.tag = tag; }
	public int getOrderId() { return orderId; }
	public void setOrderId(int orderId) { this.orderId = orderId; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public boolean hasBarcode() { return hasBarcode; }
	public void setHasBarcode(boolean hasBarcode) { this.hasBarcode = hasBarcode; }
	public TempFile getFile() { return file; }
	public void setFile(TempFile file) { this.file = file; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
}
