/*
 * A serializable type with no fields of its own beyond the serial version.
 */
package com.valredex.venue.entity;

import java.io.Serializable;

public class OrderCheckItem implements Serializable {
	private static final long serialVersionUID = 1L;
}
