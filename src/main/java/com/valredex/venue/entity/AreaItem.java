/*
 * Reply listing a venue's areas, along with a HasCoupon flag.
 */
package com.valredex.venue.entity;

import java.util.List;

public class AreaItem extends Respond {
	private static final long serialVersionUID = 1L;
	public List<AreaList> AreaList;
	public int HasCoupon;
}
