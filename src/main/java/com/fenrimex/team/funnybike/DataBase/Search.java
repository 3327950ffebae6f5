/*
 * ORMLite maps this class to the "search" table: one row per saved address, holding its text,
 * title, longitude, latitude and district, all as strings. The five-argument constructor fills
 * every column except the id, and only district can be changed after that.
 */
package com.fenrimex.team.funnybike.DataBase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "search")
public class Search {
    /**
     * ORMLite assigns this key when the row is created, so an object built by the constructor
     * keeps 0 here until it is inserted.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "address_content")
    private String content;
    @DatabaseField(columnName ="address_title")
    private String address_title;
    @DatabaseField(columnName = "lng;")
    private String lng;
    @DatabaseField(columnName ="lat;")
    private String lat;
    @DatabaseField(columnName ="district")
    private String district;

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    /**
     * ORMLite needs a no-argument constructor so it can create objects when it reads rows back.
     */
    public Search() {

    }

    public Search(String content, String address_title, String lng, String lat, String district) {
        this.content = content;
        this.address_title = address_title;
        this.lng = lng;
        this.lat = lat;
        this.district = district;
    }



    public String getContent() {
        return content;
    }

    public String getAddress_title() {
        return address_title;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }


}
