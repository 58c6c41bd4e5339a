package stubs.cadx;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the CAD engine that the native cadxwrapper library drives. This machine has no CAD
 * engine: cadxwrapper.c beside this folder forwards each native method of CadXJNIImpl that the
 * CadX server calls to the static method of the same name here. The stand-in opens any readable
 * file as a design and draws its views as a plain sheet: a frame, the design's file name, its
 * print side and the overlay classes that are switched on. It does not read CAD data: a standard
 * is any readable file too, running it with variables leaves it as it is, and saving it writes a
 * copy of it as the resulting design.
 */
public final class CadXEngine {

	private static final int DEFAULT_THUMBNAIL_SIZE = 128;
	private static final String[] BITMAP_FORMATS = { null, "jpeg", "png", "tiff" };

	private static int instances;
	private static File design;
	private static File standard;
	private static short printSide;
	private static final Map<Integer, Short> overlays = new HashMap<Integer, Short>();
	private static String error = "";

	private CadXEngine() {
	}

	public static long InitCadXInstance(String url, String user, String password) {
		return init(url, user, password);
	}

	public static long InitDefaultsInstance(String url, String user, String password) {
		return init(url, user, password);
	}

	public static long InitCadXStandardInstance(String url, String user, String password) {
		return init(url, user, password);
	}

	/** The engine logs in to the application as the given user: it needs the injected password. */
	private static synchronized long init(String url, String user, String password) {
		if (url == null || user == null || password == null || password.isEmpty()) {
			return fail("No application URL, user or password to log in with");
		}
		instances++;
		return 0;
	}

	public static void SetInteractiveMode(short mode) {
	}

	public static synchronized short OpenDesign(String fileName, short mode) {
		if (instances == 0) {
			return fail("CAD-X is not initialised");
		}
		File file = new File(fileName);
		if (!file.isFile() || !file.canRead()) {
			return fail("Unable to open design " + fileName);
		}
		design = file;
		printSide = 0;
		overlays.clear();
		return 0;
	}

	public static synchronized short CloseDesign() {
		if (design == null) {
			return fail("No design is open");
		}
		design = null;
		return 0;
	}

	/** Class 0 switches every class off and -1 every class on before the single classes. */
	public static synchronized short SetOverlayClass(int overlayClass, short value) {
		if (design == null) {
			return fail("No design is open");
		}
		if (overlayClass <= 0) {
			overlays.clear();
		}
		overlays.put(overlayClass, value);
		return 0;
	}

	public static synchronized void SetPrintSide(short side) {
		printSide = side;
	}

	/** Option 1 writes JPEG, 2 PNG and 3 TIFF. */
	public static short SaveAsBitmap(short option, String fileName, short width, short height) {
		if (option < 1 || option >= BITMAP_FORMATS.length) {
			return fail("Unknown bitmap option " + option);
		}
		return draw(BITMAP_FORMATS[option], fileName, width, height);
	}

	public static short SaveAsThumbnail(short option, String fileName, short width, short height) {
		return SaveAsBitmap(option, fileName, width, height);
	}

	public static short GenerateDefaultJPEGThumbnail(String fileName) {
		return draw("jpeg", fileName, DEFAULT_THUMBNAIL_SIZE, DEFAULT_THUMBNAIL_SIZE);
	}

	public static short GenerateDefaultDimensionedJPEGThumbnail(String fileName, int width, int height) {
		return draw("jpeg", fileName, width, height);
	}

	public static synchronized short CadXSTDOpenStandard(String fileName, short searchBy, short units, String boardId,
			String parameterSet) {
		if (instances == 0) {
			return fail("CAD-X is not initialised");
		}
		File file = new File(fileName);
		if (!file.isFile() || !file.canRead()) {
			return fail("Unable to open standard " + fileName);
		}
		standard = file;
		return 0;
	}

	public static synchronized short CadXSTDRunStandardWithVars(Hashtable<?, ?> vars) {
		return standard == null ? fail("No standard is open") : 0;
	}

	public static synchronized short CadXSTDSave(String fileName) {
		if (standard == null) {
			return fail("No standard is open");
		}
		try {
			Files.copy(standard.toPath(), Paths.get(fileName), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			return fail("Unable to save " + fileName + ": " + e.getMessage());
		}
		return 0;
	}

	public static String CadXSTDGetError() {
		return ReturnErrorString();
	}

	public static synchronized String ReturnErrorString() {
		return error;
	}

	private static synchronized short draw(String format, String fileName, int width, int height) {
		if (design == null) {
			return fail("No design is open");
		}
		if (width <= 0 || height <= 0) {
			return fail("Invalid size " + width + "x" + height);
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(Math.max(1, Math.min(width, height) / 50)));
		g.drawRect(width / 10, height / 10, width * 8 / 10, height * 8 / 10);
		int line = g.getFontMetrics().getHeight();
		g.drawString(design.getName(), width / 10 + 2, height / 10 + line);
		if (printSide != 0) {
			g.drawString("side " + printSide, width / 10 + 2, height / 10 + 2 * line);
		}
		StringBuilder on = new StringBuilder();
		for (Map.Entry<Integer, Short> overlay : overlays.entrySet()) {
			if (overlay.getValue() != 0) {
				on.append(overlay.getKey()).append(' ');
			}
		}
		g.drawString(on.toString(), width / 10 + 2, height / 10 + 3 * line);
		g.dispose();
		try {
			if (!ImageIO.write(image, format, new File(fileName))) {
				return fail("No writer for " + format);
			}
		} catch (IOException e) {
			return fail("Unable to write " + fileName + ": " + e.getMessage());
		}
		return 0;
	}

	private static short fail(String message) {
		error = message;
		return 1;
	}
}
