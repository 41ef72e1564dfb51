/*
 * Declares an empty final class with no fields or methods.
 */
package com.fenvidex.codeword;

public final class EmptyHolder
{
}
