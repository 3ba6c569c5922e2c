/*
 * Reply carrying a list of SearchItem rows under OrderList.
 */
package com.valredex.venue.entity;

import java.util.List;

public class SearchList extends Respond {
	private static final long serialVersionUID = 1L;
	public List<SearchItem> OrderList;
}
