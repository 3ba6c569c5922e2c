/*
 * Reply with Respond's result fields plus opening and closing times, field names, IDs and
 * statuses, period prices and remaining counts.
 */
package com.valredex.venue.entity;

import java.util.List;

public class AreaHourInfo extends Respond {
	private static final long serialVersionUID = 1L;
	public String OpenTime;
	public String CloseTime;
	public List<String> FieldName;
	public List<Long> FieldID;
	public List<List<Integer>> FieldStatus;
	public List<Double> PeriodPrice;
	public List<Integer> RemainField;
}
