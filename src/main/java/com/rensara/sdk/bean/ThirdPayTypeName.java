/*
 * Public fields set once by the constructor, with getters for id, name and sale only; toString
 * lists all six for logging.
 */
package com.rensara.sdk.bean;

/**
 * One payment channel of the server's pay list. sale is a price multiplier: 1 is no discount.
 */
public class ThirdPayTypeName {
    public int paytype_id;
    public String icon;
    public String name;
    public int app_id;
    public int priority;
    /**
     * As a multiplier, a price of 10.0 with a sale of 0.8 comes to 8.0.
     */
    public double sale;

    public ThirdPayTypeName(int paytype_id, String icon, String name, int app_id, int priority, double sale) {
        this.paytype_id = paytype_id;
        this.icon = icon;
        this.name = name;
        this.app_id = app_id;
        this.priority = priority;
        this.sale = sale;
    }

    public int getPaytype_id() {
        return paytype_id;
    }

    public String getName() {
        return name;
    }

    public double getSale() {
        return sale;
    }

    @Override
    public String toString() {
        return "ThirdPayTypeName{paytype_id=" + paytype_id + ", icon=" + icon + ", name=" + name + ", app_id=" + app_id
                + ", priority=" + priority + ", sale=" + sale + '}';
    }
}
