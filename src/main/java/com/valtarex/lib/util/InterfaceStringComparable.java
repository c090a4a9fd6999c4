package com.valtarex.lib.util;

/** A table value that sorts by its text rather than by its own order. */
public interface InterfaceStringComparable
{
    boolean isStringComparable();
}
