/*
 * Empty generic base type that marks subclasses as Cloneable.
 */
package com.prinodex.share;

public class BaseR<R> implements Cloneable {
}
