/*
 * Reply describing one order found by consume code. ConsumeCheckFragment accepts it only when
 * ResultCode is "100", then puts it in a Bundle, which Respond's Serializable allows.
 */
package com.valredex.venue.entity;

import java.util.List;

public class OrderComm extends Respond {
	private static final long serialVersionUID = 1L;
	public int Type;
	public String NickName;
	public String PhoneNum;
	public String OrderTime;
	public String OrderNo;
	public Double OrderMoney;
	public String CustomCode;
	public String Time;
	public String AreaName;
	public String Name;
	public String TicketDate;
	public Double Price;
	public int Number;
	public List<HourInfo> HourInfo;
}
