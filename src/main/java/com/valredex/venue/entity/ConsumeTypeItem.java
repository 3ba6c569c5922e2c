/*
 * Reply for one item: consumed and sold counts and amounts, price, shelve time and its ConsumeItem
 * records.
 */
package com.valredex.venue.entity;

import java.util.List;

public class ConsumeTypeItem extends Respond {
	private static final long serialVersionUID = 1L;
	public int ConsumedNum;
	public int SoldNum;
	public Double Consumed;
	public Double Sold;
	public String Price;
	public String ShelveTime;
	public List<ConsumeItem> GoodsList;
}
