/*
 * Supplies the UIDescription named by an #include line while a description is parsed.
 */
package com.prinodex.share;

public interface UIDIncludeFiller {
    public UIDescription getInclude(String name);
}
