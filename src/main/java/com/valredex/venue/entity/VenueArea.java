package com.valredex.venue.entity;

import java.io.Serializable;

/**
 * One pair of Period and FieldID, both kept as text.
 */
public class VenueArea implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Period;
	public String FieldID;
}
