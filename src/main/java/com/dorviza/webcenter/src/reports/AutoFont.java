package com.dorviza.webcenter.src.reports;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Finds the TrueType and OpenType font files of a folder, names their families for the preview
 * CSS and registers them with the PDF renderer, so the table preview PDFs can use them.
 */
public final class AutoFont {

    private AutoFont() {
    }

    /** A font file and the family name it declares. */
    public static final class CSSFont {
        public final Path path;
        public final String family;

        public CSSFont(Path path, String family) {
            this.path = path;
            this.family = family;
        }
    }

    /** The fonts of the folder's .ttf and .otf files, in name order; unreadable font files are left out. */
    public static List<CSSFont> findFontsInDirectory(Path directory) throws IOException {
        List<CSSFont> fonts = new ArrayList<>();
        try (Stream<Path> files = Files.list(directory)) {
            for (Path file : files.sorted().collect(Collectors.toList())) {
                String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
                if (Files.isRegularFile(file) && (name.endsWith(".ttf") || name.endsWith(".otf"))) {
                    try {
                        fonts.add(new CSSFont(file, Font.createFont(Font.TRUETYPE_FONT, file.toFile()).getFamily(Locale.ROOT)));
                    } catch (FontFormatException e) {
                        // not a font the renderer can use
                    }
                }
            }
        }
        return fonts;
    }

    /** The distinct family names, each quoted and escaped for a CSS font-family list. */
    public static String toCSSEscapedFontFamily(List<CSSFont> fonts) {
        return fonts.stream().map(font -> font.family).distinct()
                .map(family -> "'" + family.replace("\\", "\\\\").replace("'", "\\'") + "'")
                .collect(Collectors.joining(", "));
    }

    public static void toBuilder(PdfRendererBuilder builder, List<CSSFont> fonts) {
        for (CSSFont font : fonts) {
            builder.useFont(font.path.toFile(), font.family);
        }
    }
}
