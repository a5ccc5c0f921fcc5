/*
 * SAX handler that rebuilds a list of provinces, each with its cities, from an area XML document.
 * startElement opens a new model on each province or city tag and names it from the tag's first
 * attribute. endElement then attaches the finished city to the open province, and the finished
 * province to the result list.
 */
package cn.com.brirerel.mooc.main;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AreaXmlHandler extends DefaultHandler {

    /**
     * 存放解析后的数据模型
     */
    private ArrayList<ProvinceModel> provinces = new ArrayList<ProvinceModel>();
    /**
     * These start as placeholders. The placeholder province has no city list, so a city tag that
     * closes outside any province throws NullPointerException.
     */
    ProvinceModel currentProvince = new ProvinceModel();
    CityModel currentCity = new CityModel();

    /**
     * 开始解析文档的时候，调用此方法
     */
    public void startDocument() {
    }

    /**
     * 开始读取某个标签的时候，调用此方法
     * 解析标签，拿到对应的省，市等信息
     */
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) {
        // Tags are matched by qName; any other tag is ignored.
        if (qName.equals("province")) {
            currentProvince = new ProvinceModel();
            currentProvince.setName(attributes.getValue(0));//获取省的名字
            currentProvince.setCities(new ArrayList<CityModel>());
        } else if (qName.equals("city")) {
            currentCity = new CityModel();
            currentCity.setName(attributes.getValue(0));//获取市的名字
        }

    }

    public void characters(char[] ch, int start, int length) {

    }


    /**
     * 标签读取完成时调用此方法
     * 将省、市等信息加入对应的集合中
     */
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("city")) {
            currentProvince.getCities().add(currentCity);
        } else if (qName.equals("province")) {
            provinces.add(currentProvince);
        }
    }

    /**
     * 返回解析得到的省份列表
     */
    public ArrayList<ProvinceModel> getProvinces() {
        return provinces;
    }

}
