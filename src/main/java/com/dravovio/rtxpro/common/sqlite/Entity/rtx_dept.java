/*
 * Holds one department row. Its field names match table columns, so a reflective query can fill
 * them by name.
 */
package com.dravovio.rtxpro.common.sqlite.Entity;

/**
 * 部门表
 */
public class rtx_dept {

	private int deptid;
	private String deptname;
	private int pdeptid; // 上级部门
	private int sortid; // 排序
	private String version;

	public int getDeptid() {
		return deptid;
	}

	public String getDeptname() {
		return deptname;
	}

	public int getPdeptid() {
		return pdeptid;
	}

}
