/*
 * Holds a province name and its city list, both filled by AreaXmlHandler. The list is whatever
 * setCities receives and stays null until then.
 */
package cn.com.brirerel.mooc.main;

import java.util.ArrayList;

public class ProvinceModel {

    private String name;
    private ArrayList<CityModel> cities;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCities(ArrayList<CityModel> cityList) {
        this.cities = cityList;
    }

    public ArrayList<CityModel> getCities() {
        return cities;
    }

    @Override
    public String toString() {
        return "ProvinceModel [name=" + name + ", cityList=" + cities + "]";
    }
}
