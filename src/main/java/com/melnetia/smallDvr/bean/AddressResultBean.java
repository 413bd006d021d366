package com.melnetia.smallDvr.bean;

/**
 * One place found by the keyword search: its name and its city plus district.
 */
public class AddressResultBean {
    private String name;
    private String address;

    public AddressResultBean(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
