package com.valredex.venue.util;

import net.tsz.afinal.http.AjaxParams;

/**
 * Builds the form parameters of each request the app posts to the venue server.
 */
public class JsonUtil {

	// BaseFunction/Login
	public static AjaxParams login(String userName, String pwd) {
		AjaxParams params = new AjaxParams();
		params.put("UserName", userName);
		params.put("Password", pwd);
		return params;
	}

	// flag 0: a consume code (BaseFunction/ConsumeCheck, BaseFunction/Consume); 1: an order id (OrderDetail)
	public static AjaxParams postCheckInfo(String code, String venueID, int flag) {
		AjaxParams params = new AjaxParams();
		params.put("VenueID", venueID);
		params.put(flag == 0 ? "CustomCode" : "OrderID", code);
		return params;
	}

	// requests that need only the venue
	public static AjaxParams clrMsg(String venueID) {
		AjaxParams params = new AjaxParams();
		params.put("VenueID", venueID);
		return params;
	}

	// a page of messages or of coupon orders
	public static AjaxParams getMsg(String venueID, String page) {
		AjaxParams params = clrMsg(venueID);
		params.put("Page", page);
		return params;
	}

	public static AjaxParams postSuggestMessage(String venueID, String message, String contact) {
		AjaxParams params = clrMsg(venueID);
		params.put("Message", message);
		params.put("Contact", contact);
		return params;
	}

	// flag 0: StatisticList (Type 0 all, 1 coupons, 2 one area); 1: HourArea and OtherArea (OrderType 0 tickets, 1 member cards)
	public static AjaxParams getOrderList(String venueID, String date, String type, String areaID,
			String page, int flag) {
		AjaxParams params = getMsg(venueID, page);
		params.put("Date", date);
		params.put(flag == 0 ? "Type" : "OrderType", type);
		params.put("AreaID", areaID);
		return params;
	}

	// StatisticConsume/AreaStatisticList: one item's records
	public static AjaxParams getConsumeActivity(String venueID, String date, String type,
			String goodsID, String page) {
		AjaxParams params = getMsg(venueID, page);
		params.put("Date", date);
		params.put("Type", type);
		params.put("GoodsID", goodsID);
		return params;
	}

	// QueryReserve/HourAreaManager: JSON lists of {Period, FieldID} to close and to open
	public static AjaxParams getOrperation(String venueID, String date, String areaID,
			String close, String open) {
		AjaxParams params = clrMsg(venueID);
		params.put("Date", date);
		params.put("AreaID", areaID);
		params.put("Close", close);
		params.put("Open", open);
		return params;
	}
}
