/*
 * Serializable record of one area item: ID, type, names, price, and consumed and sold counts.
 */
package com.valredex.venue.entity;

import java.io.Serializable;

public class AreaInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public Long ID;
	public int Type;
	public String AreaName;
	public String Name;
	public Double Price;
	public int Consumed;
	public int Sold;
}
