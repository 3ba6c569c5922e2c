/*
 * Result code and message extended by the reply types here. Serializable lets the replies travel
 * in a Bundle.
 */
package com.valredex.venue.entity;

import java.io.Serializable;

public class Respond implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ResultCode;
	public String ResultMessage;
}
