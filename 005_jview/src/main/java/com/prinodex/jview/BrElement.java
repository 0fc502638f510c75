package com.prinodex.jview;

/**
 * Represents an HTML line break &lt;br&gt; element.
 */
public class BrElement extends BlockElement {

}
