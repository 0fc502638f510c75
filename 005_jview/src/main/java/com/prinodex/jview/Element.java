package com.prinodex.jview;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;
import com.steadystate.css.parser.CSSOMParser;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.w3c.css.sac.InputSource;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * The Element object is an element in a DOM tree. This may be a block level or an in-line level element.
 * 
 */
public abstract class Element {
    static Logger logger = Logger.getLogger(Element.class.getName());
    HTML.Tag tag;
    List<Element> children = new ArrayList<>();
    Element parent = null;
    /**
     * A null value means "not measured yet"; draw throws if rendering leaves either one null.
     */
    private Float height = null;
    private Float width = null;
    /**
     * Marker placed in the drawing queue to force the layout to advance to a new line.
     */
    static Element LineAdvanceMarker = new InvisibleElement();

    /*
     * The following fields are needed to allow correct positioning of childen inside this Element.
     */
    /**
     * Holds current x,y coordinates available for render.
     */
    transient float currentX, currentY;
    /**
     * Holds the line's height and width.
     */
    transient float lineHeight = 0f, lineWidth = 0f;
    /**
     * Holds the initial coordinates.
     */
    protected float startX = -1f, startY = -1f;
    /**
     * Variables allow for setting the position where the bounding box has ended.
     */
    protected float endX = -1f, endY = -1f;
    AttributeSet attributes = SimpleAttributeSet.EMPTY;
    SimpleAttributeSet styleAttributes = new SimpleAttributeSet();

    public Element() {
    }

    /**
     * Given an element, a copy is made.
     *
     * Note! the children are not copied.
     *
     * @param origin original element to copy
     */
    public Element(Element origin) {
        parent = origin.parent;
        attributes = origin.attributes;
        styleAttributes = origin.styleAttributes;
    }

    /**
     * This measures lazily with a full non-drawing pass on a copy of the context, then returns the
     * cached value. Each render resets it, so it reflects the most recent pass.
     */
    public float getHeight(RenderContext rc) {
        if (height == null) {
            draw(new RenderContext(rc).setDrawing(false));
        }
        return height;
    }

    public float getWidth(RenderContext rc) {
        if (width == null) {
            draw(new RenderContext(rc).setDrawing(false));
        }
        return width;
    }

