package com.prinodex.jview;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TableElement
    extends BlockElement
{
    static Logger logger = Logger.getLogger( TableElement.class.getName() );
    @Override
    protected void prerender(RenderContext rc) {
        if( logger.isLoggable( Level.FINEST ) ) {
            logger.finest( "ENTERING 'prerender'" );
        }
    }

    @Override
    public void render(RenderContext rc, float x, float y) {
        if( logger.isLoggable( Level.FINEST ) ) {
            logger.finest( "ENTERING 'render'" );
        }

        String borderStyle = getStyle("border-style");
        if (borderStyle == null || !borderStyle.equals("collapse"))
            borderStyle = "collapse";

        BorderAndPadding borderAndPadding = getBorderAndPadding( rc );
        float borderAdjustment = (2* borderAndPadding.getBorderWidth());

        int columns = 0;
        // these pieces are each a table-row element, from which we are interested in
        // the children (cells)
        for (Element tr : getChildren()) {
            columns = Math.max(columns, tr.getChildren().size());
        }
        float[] widths = new float[columns];
        // find the start widths of each column

        for (Element tr : getChildren()) {
            int i = 0;
            for (Element td : tr.getChildren()) {
                widths[i] = Math.max(widths[i], td.getWidth(rc));
                i++;
            }
        }

        float desiredTableWidth = 0; // the total width we would like this table to take up
        for (float f : widths)
            desiredTableWidth += f;
        float allowedTableWidth = (rc.getXEnd() - x) - 2 * borderAdjustment; // i.e. allowable width
        float columnScale = allowedTableWidth / desiredTableWidth;

        float[] columnWidths = new float[columns];
        int i = 0;
        for (float f : widths) {
            columnWidths[i++] = f * columnScale;
        }

        float currentY = y - borderAdjustment; // down by the border adjustment from the top of the table element
        for (Element tr : getChildren()) {
            float currentX = x + borderAdjustment;
            float lineHeight = 0; // the max height of the row
            // this is where we essentially draw a table row
            i = 0;
            for (Element td : tr.getChildren()) {
                RenderContext childContext = new RenderContext(rc, Float.MIN_VALUE, Float.MIN_VALUE, currentX + columnWidths[i], y);
                // ask this td to draw
                td.draw(childContext, currentX, currentY);

                lineHeight = Math.max(lineHeight, td.getHeight( rc ));
                currentX += columnWidths[i];
                i++;
            }
            currentY -= lineHeight + borderAdjustment;
        }

        setWidth(rc.getWidthFromGivenStart( x ));
        setHeight( y - currentY );
    }
}
