package com.prinodex.share;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

/** A renderer for row headings.  The headings are shown by a
  * JList which may be used as scroll.setRowHeaderView(list).
  */
public class TableRow extends JLabel implements ListCellRenderer 
{
	public static TableRow setColumn(JTable t, String[] c) { return setColumn(t,null,c); }

	public TableRow(JTable table)
	{
		// Get references to the table's header component
		JTableHeader header = table.getTableHeader();

		// Look like the table's header cells
		setOpaque(true);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setHorizontalAlignment(RIGHT);
		setForeground(header.getForeground());
		setBackground(header.getBackground());
		setFont(header.getFont());
	}

	public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		
		setText((value == null) ? "" : " "+value.toString() + " ");
	
		return this;
	}

	/** Build row headings numbered 1 through nRows for the table.
	  *
	  * @param table the table whose rows get headings
	  * @param scroll if not null, the list will be attached as the row header of this scroll pane
	  * @param nRows the number of row headings
	  */
	public static TableRow setColumn( JTable table, JScrollPane scroll, int nRows)
	{
		String[] cols=new String[nRows];
		for (int i=0; i<cols.length; ++i) cols[i]=Integer.toString(i+1);
		return setColumn(table,scroll,cols);
	}

	/** Build row headings for the table.
	  *
	  * @param table the table whose rows get headings
	  * @param scroll if not null, the list will be attached as the row header of this scroll pane
	  * @param cols the row headings
	  */
	public static TableRow setColumn( JTable table, JScrollPane scroll, String[] cols)
	{
		JList rowHead = new JList(cols);
		TableRow Result=new TableRow(table);
		rowHead.setCellRenderer(Result); // Set the renderer

		rowHead.setFixedCellHeight(table.getRowHeight()+table.getRowMargin()-1);

		// Give the list the header's background color
		rowHead.setBackground(table.getTableHeader().getBackground());

		if (scroll != null) {
			// Install the list as the row header
			scroll.setRowHeaderView(rowHead);

			scroll.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
		}
		return Result;
	}
}
