/*
 * Turns a stored content file into either a PNG thumbnail or a plain-text file.
 * generatePerspective parses the input through ContentWrapper and refreshes a static cache of
 * element types from the ELEMENT_TYPES list if that cache is empty, has never been loaded or is
 * older than five minutes. It then dispatches to the thumbnail writer or the text writer. The
 * thumbnail path loads a template image chosen by content class and hands it to addElementTypeTo,
 * which paints a coloured label box holding the wrapped, upper-cased type name and writes the PNG.
 * The static initializer registers the Roboto Black font so that addElementTypeTo can find it by
 * family name.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.util.HTMLUtil;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.lists.ElementType;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class ContentPlugin extends TransformPlugin implements DocTypePlugin {

	private static Logger _logger = LogMgr.getLogger(ContentPlugin.class);
	
	/**
	 * Name of the list that holds element types; the code column uses the same string.
	 */
	public static final String ELEMENT_TYPES_LIST_NAME = "ELEMENT_TYPES";
	public static final String COLNAME_ELEMENT_TYPE = "ELEMENT_TYPES";
	public static final String COLNAME_ELEMENT_TYPES_READABLE = "HUMAN_READABLE_FORM";
	public static final String COLNAME_ELEMENT_TYPES_COLOR = "COLOR";

	/**
	 * Cache shared by all instances and keyed by element type code; generatePerspective replaces
	 * it as a whole and never updates it in place.
	 */
	private static Map<String, ElementType> elementTypesMap;
	private static final long ELEMENT_TYPE_UPDATE_INTERVAL = 300000; // 300000 =  5 minutes, each interval elementTypes will be reloaded
	/**
	 * Time of the last cache reload; it stays null until the first reload, and null forces one.
	 */
	private static Date elementTypeColorlastTimeChecked;
	
	static {
		// Registers the font with the local graphics environment so that new Font("Roboto Black",
		// ...) in addElementTypeTo resolves to it; a missing or unreadable file is only logged,
		// and drawing then falls back to a default font.
		try  {
		    	File fontFile = new File("./assets/pcm/Roboto-Black.ttf");
		    	Font font;
		    	try (InputStream fontIn = FileUtils.openInputStream(fontFile)) {
		    		font = Font.createFont(Font.TRUETYPE_FONT, fontIn);
		    	}
		    	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		    	ge.registerFont(font);
		    }
		    catch (Exception e)
		    {
		    	_logger.log(Level.SEVERE, "The 'Roboto-Black.ttf' could not be loaded.", e);
		    	e.printStackTrace();
		    }
		elementTypeColorlastTimeChecked = null;
	}
	
	/**
	 * Adds the perspectives supported by this plugin to the given list
	 * @param plist - the list the perspective names are added to
	 */
	@Override
	public void getPerspectiveList(Vector<PerspectiveName> plist) throws IllegalArgumentException, Exception
	{
		// Only THUMBNAIL is added, although generatePerspective also answers TEXT_IN_DOCUMENT when
		// it is asked for it.
		PerspectiveName p = new PerspectiveName(); p.setFullName(Perspective.THUMBNAIL); p.setShortName(Perspective.THUMBNAIL); plist.add(p);
	}

	@Override
	public String getPluginName() {
		return TEXTCONTENT_PLUGINNAME;
	}
	
	/**
	 * Checks whether or not the perspective to be generated this plugin needs the managed path. Must be connected with getPerspectiveList()
	 * @param perspectiveName - the desired perspective to be generated
	 * @return true - if the managedPath is needed as an input parameter for the perspective generation<br/> false - otherwise
	 */
	@Override
	public boolean isManagedPathNeeded(String perspectiveName) {
		// Both perspectives that are handled are built from the input content file alone.
		return false;
	}
		
	/**
	 * Generates the specified perspective for the content file passed as inputfile
	 * @param perspectiveName - the perspective that should be generated
	 * @param projectID - ID of the project that this docversion belongs to
	 * @param managedPath - the path to the managed folder
	 * @param inputFile - the content file
	 * @param perspectives - one or more perspectives that have already been generated could be set here if one perspective depends on an other one. May be null
	 * @param options - additional options needed for generating the perspective, might be null
	 * @return the providing TempFile. Might return null if the perspective could not be generated
	 */	
	@Override
	public TempFile generatePerspective(AppContext ctx, String perspectiveName, DocVersion docVersion, String projectID,
			TempFile inputFile, String managedPath, Map<String, RemoteFile> perspectives, Map<String, Object> options)
			throws IOException, FileNotFoundException, IllegalArgumentException, Exception {
		
		// Any other perspective name, or content that parses to null, yields null.
		if (Perspective.THUMBNAIL.equals(perspectiveName) || Perspective.TEXT_IN_DOCUMENT.equals(perspectiveName)) {
			try (InputStream in = inputFile.openInputStream()) {
				ContentWrapper wrapper = new ContentWrapper(in);
				Content content = wrapper.getContent();
				// The timestamp is reset even when the reload returns an empty map, so an empty
				// list is queried again on every call.
				if (elementTypesMap == null || elementTypesMap.size() == 0 || (elementTypeColorlastTimeChecked == null || (elementTypeColorlastTimeChecked != null && lastTimeChecked() > ELEMENT_TYPE_UPDATE_INTERVAL))) {
					elementTypesMap = ContentPlugin.getElementTypesMap(ctx);
					elementTypeColorlastTimeChecked = new Date();
				}
				if (content != null) {
					if(perspectiveName.equals(Perspective.THUMBNAIL)) {
						return getThumbNailPerspective(ctx, inputFile, content);
					}
					else {
						return writeTextContentToPerspective(inputFile, docVersion.getObjectID(), content);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Writes "<basename>.png". A code that is missing from the cache gets a fallback ElementType
	 * that shows the raw code on white.
	 */
	private TempFile getThumbNailPerspective(AppContext ctx, TempFile inputFile, Content content) throws IOException {
		TempFile output = inputFile.createTempFile(FilenameUtils.getBaseName(inputFile.getFileName()) + ".png");
		String elementTypeCode = content.getElementType();
		ElementType elementType = elementTypesMap.get(elementTypeCode);
		if (elementType == null) {
			elementType = new ElementType(elementTypeCode);				
			elementType.setReadableForm(elementTypeCode);
			elementType.setColor("white");
		}						
		BufferedImage img = null;
		
		if (content instanceof TextContent) {
			img = ImageIO.read(new File("./assets/pcm/thumb_text.png"));
		}
		else if (content instanceof TableContent) {
			img = ImageIO.read(new File("./assets/pcm/thumb_table.png"));
		}
		addElementTypeTo(img, elementType, output);
		return output;
	}

	/**
	 * Strips the HTML from each element's text, drops the entries that StringUtils.checkForValue
	 * rejects and joins the rest with carriage returns; elements yielding "Intro" and "Body" give
	 * "Intro\rBody".
	 */
	private TempFile writeTextContentToPerspective(TempFile inputFile, String docVersionId, Content content) throws IOException {
		TempFile output = inputFile.createTempFile(FilenameUtils.getBaseName(inputFile.getFileName()) + ".txt");
		List<TextContentElement> contentList = content.getElements();
		List<String> textDataArray = contentList.stream().map(p -> HTMLUtil.getPlainTextFromHTML2(p.getTextData().getTextDataString())).filter(StringUtils::checkForValue).collect(Collectors.toList());
		// If no text remains, the output file is returned without anything written to it. A write
		// failure is logged and rethrown.
		if (!textDataArray.isEmpty()) {
			String text = String.join("\r", textDataArray);
			try(OutputStream out = output.openOutputStream()){
				IOUtils.write(text, out, StandardCharsets.UTF_8);
			} catch (IOException e) {
				String message = "IOException while writing content to a perspective for docVersion " + docVersionId;
				_logger.log(Level.SEVERE, message, e);
				throw e;
			}
		}
		return output;
	}
	
	/**
	 * Milliseconds since the last cache reload, or 0 when there has been none; generatePerspective
	 * checks the null case separately, so 0 never holds back the first load.
	 */
	private long lastTimeChecked() {
		long diff = 0;
		Date now = new Date();
		if (elementTypeColorlastTimeChecked != null) {
			diff = now.getTime() - elementTypeColorlastTimeChecked.getTime();
		}
		return diff;
	}
	
	public static class TextImageWriterHelper {
	    /**
	     * Greedy word wrap that splits on single spaces, so repeated spaces give empty words. A
	     * word wider than maxWidth is cut one character at a time until it fits with ".."
	     * appended, and following words are joined on while the line stays strictly under
	     * maxWidth. Output stops at three lines and drops any remaining words. Example: if "PRESS"
	     * and "RELEASE" each fit but "PRESS RELEASE" measures 92 or more at maxWidth 92, the
	     * result is ["PRESS", "RELEASE"].
	     */
	    public static List<String> wrap(String text, FontMetrics fm, int maxWidth, int maxLines){
	       String[] parts = text.split(" ");
	       List<String> lines = new ArrayList<String>();
	       for(int i = 0, n=parts.length; i < n; ++i){
	    	   if(lines.size() >= 3) {
	    		   break;
	    	   }
	           String line = parts[i];
	           if(line.length() > 0 && fm.stringWidth(line) > maxWidth){
	               // shorten a word that is too wide and mark it with ".."
	               while(line.length() > 0 && fm.stringWidth(line + "..") > maxWidth){
	                   line =  line.substring(0, line.length() - 1);
	               }
	               line += "..";               
	           }
	           while(i+1 < n && fm.stringWidth(line + " " + parts[i+1]) < maxWidth ) {
	           	   line += " " + parts[i+1];
	               ++i;
	           } 
	          lines.add(line);
	       }
	       return lines;
	   }
	}
		
	/**
	 * Draws onto img in place, then writes it as PNG to thumbNailFile. Every exception is logged
	 * and swallowed, so callers cannot tell whether the file was written; a null elementType
	 * leaves the template unchanged but still writes it.
	 */
	public void addElementTypeTo(BufferedImage img, ElementType elementType, TempFile thumbNailFile) {
		String fontFamily = "Roboto Black";
		try {
			Graphics2D g2d = img.createGraphics();
			
			Font font = new Font(fontFamily, Font.PLAIN, 13);			
			g2d.setFont(font);
			FontMetrics fm = g2d.getFontMetrics();
			List<String> lines;			

			if (elementType != null) {
				String readable = elementType.getReadableForm();
				Color color = elementType.getRGBColor();
				if (color == null) {
					color = new Color(255,255,255);
				}
				// A 99x44 pixel box starting 42 px down the left edge, framed with a 1 px grey
				// line.
				int colorPosX = 0, colorPosY = 42, height = 44, width = 99;
				g2d.setPaint(color);
				g2d.fill(new Rectangle2D.Double(colorPosX, colorPosY, width, height));
				g2d.setStroke(new BasicStroke(1f));
				g2d.setColor(new Color(120, 120, 120));
				g2d.draw(new Rectangle2D.Double(colorPosX, colorPosY, width, height));
				// Perceived brightness on a 0..1 scale: white gives 1.0 and gets grey text, while
				// pure red (255,0,0) gives 0.299 and gets white text.
				double luminance = ((0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue()) / 255);

				Color fontColor;
				if (luminance > 0.8) {
					fontColor = new Color(120, 120, 120);
				} else {
					fontColor = new Color(255, 255, 255);
				}
				if (StringUtils.checkForValue(readable)) {
					// Tries 13 pt first. Only if that takes fewer than three lines is the text
					// wrapped again at 14 pt, and that second result is kept even if it now
					// reaches three lines.
					lines = TextImageWriterHelper.wrap(readable.toUpperCase(), fm, 92, 3);
					if(lines.size() < 3) {
						font = new Font(fontFamily, Font.PLAIN, 14);			
						g2d.setFont(font);
						fm = g2d.getFontMetrics();
						lines = TextImageWriterHelper.wrap(readable.toUpperCase(), fm, 92, 3);						
					}
					
					g2d.setColor(fontColor);
					g2d.setPaint(fontColor);					
					g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
					
					// The starting offsets centre one, two or three lines vertically in the box,
					// and each baseline is pushed down by the font ascent before drawing. An empty
					// result leaves y at 0 and draws nothing.
					int y = 0;
					if(lines.size() >= 3) {
						y = 41;
					}
					else if(lines.size() == 2) {
						y = 47;
					}
					else if(lines.size() == 1) {
						y = 54;
					}
					for(String f : lines) {
						// Centres each line horizontally on x=49, the middle of the 99 px box.
						int x = 49 - (fm.stringWidth(f) / 2);
						y += fm.getAscent();
						if(y > 235) {
							break;
						}
						g2d.drawString(f, x, y);
					}
				}
			}
			g2d.dispose();
			try(OutputStream out = thumbNailFile.openOutputStream()){
				ImageIO.write(img, "png", out);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			_logger.log(Level.SEVERE, e1.getMessage());
		} catch (Exception e1) {
			e1.printStackTrace();
			_logger.log(Level.SEVERE, e1.getMessage());
		}
	}
	
	/**
	 * Builds a fresh map from the ELEMENT_TYPES list and returns it empty when the list is absent.
	 * COLOR is requested only when the list has such a column, matched case-insensitively; without
	 * one, every color is set to null. Rows without a code are skipped, and a later row with the
	 * same code replaces the earlier one. On any exception the entries added so far are returned.
	 */
	public static Map<String, ElementType> getElementTypesMap(AppContext ctx) {
		Map<String, ElementType> elementTypesMap = new HashMap<>();
		try {
			WcListMgrDB wcListMgrDB = new WcListMgrDB();
			WcList wcList = wcListMgrDB.loadListByName(ctx, ELEMENT_TYPES_LIST_NAME);
			if (wcList == null) {
				return elementTypesMap;
			}
			boolean colorsAvailable = false;
			for (Properties prop : wcList.getColumns()) {
				String colName = (String) prop.get("listcol");
				if ("COLOR".equalsIgnoreCase(colName)) {
					colorsAvailable = true;
					break;
				}
			}
			Vector<String> columns = new Vector<>();
			columns.add(COLNAME_ELEMENT_TYPE);
			columns.add(COLNAME_ELEMENT_TYPES_READABLE);
			if (colorsAvailable) {
				columns.add(COLNAME_ELEMENT_TYPES_COLOR);
			}
			Pair<Integer, Vector<Properties>> listData = wcListMgrDB.selectDataRowIntoList(ctx, columns, new Vector<>(),
					null, wcList.getWcrDatabaseTable(), 10000);

			for (Properties row : listData.getRight()) {
			    	String elementTypeCode = row.getProperty(COLNAME_ELEMENT_TYPE);
				if (StringUtils.checkForValue(elementTypeCode)) {
					ElementType elementType = new ElementType(elementTypeCode);
			    		elementType.setReadableForm(row.getProperty(COLNAME_ELEMENT_TYPES_READABLE));
					elementType.setColor(row.getProperty(COLNAME_ELEMENT_TYPES_COLOR));
					elementTypesMap.put(elementTypeCode, elementType);
				}
			}
			return elementTypesMap;

		} catch (Exception e) {
			_logger.log(Level.SEVERE, e.getMessage(), e);
		}
		return elementTypesMap;
	}

}
