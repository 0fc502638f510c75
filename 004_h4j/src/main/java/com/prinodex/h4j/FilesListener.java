/*
 * Two no-argument callbacks that implementers receive for files being opened and closing.
 */
package com.prinodex.h4j;

public interface FilesListener {

  void filesOpened();

  void filesClosing();

}
