/*
 * Holds one user row. Its field names match table columns so DataBaseManager.queryData2Object can
 * fill them, and each field is an int or a String, the only two types that loader sets.
 */
package com.dravovio.rtxpro.common.sqlite.Entity;

/**
 * 用户表
 */
public class sys_user {

	private int id;
	private String username; // 登陆名
	private String name; // 姓名
	private String pinyin; // 姓名全拼
	private String pyhead; // 姓名拼音首字母
	private String email;
	private String work;
	private String mobile;
	private String phone;
	private String gender;
	private String authtype;
	private String userlevel;
	private String userInfo; // 用户信息json
	private String version;
	/**
	 * Kept as one String and not parsed here. For example, "-3-,-7-" means the user belongs to
	 * departments 3 and 7.
	 */
	private String deptid; // 所属部门 "-id-" 以逗号分隔
	private String userLoginState; // 登陆状态

	public String getUsername() {
		return username;
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getPyhead() {
		return pyhead;
	}

	public String getEmail() {
		return email;
	}

	public String getWork() {
		return work;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPhone() {
		return phone;
	}

	public String getUserLoginState() {
		return userLoginState;
	}

	public String getDeptid() {
		return deptid;
	}

}
