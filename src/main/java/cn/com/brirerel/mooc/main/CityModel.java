/*
 * Holds one city's name, set by AreaXmlHandler while parsing.
 */
package cn.com.brirerel.mooc.main;

public class CityModel {

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
