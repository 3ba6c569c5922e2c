/*
 * Reply with consumed and sold totals and a list of AreaInfo entries.
 */
package com.valredex.venue.entity;

import java.util.List;

public class ConsumeCount extends Respond {
	private static final long serialVersionUID = 1L;
	public Double Consumed;
	public Double Sold;
	public List<AreaInfo> AreaInfo;
}
