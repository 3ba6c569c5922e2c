/*
 * Serializable price and time of one hourly slot within an order.
 */
package com.valredex.venue.entity;

import java.io.Serializable;

public class HourInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public Double Price;
	public String Time;
}
