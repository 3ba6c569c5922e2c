/*
 * One record of ConsumeTypeItem's goods list: order ID, auth code and time.
 */
package com.valredex.venue.entity;

import java.io.Serializable;

public class ConsumeItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String OrderID;
	public String AuthCode;
	public String Time;
}
