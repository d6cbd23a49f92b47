/*
 * Plain holder of one region row; the constructor sets all three text fields as given, and nothing
 * here checks or converts them.
 */
package com.valsaro.weshop.module.address;

/**
 * One row of the local region table: a province (parent "1"), a city or a district. The ids are
 * kept as text, as BeibeiDB reads them from the cursor.
 */
public class RegionModel {

    public String id;

    public String name;

    public String parentId;

    public RegionModel(String id, String name, String parentId) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
    }
}
