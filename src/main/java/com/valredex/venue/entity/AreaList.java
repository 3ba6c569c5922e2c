/*
 * One entry of AreaItem's list: an area's ID, name and type.
 */
package com.valredex.venue.entity;

import java.io.Serializable;

public class AreaList implements Serializable {
	private static final long serialVersionUID = 1L;
	public Long AreaID;
	public String Name;
	public int AreaType;
}
