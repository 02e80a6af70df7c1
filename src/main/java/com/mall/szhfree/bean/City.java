/*
 * Serializable city record with a code, coordinates kept as strings, a status, a name and the
 * names of its areas.
 */
package com.mall.szhfree.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 城市
 * 
 * 
 */
public class City implements Serializable {

	private static final long serialVersionUID = 4599065868617317623L;
	public String code;
	public String lon;
	public String lat;
	public int status;
	public String name;
    public ArrayList<String> area;

}
