/*
 * A serializable message with a title, content and date, all held as text.
 */
package com.valredex.venue.entity;

import java.io.Serializable;

public class MessageEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Title;
	public String Content;
	public String Date;
}
