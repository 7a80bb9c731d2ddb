/*
 * Holds one department version row, with fields named so they can be filled from columns of the
 * same names.
 */
package com.dravovio.rtxpro.common.sqlite.Entity;

/**
 * 部门版本表
 */
public class Rtx_deptVersion {

	private int deptid;
	private String version;

	public String getVersion() {
		return version;
	}

}
