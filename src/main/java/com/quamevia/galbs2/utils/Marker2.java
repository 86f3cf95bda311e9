/*
 * Declares an empty interface with no methods or constants.
 */
package com.quamevia.galbs2.utils;

public interface Marker2 {
}
