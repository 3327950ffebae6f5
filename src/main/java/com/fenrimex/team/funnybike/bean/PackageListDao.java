/*
 * List response of payment records, read into PackageList entries.
 */
package com.fenrimex.team.funnybike.bean;

public class PackageListDao extends BaseList<PackageListDao.PackageList> {

    public class PackageList {

	// {"id":"50",
	// "type":"1", ??
	// "month":"1",*
	// "amount":"30.00", *
	// "discount":"30.00", *
	// "total":"60.00", *
	// "status":"0", ??
	// "created_at":"2016-05-15"}]}
	public String id;
	public String money;
	public String created_at;
	public String pay_no;
	public String status;
	/**
	 * flag is the only int field and reads 0 when absent; status stays a string.
	 */
	public int flag;

    }
}
