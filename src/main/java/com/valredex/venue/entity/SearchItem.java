/*
 * One row of SearchList: a name, price, total count and sold count.
 */
package com.valredex.venue.entity;

import java.io.Serializable;

public class SearchItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Name;
	public Double Price;
	public int TotalNum;
	public int sold;
}
