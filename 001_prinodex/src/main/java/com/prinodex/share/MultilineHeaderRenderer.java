/*
 * Builds a column header label once, from the name given to the constructor, as centered HTML with
 * one line per '\n' part. The renderer then hands back that same label for every header cell,
 * ignoring the value passed in and only taking the header's font.
 */
package com.prinodex.share;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Table column header showing each '\n' separated part of its name on a line of its own.
 */
public class MultilineHeaderRenderer extends JLabel implements TableCellRenderer {
	public MultilineHeaderRenderer(String colName) {
		StringBuilder html = new StringBuilder("<html><center>");
		for (String part : colName.split("\n"))
			html.append(part.replace("&", "&amp;").replace("<", "&lt;")).append("<br>");
		setText(html.append("</center></html>").toString());
		setHorizontalAlignment(CENTER);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		if (table != null && table.getTableHeader() != null)
			setFont(table.getTableHeader().getFont());
		return this;
	}
}
