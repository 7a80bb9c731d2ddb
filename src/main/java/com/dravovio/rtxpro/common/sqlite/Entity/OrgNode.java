/*
 * Plain mutable holder of contact, organization and presence fields, defaulting to node type 1,
 * zero user counts, "offline" state and "pc" address.
 */
package com.dravovio.rtxpro.common.sqlite.Entity;

public class OrgNode {
	
	public String name;
	public String phone;
	public String email;
	public String mobile;
	public int nodeType = 1;
	public int orgOnlineUserNum = 0;
	public int UserNum = 0;
	public String userName;
	public String orgId;
	public String orgName;
	public String onlineAddress = "pc";
	public String state = "offline";
	public boolean hasCheckBox = false;
	public String pinyin;
	public String pyhead;
	public String userLoginState;

}
