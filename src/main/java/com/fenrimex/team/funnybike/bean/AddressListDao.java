package com.fenrimex.team.funnybike.bean;

/**
 * 地址列表BEAN
 * 
 */
public class AddressListDao extends BaseList<AddressList> {

}
