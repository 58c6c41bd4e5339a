/*
 * Builds an XMP metadata DOM from a document model and serializes it. generateROMD creates
 * x:xmpmeta, then rdf:RDF, then a single rdf:Description that holds page count and first-page
 * size, one entry per ink separation, fixed margin and flag values, one entry per layer, and
 * optional creation date, creator tool and author. inDesignDocumentToResult serializes that DOM
 * through SecureXmlProcessingFactoryProvider, and the two public wrappers direct the output to a
 * string or to a byte array. Every failure surfaces as a WebCenterRemoteException tagged
 * UNKNOWN_EXCEPTION.
 */
package com.dorviza.webcenter.src.root.indesign.core.romd;

import com.dorviza.webcenter.indesign.InDesignDocument;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class InDesignROMDGenerator {

	/**
	 * Private constructor, since the class offers static methods only.
	 */
	private InDesignROMDGenerator() {}

	/**
	 * Any exception, including the WebCenterRemoteException already thrown by generateROMD, is
	 * wrapped again under UNKNOWN_EXCEPTION.
	 */
	public static String generateROMDString(InDesignDocument inddDoc) {
		try {
			StringWriter writer = new StringWriter();
			StreamResult streamResult = new StreamResult(writer);
			inDesignDocumentToResult(inddDoc, streamResult);
			return writer.toString();
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	/**
	 * Same pipeline as the string form, but the output goes to an in-memory byte stream, so the
	 * caller gets encoded bytes rather than characters.
	 */
	public static byte[] generateROMDBytes(InDesignDocument inddDoc) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			StreamResult streamResult = new StreamResult(bos);
			inDesignDocumentToResult(inddDoc, streamResult);
			return bos.toByteArray();
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	/**
	 * Builds the complete DOM first and only then serializes it into the result the caller
	 * supplied.
	 */
	private static void inDesignDocumentToResult(InDesignDocument inddDoc, Result result) throws TransformerException {
		Document document = generateROMD(inddDoc);
		DOMSource domSource = new DOMSource(document);
		SecureXmlProcessingFactoryProvider.transformXMLSource(domSource, result, null);
	}
	

	/**
	 * Only the root and rdf:RDF are created with real namespace URIs; every other element is a
	 * plain prefixed name, so its prefix is bound only by the xmlns attributes written on
	 * rdf:Description.
	 */
	public static Document generateROMD(InDesignDocument inddDoc) {
		DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance(); 
		DocumentBuilder documentBuilder;
		 
		try {
			documentBuilder = documentFactory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();
			
			Element root = document.createElementNS("adobe:ns:meta/","x:xmpmeta");
			root.setAttribute("x:xmptk", "XMP Core 6.0.0");
			document.appendChild(root);
			Element rdf = document.createElementNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#","rdf:RDF");
			root.appendChild(rdf);
			Element rdfDescription = document.createElement("rdf:Description");
			
			// These declarations are plain attributes, so every prefix used by a child element
			// below (egGr, egInk, egLayL, egLay, xmp, dc) must appear in this list.
			rdfDescription.setAttribute("xmlns:egGr","http://ns.esko-graphics.com/grinfo/1.0/");
			rdfDescription.setAttribute("xmlns:egInk","http://ns.esko-graphics.com/inkinfo/1.0/");
			rdfDescription.setAttribute("xmlns:egInkCovL","http://ns.esko-graphics.com/inkcovlist/1.0/");
			rdfDescription.setAttribute("xmlns:egInkCov","http://ns.esko-graphics.com/inkcov/1.0/");
			rdfDescription.setAttribute("xmlns:egPagL","http://ns.esko-graphics.com/pagerangelist/1.0/");
			rdfDescription.setAttribute("xmlns:egPag","http://ns.esko-graphics.com/pagerange/1.1/");
			rdfDescription.setAttribute("xmlns:egPDFNat","http://ns.esko-graphics.com/pdfnatversion/1.0/");
			rdfDescription.setAttribute("xmlns:xmp","http://ns.adobe.com/xap/1.0/");
			rdfDescription.setAttribute("xmlns:egPrF","http://ns.esko-graphics.com/prodfile/1.0/");
			rdfDescription.setAttribute("xmlns:stRef","http://ns.adobe.com/xap/1.0/sType/ResourceRef#");
			rdfDescription.setAttribute("xmlns:stVer","http://ns.adobe.com/xap/1.0/sType/Version#");
			rdfDescription.setAttribute("xmlns:egSmartID","http://ns.esko-graphics.com/smartid/1.0/");
			rdfDescription.setAttribute("xmlns:xmpBJ","http://ns.adobe.com/xap/1.0/bj/");
			rdfDescription.setAttribute("xmlns:stLoc","http://ns.adobe.com/xap/1.0/sType/DataLocation#");
			rdfDescription.setAttribute("xmlns:egLayL","http://ns.esko-graphics.com/laylist/1.0/");
			rdfDescription.setAttribute("xmlns:egLay","http://ns.esko-graphics.com/layer/1.0/");
			rdfDescription.setAttribute("xmlns:egCadL","http://ns.esko-graphics.com/cadlist/1.0/");
			rdfDescription.setAttribute("xmlns:egExtFL2","http://ns.esko-graphics.com/extfileslist/2.0/");
			rdfDescription.setAttribute("xmlns:egExtFL","http://ns.esko-graphics.com/extfileslist/1.0/");
			rdfDescription.setAttribute("xmlns:egBarcL","http://ns.esko-graphics.com/barcodelist/1.0/");
			rdfDescription.setAttribute("xmlns:egFontL","http://ns.esko-graphics.com/fontlist/1.0/");
			rdfDescription.setAttribute("xmlns:egFont","http://ns.esko-graphics.com/fontinfo/1.0/");
			rdfDescription.setAttribute("xmlns:egSrLayout","http://ns.esko-graphics.com/srlayout/1.0/");
			rdfDescription.setAttribute("xmlns:egImp","http://ns.esko-graphics.com/impose/1.0/");
			rdfDescription.setAttribute("xmlns:egDynCont","http://ns.esko-graphics.com/dyncont/1.0/");
			rdfDescription.setAttribute("xmlns:egDynObj","http://ns.esko-graphics.com/dynobj/1.0/");
			rdfDescription.setAttribute("xmlns:egDynElRef","http://ns.esko-graphics.com/dynelref/1.0/");
			rdfDescription.setAttribute("xmlns:egDynObjLoc","http://ns.esko-graphics.com/dynobjloc/1.0/");
			rdfDescription.setAttribute("xmlns:egCpEl","http://ns.esko-graphics.com/cpel/1.0/");
			rdfDescription.setAttribute("xmlns:egBCEl","http://ns.esko-graphics.com/bcel/1.0/");
			rdfDescription.setAttribute("xmlns:egStructCpEl","http://ns.esko-graphics.com/stcpel/1.0/");
			rdfDescription.setAttribute("xmlns:egGraphicEl","http://ns.esko-graphics.com/graphicel/1.0/");
			rdfDescription.setAttribute("xmlns:egDynSrcRef","http://ns.esko-graphics.com/dynsrcref/1.0/");
			rdfDescription.setAttribute("xmlns:dc","http://purl.org/dc/elements/1.1/");
			rdfDescription.setAttribute("xmlns:xmpMM","http://ns.adobe.com/xap/1.0/mm/");
			rdfDescription.setAttribute("xmlns:stEvt","http://ns.adobe.com/xap/1.0/sType/ResourceEvent#");
			rdfDescription.setAttribute("xmlns:stMfs","http://ns.adobe.com/xap/1.0/sType/ManifestItem#");
			rdfDescription.setAttribute("xmlns:pdfx","http://ns.adobe.com/pdfx/1.3/");			
			
			rdf.appendChild(rdfDescription);
			
			// The page block is written only when there is at least one page; the count comes from
			// the list size, and the dimensions come from page 0 alone. With 3 pages, nrpages is
			// "3", startlogpage is always "1" and units is always "mm".
			if (!inddDoc.getPages().isEmpty()) {
				Element nrpages = document.createElement("egGr:nrpages");
				nrpages.setTextContent("" + inddDoc.getPages().size());
				rdfDescription.appendChild(nrpages);
				
				Element startlogpage = document.createElement("egGr:startlogpage");
				startlogpage.setTextContent("1");
				rdfDescription.appendChild(startlogpage);
				
				Element units = document.createElement("egGr:units");
				units.setTextContent("mm");
				rdfDescription.appendChild(units);
				
				Element vsize = document.createElement("egGr:vsize");
				// vsize takes the first page's height and hsize its width, each as the string form
				// of the getter's value.
				vsize.setTextContent("" + inddDoc.getPage(0).getMmHeight());
				rdfDescription.appendChild(vsize);
				
				Element hsize = document.createElement("egGr:hsize");
				hsize.setTextContent("" + inddDoc.getPage(0).getMmWidth());
				rdfDescription.appendChild(hsize);
			}
			
			// With no separations, egGr:inks is written empty, with no rdf:Seq inside.
			Element inks = document.createElement("egGr:inks");
			// All inks share one rdf:Seq, with one rdf:li per ink.
			Element inkSeq = document.createElement("rdf:Seq");
			// Each separation becomes one rdf:li, and its children are appended in the fixed order
			// listed below.
			for (InDesignDocument.InDesignDocumentSeparation separation : inddDoc.getSeparations()) {
				Element rdfLi = document.createElement("rdf:li");
				rdfLi.setAttribute("rdf:parseType", "Resource");
				
				Element egInkName = document.createElement("egInk:name");
				egInkName.setTextContent(separation.getName());
				
				Element egInkType = document.createElement("egInk:type");
				egInkType.setTextContent(separation.getType());
				
				Element egInkBook = document.createElement("egInk:book");
				egInkBook.setTextContent(separation.getBook());
				
				// egname repeats the separation name rather than reading a separate value.
				Element egInkEgName = document.createElement("egInk:egname");
				egInkEgName.setTextContent(separation.getName());
				
				Element egInkFrequency = document.createElement("egInk:frequency");
				// A dot is appended to the value's string form, so an int frequency of 150 becomes
				// "150."; the angle below gets the same treatment.
				egInkFrequency.setTextContent(separation.getFrequency()+".");
				
				Element egInkAngle = document.createElement("egInk:angle");
				egInkAngle.setTextContent(separation.getAngle()+".");
				
				// dotshape is always written as an empty element.
				Element egInkDotShape = document.createElement("egInk:dotshape");
				
				Element egInkRed = document.createElement("egInk:r");
				// Each channel is divided by 255, so 51 gives "0.2" and 255 gives "1.0"; getRgb
				// must supply at least three entries, or the index error is wrapped by the catch
				// at the end.
				egInkRed.setTextContent(Float.toString(separation.getRgb()[0]/255f));
				
				Element egInkGreen = document.createElement("egInk:g");
				egInkGreen.setTextContent(Float.toString(separation.getRgb()[1]/255f));
				
				Element egInkBlue = document.createElement("egInk:b");
				egInkBlue.setTextContent(Float.toString(separation.getRgb()[2]/255f));
				
				Element egInkAttribute = document.createElement("egInk:attribute");
				// attribute and printingmethod hold the same constants for every ink.
				egInkAttribute.setTextContent("normal");
				
				Element egInkPrintingMethod = document.createElement("egInk:printingmethod");
				egInkPrintingMethod.setTextContent("unknown");
				
				rdfLi.appendChild(egInkName);
				rdfLi.appendChild(egInkType);
				rdfLi.appendChild(egInkBook);
				rdfLi.appendChild(egInkEgName);
				rdfLi.appendChild(egInkFrequency);
				rdfLi.appendChild(egInkAngle);
				rdfLi.appendChild(egInkDotShape);
				rdfLi.appendChild(egInkRed);
				rdfLi.appendChild(egInkGreen);
				rdfLi.appendChild(egInkBlue);
				rdfLi.appendChild(egInkAttribute);
				rdfLi.appendChild(egInkPrintingMethod);
				inkSeq.appendChild(rdfLi);
				// Appending inkSeq again on each pass keeps it as the single child, because a DOM
				// append moves a node that is already attached rather than copying it.
				inks.appendChild(inkSeq);
			}
			
			rdfDescription.appendChild(inks);
			
			// Margins, shrink factors, the reader spread, trapping and screen flags, and the
			// colour profile fields are constants that do not depend on the document;
			// colorprofname and colorprofdesc are written empty.
			Element margtop = document.createElement("egGr:margtop");
			margtop.setTextContent("0.");
			rdfDescription.appendChild(margtop);
			
			Element margbot = document.createElement("egGr:margbot");
			margbot.setTextContent("0.");
			rdfDescription.appendChild(margbot);
			
			Element margleft = document.createElement("egGr:margleft");
			margleft.setTextContent("0.");
			rdfDescription.appendChild(margleft);
			
			Element margright = document.createElement("egGr:margright");
			margright.setTextContent("0.");
			rdfDescription.appendChild(margright);
			
			Element vshrink = document.createElement("egGr:vshrink");
			vshrink.setTextContent("1.");
			rdfDescription.appendChild(vshrink);
			
			Element hshrink = document.createElement("egGr:hshrink");
			hshrink.setTextContent("1.");
			rdfDescription.appendChild(hshrink);
			
			Element readerspread = document.createElement("egGr:readerspread");
			// The fixed flags are written as capitalised "False", while the layer flags below use
			// Boolean.toString and so come out as lowercase "true" or "false".
			readerspread.setTextContent("False");
			rdfDescription.appendChild(readerspread);
			
			Element colorprofloc = document.createElement("egGr:colorprofloc");
			colorprofloc.setTextContent("Untagged");
			rdfDescription.appendChild(colorprofloc);
			
			Element colorprofname = document.createElement("egGr:colorprofname");
			rdfDescription.appendChild(colorprofname);
			
			Element colorprofdesc = document.createElement("egGr:colorprofdesc");
			rdfDescription.appendChild(colorprofdesc);
			
			Element trapped = document.createElement("egGr:trapped");
			trapped.setTextContent("False");
			rdfDescription.appendChild(trapped);
			
			Element screenreg = document.createElement("egGr:screenreg");
			screenreg.setTextContent("False");
			rdfDescription.appendChild(screenreg);
			
			// Layers follow the same single-Seq layout as the inks.
			Element layers = document.createElement("egLayL:layers");
			Element layerSeq = document.createElement("rdf:Seq");
			// Each layer becomes one rdf:li with name, printable and locked; with no layers,
			// egLayL:layers is written empty.
			for (InDesignDocument.InDesignDocumentLayer layer : inddDoc.getLayers()) {
				Element rdfLi = document.createElement("rdf:li");
				rdfLi.setAttribute("rdf:parseType", "Resource");
				
				Element egLayName = document.createElement("egLay:name");
				egLayName.setTextContent(layer.getName());
				
				Element egPrintable = document.createElement("egLay:printable");
				egPrintable.setTextContent(Boolean.toString(layer.isPrinteable()));
				
				Element egLocked = document.createElement("egLay:locked");
				egLocked.setTextContent(Boolean.toString(layer.isLocked()));
				
				rdfLi.appendChild(egLayName);
				rdfLi.appendChild(egPrintable);
				rdfLi.appendChild(egLocked);
				layerSeq.appendChild(rdfLi);
				
				// As with inks, re-appending layerSeq only moves it, so it stays the single child.
				layers.appendChild(layerSeq);
			}
			
			rdfDescription.appendChild(layers);
			
			// The value is treated as epoch milliseconds; zero or negative omits the element.
			// It is written as ISO 8601 in the JVM's default time zone, with its offset.
			if (inddDoc.getCreated() > 0) {
				Date createdDate = new Date(inddDoc.getCreated());
				
				Element createdDateElem = document.createElement("xmp:CreateDate");
				// The XXX pattern writes the offset as "+02:00", or "Z" when the offset is zero;
				// for example, 1000 ms in a UTC default zone gives "1970-01-01T00:00:01Z".
				createdDateElem.setTextContent(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(createdDate));
				rdfDescription.appendChild(createdDateElem);
			}
			
			// A null creator omits the element, but an empty string is still written as an empty
			// CreatorTool.
			if (inddDoc.getCreator() !=null) {
				Element creatorTool = document.createElement("xmp:CreatorTool");
				creatorTool.setTextContent(inddDoc.getCreator());
				rdfDescription.appendChild(creatorTool);
			}
			
			// The author is wrapped as a one-entry rdf:Seq inside dc:creator; a null author omits
			// the whole block.
			if (inddDoc.getAuthor() !=null) {
				Element creator = document.createElement("dc:creator");
				
				Element rdfSeq = document.createElement("rdf:Seq");
				Element rdfLi = document.createElement("rdf:li");
				
				rdfLi.setTextContent(inddDoc.getAuthor());
				
				rdfSeq.appendChild(rdfLi);
				creator.appendChild(rdfSeq);
				rdfDescription.appendChild(creator);	
			}
			
			return document;
			
		} catch (Exception e) {
			// Builder configuration errors and runtime failures alike, such as a null document
			// failing at getPages, are wrapped here under UNKNOWN_EXCEPTION.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
		
	}
}
