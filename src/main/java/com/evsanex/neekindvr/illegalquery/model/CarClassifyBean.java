/*
 * Groups car brands by appending each brand list, in call order, to one nested list that the
 * getter returns without copying.
 */
package com.evsanex.neekindvr.illegalquery.model;

import java.util.ArrayList;
import java.util.List;

public class CarClassifyBean {
    private List<List<CarBrandBean>> mCarBrandBeanList = new ArrayList<>();

    public List<List<CarBrandBean>> getCarBrandBeanList() {
        return mCarBrandBeanList;
    }

    public void add(List<CarBrandBean> beanList) {
        mCarBrandBeanList.add(beanList);
    }
}
