/*
 * Declares a single method with no arguments and no result for implementers to supply.
 */
package com.fenvidex.codeword;

public interface Refreshable {

    public void refresh();
}
