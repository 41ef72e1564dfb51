/*
 * An empty class with no state and a no-argument constructor.
 */
package com.fenvidex.codeword;

public class UnusedPlaceholder {

    public UnusedPlaceholder() {
    }
}