    /**
     * The order is fixed: prerender, then content from the context's start, then a check that both
     * sizes were set, then postrender. postrender can therefore rely on width and height being
     * present.
     */
    public final void draw(RenderContext rc) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'draw'");
        }
        prerender(rc);
        drawInternal(rc, rc.getXStart(), rc.getYStart());
        if (width == null) {
            throw new IllegalStateException("rendering did not set width");
        }
        if (height == null) {
            throw new IllegalStateException("rendering did not set height");
        }
        postrender(rc);
    }

    protected void postrender(RenderContext rc) {
    }

    protected void prerender(RenderContext rc) {
    }

    public void draw(RenderContext rc, float x, float y) {

        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'draw'");
        }
        draw(new RenderContext(rc, x, y));
    }

    /**
     * <p>The x and y values passed into this function are the outer position of the current object; when a
     * border or padding is present, they are offset before the content is rendered.</p>
     *
     * <p>The method takes two steps:</p>
     * <ol>
     *   <li>Reducing the render coordinates in the render context</li>
     *   <li>Call the local render function.</li>
     * </ol>
     *
     * <p>The existing drawing coordinates in the RenderContext are adjusted as follows to accommodate the padding and border:</p>
     *
     * <ul>
     *   <li>xEnd is reduced.</li>
     *   <li>yEnd is increased.</li>
     *   <li>xStart is increased.</li>
     *   <li>yStart is reduced.</li>
     * </ul>
     *
     * @param rc context for rendering
     * @param x x-axis coordinate for start of rendering
     * @param y y-axis coordinate for start of rendering
     */
    public void drawInternal(RenderContext rc, float x, float y) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'drawInternal'");
        }
        BorderAndPadding borderAndPadding = this.getBorderAndPadding(rc);
        if (!borderAndPadding.hasPadding() && !borderAndPadding.hasBorder()) {
            render(rc, x, y);
        } else {
            // The adjustments are made on a copy so the caller's bounds stay intact; the border
            // below is drawn on the original rc.
            RenderContext internalContext = new RenderContext(rc);
            float xR = x, yR = y;

            internalContext.setXEnd(internalContext.getXEnd() - borderAndPadding.getRightHandDifference());
            internalContext.setYEnd(internalContext.getYEnd() + borderAndPadding.getTopDifference());
            internalContext.setXStart(internalContext.getXStart() + borderAndPadding.getLeftHandDifference());
            internalContext.setYStart(internalContext.getYStart() - borderAndPadding.getBottomDifference());

            // The content origin moves right by the left inset and down by the top inset, because
            // y decreases down the page (advanceLine subtracts lineHeight). For example, x=100,
            // y=700 with insets of 5 renders the content at 105, 695.
            xR = x + borderAndPadding.getLeftHandDifference();
            yR = y - borderAndPadding.getTopDifference();

            render(internalContext, xR, yR);
            if (width == null) {
                throw new IllegalStateException("rendering " + getClass().getName() + " did not set width");
            }
            if (height == null) {
                throw new IllegalStateException("rendering " + getClass().getName() + "  did not set height");
            }
            // render reports only the content size, so the insets are added here to give the outer
            // box. For example, content 50 wide with left 3 and right 3 gives a width of 56. This
            // must follow the null checks, because += on a null Float throws.
            height += borderAndPadding.getTopDifference() + borderAndPadding.getBottomDifference();
            width += borderAndPadding.getRightHandDifference() + borderAndPadding.getLeftHandDifference();
            // The border is drawn only after the insets are added, so getHeight(rc) returns the
            // outer height from the finished pass instead of starting a new measuring pass. The
            // right edge is the context's xEnd, not x plus width. The bottom edge is whichever is
            // lower of the context's yEnd and the bottom of the box.
            if (borderAndPadding.hasBorder()) {
                float endX = rc.getXEnd();
                float endY = Math.min(rc.getYEnd(), y - getHeight(rc));
                rc.drawSetLineWidth(borderAndPadding.getBorderWidth());
                rc.drawMoveTo(x, y);
                rc.drawLineTo(endX, y);
                rc.drawLineTo(endX, endY);
                rc.drawLineTo(x, endY);
                rc.drawLineTo(x, y);
                rc.drawStroke();
            }
        }
    }

    public void render(RenderContext rc, float x, float y) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'render'");
        }
        currentX = x;
        startX = x;
        currentY = y;
        startY = y;
        width = 0f;
        height = 0f;
        lineWidth = 0f;
        lineHeight = 0f;
        // The queue is a copy of the children, so split and the line marker can push entries
        // without changing the children list.
        Deque<Element> drawingQueue = getDrawingQueue();
        while (!drawingQueue.isEmpty()) {
            Element c = drawingQueue.poll();
            // The marker is matched by identity, never by equality; it only closes the line and is
            // not drawn.
            if (c == LineAdvanceMarker) {
                advanceLine(x, y);
                continue;
            }
            // A block child always sits on its own line. The current line is closed first if it
            // holds anything, and closed again after the block.
            if (c.isBlock()) {
                if (!isAtLineBegin()) {
                    advanceLine(x, y);
                }
                handleFlow(rc, c, drawingQueue);
                advanceLine(x, y);
            } else {
                handleFlow(rc, c, drawingQueue);
            }
        }
        // The loop closes lines only on an advance, so the last open line is folded in here.
        width = Math.max(width, lineWidth);
        height += lineHeight;
    }

    /**
     * This function is responsible for drawing any CSS or HTML borders that are applicable to this element.
     *
     * @param rc context for rendering
     * @param x x-axis coordinate for start of rendering
     * @param y y-axis coordinate for start of rendering
     */
    protected void renderBorder(RenderContext rc, float x, float y) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'renderBorder'");
        }
        float endX = rc.getXEnd();
        float endY = Math.min(rc.getYEnd(), y - getHeight(rc));
        BorderAndPadding borderAndPadding = this.getBorderAndPadding(rc);
        rc.drawSetLineWidth(borderAndPadding.getBorderWidth());
        rc.drawMoveTo(x, y);
        rc.drawLineTo(endX, y);
        rc.drawLineTo(endX, endY);
        rc.drawLineTo(x, endY);
        rc.drawLineTo(x, y);
        rc.drawStroke();
    }

    private Deque<Element> getDrawingQueue() {
        Deque<Element> queue = new LinkedList<>();
        queue.addAll(getChildren());
        return queue;
    }

    /**
     * The child is measured in an unbounded context, so its natural width is compared with the
     * room left on the line. If it is too wide, a splittable child is cut to fit and the line is
     * forced to end after the piece. A child that cannot be split starts a new line, but only if
     * it would fit on an empty line; otherwise it is drawn overflowing at the current position.
     */
    private void handleFlow(RenderContext rc, Element c, Deque<Element> drawingQueue) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'handleFlow'");
        }
        // child context starts at the current position and is unbounded
        RenderContext childContext = new RenderContext(rc, currentX, currentY, Float.MAX_VALUE, Float.MAX_VALUE);

        float childWidth = c.getWidth(childContext);
        float availableWidth = rc.getWidthFromGivenStart(currentX);
        if (childWidth > availableWidth) {
            if (c.isSplittable()) {
                // split may return null. The whole child is then drawn as it is, and no line
                // advance is queued.
                Element newC = c.split(rc, availableWidth, drawingQueue);
                if (newC!=null) {
                    c = newC;
                    // push puts the marker at the front of the queue, so the line ends right after
                    // the split piece is drawn.
                    drawingQueue.push(LineAdvanceMarker);
                }
            } else if (childWidth <= rc.getWidthFromGivenStart(startX)) {
                advanceLine(startX, startY);
            }
        }
        // The coordinates are passed explicitly because advanceLine may have moved currentX and
        // currentY after childContext was built.
        c.draw(childContext, currentX, currentY);
        // After the draw above, width and height are set, so these calls return the cached values
        // and do not measure again.
        lineHeight = Math.max(lineHeight, c.getHeight(rc));
        lineWidth += c.getWidth(rc);
        currentX += c.getWidth(rc);
    }

    /**
     * Split this element so that a piece fits in the given width.  Splitting might not produce
     * a split element, in which case null is returned.
     *
     * @param rc context
     * @param availableWidth width available for the split piece
     * @param drawingQueue queue of elements still to be drawn
     * @return the split piece to draw, or null
     * @throws UnsupportedOperationException if class does not support split
     * @see #isSplittable()
     */
    protected Element split(RenderContext rc, float availableWidth, Deque<Element> drawingQueue) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'split'");
        }
        throw new UnsupportedOperationException("Class " + getClass().getName() + " is not splittable");
    }

    /**
     * Is this class able to be split using the {@link #split(RenderContext, float, Deque)} method.
     */
    protected boolean isSplittable() {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'isSplittable'");
        }
        return false;
    }

    private void advanceLine(float x, float y) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'advanceLine'");
        }
        width = Math.max(width, lineWidth);
        height += lineHeight;
        currentY -= lineHeight;
        currentX = x;
        lineHeight = 0f;
        lineWidth = 0f;
    }

    private boolean isAtLineBegin() {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'isAtLineBegin'");
        }
        return lineWidth == 0f;
    }

    /**
     * returns true if the HTML.Tag is a block element
     */
    public boolean isBlock() {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'isBlock'");
        }
        return getTag().isBlock();
    }

    /**
     * Adds the given element as a child of this element
     */
    public void add(Element c) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'add'");
        }
        children.add(c);
        c.setParent(this);
    }

    /**
     * Adds all the given children to this Element
     */
    public void addAll(List<? extends Element> list) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'addAll'");
        }
        for (Element e : list) {
            add(e);
        }
    }

    /**
     * Based on the list of supported tags from HTML.Tag we determine which one is supported and then get the class for 
     * it here.
     */
    private static Map<HTML.Tag, Class<? extends Element>> supportedTags = new HashMap<>();

    static {
        supportedTags.put(HTML.Tag.P, Paragraph.class);
        supportedTags.put(HTML.Tag.BODY, Page.class);
        supportedTags.put(HTML.Tag.HEAD, InvisibleElement.class);
        supportedTags.put(HTML.Tag.HR, HRElement.class);
        supportedTags.put(HTML.Tag.TABLE, TableElement.class);
        supportedTags.put(HTML.Tag.EM, EmElement.class);
        supportedTags.put(HTML.Tag.I, EmElement.class);
        supportedTags.put(HTML.Tag.STRONG, StrongElement.class);
        supportedTags.put(HTML.Tag.B, StrongElement.class);
        supportedTags.put(HTML.Tag.STYLE, InvisibleElement.class);
        supportedTags.put(HTML.Tag.FONT, FontElement.class);
        supportedTags.put(HTML.Tag.BR, BrElement.class);
    }

    /**
     * This map is static and cleared at the start of each parseHTML, so a tree sees only the rules
     * of its own file. Bindings are read at start-tag time, so a rule must be parsed before the
     * elements it styles.
     */
    private static Map<String, SimpleAttributeSet> styleAttributeMap = new HashMap<>();

    /**
     * This is the primary method responsible for generating the HTML DOM tree that is used for rendering.
     *
     * This method parses the specified HTML into a DOM Tree.
     *
     * @param file the file for parsing
     * @return a DOM model view of the html
     * @throws IOException - If any I/O problems occur
     * @throws FileNotFoundException - thrown when an attempt to open the file denoted by a specified pathname has failed.
     */
    public static HTMLFileElement parseHTML(File file) throws IOException, FileNotFoundException {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'parseHTML'");
        }
        styleAttributeMap.clear();

        // Stack of open elements; the top is the element currently being filled
        Deque<Element> elements = new LinkedList<>();
        // Setup the root of the tree.
        elements.push(new HTMLFileElement());

        HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback() {
            @Override
            public void handleStartTag(HTML.Tag htmlTag, MutableAttributeSet attrs, int pos) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest("ENTERING 'handleStartTag'");
                }
                //find the Java class for the specified tag
                Element element;
                if (supportedTags.containsKey(htmlTag)) {
                    element = createElement(htmlTag, supportedTags.get(htmlTag));
                } else {
                    element = createElement(htmlTag, InlineElement.class);
                }

                // at this point the STYLE element has already been read so we can scan for any class attributes and apply
                // any styling to it.
                if (attrs.getAttribute(HTML.Attribute.CLASS) != null) {
                    String classValue = (String) attrs.getAttribute(HTML.Attribute.CLASS);
                    // Keys are matched against selector text as the CSS parser reports it, for
                    // example "*.note" or "p.note". A class attribute holding several names is
                    // looked up as one string.
                    AttributeSet styleAttributesForClassSelector = getBinding("*." + classValue);
                    // if there's any match, apply those elements to the node
                    if (styleAttributesForClassSelector.getAttributeCount() != 0) {
                        element.addStyleAttributes(styleAttributesForClassSelector);
                    }
                    // Check if there is anything specifically for the class within an element
                    styleAttributesForClassSelector = getBinding(htmlTag + "." + classValue);
                    if (styleAttributesForClassSelector.getAttributeCount() != 0) {
                        element.addStyleAttributes(styleAttributesForClassSelector);
                    }
                }
                element.setAttributes(attrs);
                // The element is attached to the current top before being pushed, so it becomes
                // the parent of all content up to its end tag.
                elements.peek().add(element);
                elements.push(element);
            }

            @Override
            public void handleSimpleTag(HTML.Tag htmlTag, MutableAttributeSet attrs, int pos) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest("ENTERING 'handleSimpleTag'");
                }
                // Simple tags are never pushed and so get no children. Only tag-name rules apply
                // to them, because class selectors are not looked up here.
                Element element;
                if (supportedTags.containsKey(htmlTag)) {
                    element = createElement(htmlTag, supportedTags.get(htmlTag));
                } else if (htmlTag.isBlock()) {
                    element = createElement(htmlTag, BlockElement.class);
                } else {
                    element = createElement(htmlTag, InlineElement.class);
                }
                elements.peek().add(element);
                element.setAttributes(attrs);
            }

            // this method encapsulates practically the entire process used to create a new Element
            private Element createElement(HTML.Tag htmlTag, Class<? extends Element> tagClass) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest("ENTERING 'createElement'");
                }
                try {
                    // Every mapped class needs an accessible no-argument constructor. The checked
                    // reflective failures are rethrown unchecked.
                    Element e = tagClass.newInstance();
                    e.setTag(htmlTag);
                    // apply the style rules bound to the tag name
                    e.setStyleAttributes(getBinding(htmlTag.toString()));
                    return e;
                } catch (InstantiationException e) {
                    throw new RuntimeException(
                            "Internal error:  cannot instantiate " + tagClass.getName(), e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(
                            "Internal error: " + tagClass.getName() + " incorrect", e);
                }
            }

            @Override
            public void handleEndTag(HTML.Tag htmlTag, int pos) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest("ENTERING 'handleEndTag'");
                }
                elements.pop();
            }

            @Override
            public void handleText(char[] data, int pos) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest("ENTERING 'handleText'");
                }
                // Comments are handled exactly like text, so CSS inside a comment in a STYLE
                // element is parsed too.
                cssHandler(elements, data);
            }

            private void cssHandler(Deque<Element> elements, char[] data) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest("ENTERING 'cssHandler'");
                }
                String text = new String(data);
                // The text is kept as a child even inside STYLE; the STYLE element is mapped to
                // InvisibleElement.
                elements.peek().add(new TextElement(text));

                // If the enclosing element is a style element, parse its content as CSS
                if (elements.peek().tag.equals(HTML.Tag.STYLE)) {
                    String inlineCSS = new String(data);
                    parseInlineCSS(inlineCSS);
                }
            }

            @Override
            public void handleComment(char[] data, int pos) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest("ENTERING 'handleComment'");
                }
                cssHandler(elements, data);
            }

            /**
             * reads the inline CSS text and stores each rule's properties under its selector
             *
             * @param testText String containing css style
             */
            private void parseInlineCSS(String testText) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest("ENTERING 'parseInlineCSS'");
                }
                InputSource source;
                source = new InputSource(new StringReader(testText));

                CSSOMParser parser = new CSSOMParser();
                try {
                    CSSStyleSheet stylesheet = parser.parseStyleSheet(source,
                            null, null);
                    CSSRuleList ruleList = stylesheet.getCssRules();
                    for (int i = 0; i < ruleList.getLength(); i++) {
                        CSSRule rule = ruleList.item(i);
                        // get only the StyleCSSRules
                        if (rule instanceof CSSStyleRule) {
                            // cast in a StyleCSSRule object
                            CSSStyleRule styleRule =
                                    (CSSStyleRule) rule;
                            // get the associated css style
                            CSSStyleDeclaration styleDeclaration =
                                    styleRule.getStyle();
                            for (int j = 0; j < styleDeclaration.getLength(); j++) {
                                // css param name
                                String property = styleDeclaration.item(j);

                                // bind the css param value to the selector
                                ensure(styleRule.getSelectorText()).addAttribute(property,
                                        styleDeclaration.getPropertyCSSValue(property).getCssText());
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        ParserDelegator parserDelegator = new ParserDelegator();
        // The parse runs synchronously, so every callback has finished before the root is taken
        // from the stack. FileReader decodes with the platform default charset.
        parserDelegator.parse(new FileReader(file), callback, false);
        HTMLFileElement element = (HTMLFileElement) elements.poll();
        return element;
    }

    /**
     * method to avoid null on process style elements
     *
     * @param key key to search
     * @return the associated value if exist else create a new set in map
     */
    private static SimpleAttributeSet ensure(String key) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'ensure'");
        }
        SimpleAttributeSet attrs = styleAttributeMap.get(key);
        if (null != attrs) {
            return attrs;
        }
        attrs = new SimpleAttributeSet();
        styleAttributeMap.put(key, attrs);
        return attrs;
    }

    /**
     * method to avoid null on process style elements
     * 
     * @param key key to search
     * @return the associated value if exist else return the EMPTY element
     */
    private static AttributeSet getBinding(String key) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'getBinding'");
        }
        if (key.isEmpty()) {
            return SimpleAttributeSet.EMPTY;
        }
        AttributeSet attrs = styleAttributeMap.get(key);
        if (null != attrs) {
            return attrs;
        }
        return SimpleAttributeSet.EMPTY;
    }

    protected void setAttributes(MutableAttributeSet a) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'setAttributes'");
        }
        attributes = a.copyAttributes();
    }

    public Object getAttribute(HTML.Attribute name) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'getAttribute'");
        }
        return attributes.getAttribute(name);
    }

    public void setAttribute(HTML.Attribute attr, Object value) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'setAttribute'");
        }
        // A new set is built instead of adding in place, because the default attributes value is
        // the unmodifiable EMPTY set.
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet(attributes);
        simpleAttributeSet.addAttribute(attr, value);
        attributes = simpleAttributeSet;
    }

    /**
     * Sets the style attributes for an element.
     *
     * @param attributeSet - Object of the SimpleAttributeSet containing the style.
     */
    protected void setStyleAttributes(AttributeSet attributeSet) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'setStyleAttributes'");
        }
        // The copy keeps later addStyleAttributes calls from changing the binding stored in the
        // shared style map.
        styleAttributes = new SimpleAttributeSet(attributeSet.copyAttributes());
    }

    protected void addStyleAttributes(AttributeSet attributeSet) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'addStyleAttributes'");
        }
        // Entries with the same name replace existing ones, so the last set added wins.
        styleAttributes.addAttributes(attributeSet);
    }

    AttributeSet getAttributes() {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'getAttributes'");
        }
        return attributes;
    }

    /**
     * Returns the Tag associated with this.
     */
    public HTML.Tag getTag() {
        return tag;
    }

    public void setTag(HTML.Tag tag) {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("ENTERING 'setTag'");
        }
        this.tag = tag;
    }

    public Element getParent() {
        return parent;
    }

    public void setParent(Element parent) {
        this.parent = parent;
    }

    public List<Element> getChildren() {
        return children;
    }

    protected void setHeight(Float height) {
        this.height = height;
    }

    protected void setWidth(Float width) {
        this.width = width;
    }

    /**
     * Retrieve the border and padding style values and return a BorderAndPadding object containing the details.
     * @param rc {@link RenderContext}
     * @return created BorderAndPadding object.
     */
    public BorderAndPadding getBorderAndPadding(RenderContext rc) {
        BorderAndPadding borderAndPadding = new BorderAndPadding();
        // Check if the border shorthand property is used, if not, check for border-style
        String border = getStyle("border");
        if (border != null) {
            // split the values for style, width, color, ignore color
            String[] attributes = Pattern.compile("[\t ]").split(border);
            String borderWidthAsStr = "1px";
            for (String attribute : attributes) {
                if (rc.isALength(attribute)) {
                    borderWidthAsStr = attribute;
                } else if ("none".equals(attribute)) {
                    borderAndPadding.setBorderStyle(BorderAndPadding.Style.NONE);
                } else if ("solid".equals(attribute)) {
                    borderAndPadding.setBorderStyle(BorderAndPadding.Style.SOLID);
                }
            }
            borderAndPadding.setBorderWidth(parseLength(borderWidthAsStr, rc));
        } else {
            // no border shorthand, get border-style
            String borderStyle = getStyle("border-style");
            if (borderStyle != null) {
                // Without the shorthand, only none and solid are accepted; any other border-style
                // throws.
                if ("none".equals(borderStyle)) {
                    borderAndPadding.setBorderStyle(BorderAndPadding.Style.NONE);
                } else if ("solid".equals(borderStyle)) {
                    borderAndPadding.setBorderStyle(BorderAndPadding.Style.SOLID);
                } else {
                    throw new IllegalArgumentException("Border Style " + borderStyle + " is not a supported type");
                }
            }
        }
            // first check for a padding shorthand, when present the specific directions are not looked up
            String padding = getStyle("padding");
            if (padding != null) {
                String[] attributes = Pattern.compile("[\t ]").split(padding);
                String paddingWidthAsStr = "1px";
                for (String attribute : attributes) {
                    if (rc.isALength(attribute)) {
                        paddingWidthAsStr = attribute;
                    }
                }
                borderAndPadding.setPadding(parseLength(paddingWidthAsStr, rc));
            } else {
                // lookup the padding in the specific directions
                String paddingLeftWidthAsStr = getStyle("padding-left");
                if (paddingLeftWidthAsStr != null && rc.isALength(paddingLeftWidthAsStr)) {
                    borderAndPadding.setPaddingLeft(rc.parseLength(paddingLeftWidthAsStr));
                }
                String paddingRightWidthAsStr = getStyle("padding-right");
                if (paddingRightWidthAsStr != null && rc.isALength(paddingRightWidthAsStr)) {
                    borderAndPadding.setPaddingRight(rc.parseLength(paddingRightWidthAsStr));
                }
                String paddingTopWidthAsStr = getStyle("padding-top");
                if (paddingTopWidthAsStr != null && rc.isALength(paddingTopWidthAsStr)) {
                    borderAndPadding.setPaddingTop(rc.parseLength(paddingTopWidthAsStr));
                }
                String paddingBottomWidthAsStr = getStyle("padding-bottom");
                if (paddingBottomWidthAsStr != null && rc.isALength(paddingBottomWidthAsStr)) {
                    borderAndPadding.setPaddingBottom(rc.parseLength(paddingBottomWidthAsStr));
                }
            }
        String paddingAsStr = getStyle("padding");
        // if there's a shorthand padding, deal with that
        if (paddingAsStr != null) {
            String[] attributes = Pattern.compile("[\t ]").split(paddingAsStr);
            String paddingWidthAsStr = "2px";
            for (String attribute : attributes) {
                if (rc.isALength(attribute)) {
                    paddingWidthAsStr = attribute;
                }
            }
            borderAndPadding.setPadding(parseLength(paddingWidthAsStr, rc));
        }
        return borderAndPadding;
    }

    /**
     * A central method for converting lengths in the stylesheet to pixel lengths.
     *
     * @param length the length as given in the stylesheet
     * @param rc context used for the conversion
     */
    public float parseLength(String length, RenderContext rc) {
        return rc.parseLength(length);
    }

    /**
     * returns the style attribute of an element and looks along all the ancestral nodes if style IS NOT specified
     * for the current object, allowing you to search all the ancestral nodes for guidance on how to style a
     * specific object.
     *
     * @param name the name of the style property
     * @return the value of the style property
     */
    public String getStyle(String name) {
        // properties which can be searched upwards through the tree
        String property;
        property = (String) styleAttributes.getAttribute(name);
        if (property == null) {
            property = getParentStyle(getParent(), name);
        }

        return property;
    }

    /**
     * This function is a recursive function responsible for checking if any ancestors contain the style
     * requested.  It is intended to make style searching up the DOM tree easier.
     *
     * @param elt the element from which we are searching, it is intended that this is a parent
     * @param name the style value which we are looking for
     * @return the style value if found.
     */
    private String getParentStyle(Element elt, String name) {
        String property = null;
        if (elt != null) {
            // check if the style is set on this node
            property = (String) elt.styleAttributes.getAttribute(name);
            if (property == null) {
                property = getParentStyle(elt.getParent(), name);
            }
        }
        return property;
    }

    /***************************** rendering helper methods ************************/

    /**
     * Prepare the colour which will be used to paint the content of this element
     *
     * @return Colour object instance for the relevant element text.
     */
    protected Color getColor() {
        return Color.black;
    }

    /**
     * Prepare the iText BaseFont object for the current element.
     *
     * @return BaseFont object instance for the relevant element text.
     * @throws com.lowagie.text.DocumentException  - unexpected error
     * @throws java.io.IOException - If any I/O problems occur
     */
    protected BaseFont getFont() throws DocumentException, IOException {
        String fontFamily = "Helvetica";
        String fontFamilyValue = getStyle("font-family");
        String fontStyle = "normal";
        String fontStyleValue = getStyle("font-style");

        // Quotes are stripped, so "\"Courier\"" becomes Courier. The family is matched ignoring
        // case, but the style must match exactly.
        if (fontFamilyValue != null) {
            fontFamily = fontFamilyValue.replace("\"", "");
        }

        if (fontStyleValue != null) {
            fontStyle = fontStyleValue.replace("\"", "");
        }

        // only a few font families are supported, others fall back to Helvetica
        BaseFont bfont = findFont(fontFamily, fontStyle);
        return bfont;
    }

    /**
     * This uses the built-in fonts with Cp1252 encoding, not embedded. Italic for Helvetica or
     * Courier and oblique for Times-Roman throw. Any other style for a known family leaves the
     * result null. An unknown family always gets Helvetica, whatever the style.
     */
    private BaseFont findFont(String fontFamily, String fontStyle) throws DocumentException, IOException {
        BaseFont bfont = null;
        if (fontFamily.equalsIgnoreCase("Helvetica")) {
            if (fontStyle.equals("normal")) {
                bfont = BaseFont.createFont("Helvetica", "Cp1252", false);
            } else if (fontStyle.equals("oblique")) {
                bfont = BaseFont.createFont(
                        "Helvetica-Oblique",
                        "Cp1252", false);
            } else if (fontStyle.equals("italic")) {
                throw new IllegalArgumentException("The layout engine does not currently support italic is a " +
                        "font style for Helvetica");
            }
        } else if (fontFamily.equalsIgnoreCase("Courier")) {
            if (fontStyle.equals("normal")) {
                bfont = BaseFont.createFont("Courier", "Cp1252", false);
            } else if (fontStyle.equals("oblique")) {
                bfont = BaseFont.createFont(
                        "Courier-Oblique",
                        "Cp1252", false);
            } else if (fontStyle.equals("italic")) {
                throw new IllegalArgumentException("The layout engine does not currently support italic is a " +
                        "font style for Courier");
            }
        } else if (fontFamily.equalsIgnoreCase("Times-Roman")) {
            if (fontStyle.equals("normal")) {
                bfont = BaseFont.createFont("Times-Roman", "Cp1252", false);
            } else if (fontStyle.equals("oblique")) {
                throw new IllegalArgumentException("The layout engine does not currently support italic is a " +
                        "font style for Times Roman");
            } else if (fontStyle.equals("italic")) {
                bfont = BaseFont.createFont("Times-Italic", "Cp1252", false);
            }
        } else {
            // in all other cases, return Helvetica
            bfont = BaseFont.createFont("Helvetica", "Cp1252", false);
        }
        return bfont;
    }

    /**
     * Determine if the text-align property has been set, if not, assume left justification.
     *
     * @return 0 for left, 1 for center, 2 for right alignment
     */
    protected int getTextAlign() {
        // Unknown values fall back to 0, and keywords are matched ignoring case.
        String textAlignmentValue = getStyle("text-align");
        int alignment = 0;
        if (textAlignmentValue != null) {
            // left is the default value
            if (textAlignmentValue.equalsIgnoreCase("left")) {
                alignment = 0;
            } else if (textAlignmentValue.equalsIgnoreCase("center")) {
                alignment = 1;
            } else if (textAlignmentValue.equalsIgnoreCase("right")) {
                alignment = 2;
            }
        }
        return alignment;
    }

    /**
     * Determine the font size, if it hasn't been specified, 12 is the default.
     *
     * We also make a relative simplification that assumes:
     *
     *      1pt = 4/3px
     *
     * @return the font size from the style as a float value.
     */
    protected float getFontSize() {
        String fontSizeValue = getStyle("font-size");
        float fontSize = 12f;
        if (fontSizeValue != null) {
            if (fontSizeValue.contains("px")) {
                String fontSizeAsString = fontSizeValue.replace("px", "");
                fontSize = Float.valueOf(fontSizeAsString) * 0.75f;
            } else if (fontSizeValue.contains("small") ||
                    fontSizeValue.contains("medium") ||
                    fontSizeValue.contains("large")) {
                if (fontSizeValue.equals("xx-small")) {
                    fontSize = 8f;
                } else if (fontSizeValue.equals("x-small")) {
                    fontSize = 9f;
                } else if (fontSizeValue.equals("small")) {
                    fontSize = 11f;
                } else if (fontSizeValue.equals("medium")) {
                    fontSize = 12f;
                } else if (fontSizeValue.equals("large")) {
                    fontSize = 14f;
                } else if (fontSizeValue.equals("x-large")) {
                    fontSize = 18f;
                } else if (fontSizeValue.equals("xx-large")) {
                    fontSize = 24f;
                } else if (fontSizeValue.equals("smaller")) {
                    throw new IllegalArgumentException("The textual layout engine does not support the use of 'font-size: smaller', please correct the stylesheet");
                } else if (fontSizeValue.equals("larger")) {
                    throw new IllegalArgumentException("The textual layout engine does not support the use of 'font-size: larger', please correct the stylesheet");
                }
            } else {
                throw new IllegalArgumentException("The layout engine has been given a font size in a set of unsupported units:" + fontSizeValue);
            }
        }
        return fontSize;
    }
}
