package com.prinodex.jview;

/**
 * Link to a previously created HTML that was from one of the text files (rich verbal summary or text comments).
 */
public class HTMLFileElement extends InlineElement {
}
