/*
 * Renders a hotfix's description, symptoms, included hotfixes and affected files as one selectable
 * HTML text pane, which the dialog's info panel wraps in a scroll pane. The Scrollable methods
 * make the panel follow the viewport width so text wraps, while its height grows and scrolls
 * vertically.
 */
package com.dorviza.webcenter.hotfixui.ui;

import com.dorviza.webcenter.hotfixinstaller.list.Hotfix;
import com.dorviza.webcenter.hotfixinstaller.list.HotfixDisplayUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class HotfixDialogDescriptionBody extends JPanel implements Scrollable {

  private HotfixDialogTheme theme;

  public HotfixDialogDescriptionBody(Hotfix hotfix, HotfixDialogTheme theme) {
    this.theme = theme;

    setBackground(theme.backgroundColor);
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    // The width cap is the window width minus the 20 px left and right borders.
    setMaximumSize(new Dimension(theme.windowWidth - 40, 800));

    // HTML contents. Some fields contain newlines, so a plain JLabel doesn't render well.
    String html = "";

    // Description.
    // NOTE: may include arbitrary line breaks. Make this multi-paragraph.
    html += "<div style='margin-bottom:5px'><font size='5'>" + LabelUtil.escapeHTML("Description") + "</font></div>";
    // Each line of about becomes its own escaped paragraph; an empty about still yields one empty
    // paragraph, because split returns a single empty string.
    html += Arrays.stream(hotfix.about.split("\n")).map(p -> "<p style='margin-top:0px;margin-bottom:5px;'>" + LabelUtil.escapeHTML(p) + "</p>").collect(Collectors.joining(""));

    // Symptoms.
    // NOTE: may include arbitrary line breaks. Make this multi-paragraph.
    html += "<div style='margin-top:15px;margin-bottom:5px'><font size='5'>Symptoms</font></div>";
    html += Arrays.stream(hotfix.symptoms.split("\n")).map(p -> "<p style='margin-top:0px;margin-bottom:5px;'>" + LabelUtil.escapeHTML(p) + "</p>").collect(Collectors.joining(""));

    // Includes.
    // NOTE: translate ids in "Doxx - " notation, and generate a list starter!
    html += "<div style='margin-top:15px'><font size='5'>Includes</font></div>";
    // With no includes, a fixed sentence replaces the list.
    if (hotfix.includes.size() == 0) {
      html += "<p style=''>This hotfix has no known dependencies on other hotfixes or patches.</p>";
    } else {
      // Each entry shows the short id and the name looked up in includeNames for that id, escaped
      // together.
      html += "<ul>" + hotfix.includes.stream().map(hotfixId -> "<li style='margin-top:0px;margin-bottom:5px;'>" + LabelUtil.escapeHTML(HotfixDisplayUtils.toShortId(hotfixId) + " - " + hotfix.includeNames.get(hotfixId)) + "</p>").collect(Collectors.joining("")) + "</ul>";
    }

    // Affected files.
    html += "<div style='margin-top:15px;margin-bottom:5px;'><font size='5'>Affected files</font></div>";
    // One line per op's binary, followed by an empty paragraph with a bottom margin to leave space
    // under the last file.
    html += hotfix.ops.stream().map(op -> "<p style='margin-bottom:0px;margin-top:0px;'>" + LabelUtil.escapeHTML(op.binary) + "</p>").collect(Collectors.joining("")) + "<p style='margin-bottom:20px;'></p>";

    JTextPane content = LabelUtil.makeSelectableLabel(html);
    // Lets the pane's own font apply to the HTML text, which sets no font family of its own.
    content.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
    content.setFont(theme.font);

    content.setOpaque(false);
    content.setBackground(theme.backgroundColor);
    content.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

    add(content, BorderLayout.CENTER);
  }

  @Override
  public Dimension getPreferredScrollableViewportSize() {
    return getPreferredSize();
  }

  @Override
  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
    return 10;
  }

  @Override
  public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
    // Paging moves one visible extent minus 10 px, so a 400 px tall view scrolls 390 px and keeps
    // 10 px of overlap.
    return ((orientation == SwingConstants.VERTICAL) ? visibleRect.height : visibleRect.width) - 10;
  }

  @Override
  public boolean getScrollableTracksViewportWidth() {
    // Following the viewport width keeps the text wrapped, which matches the scroll pane never
    // showing a horizontal bar.
    return true;
  }

  @Override
  public boolean getScrollableTracksViewportHeight() {
    // Height is not tied to the viewport, so taller content scrolls vertically.
    return false;
  }
}
