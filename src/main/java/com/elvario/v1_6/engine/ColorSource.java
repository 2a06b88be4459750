/*
 * Supplies one RGB color, packed into an int, on request.
 */
package com.elvario.v1_6.engine;

public interface ColorSource {

	public int getRGB();

}
