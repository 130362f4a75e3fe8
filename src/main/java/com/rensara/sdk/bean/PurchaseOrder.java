/*
 * Row model for a locally stored purchase order, persisted through the PurchaseOrder_Table
 * adapter, which binds each public field to a column of the same name. The adapter writes id back
 * after an insert. It reads rows by filling a fresh instance field by field, so the fields must
 * stay public and the no-argument constructor must remain.
 */
package com.rensara.sdk.bean;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class PurchaseOrder extends BaseModel {
    /**
     * Auto-increment primary key. It stays 0 until the row is saved, and the adapter's exists
     * check treats any value of 0 or below as a row not yet stored.
     */
    public long id;

    /**
     * Unique in the table, so a second insert with the same value fails instead of replacing the
     * existing row.
     */
    public String order_id;

    public String google_order_id;

    public int status;

    public int app_id;

    public long create_time;

    public long paysuccess_time;

    public PurchaseOrder() {
    }

    /**
     * Leaves id at 0, so the adapter sees the object as unsaved and the first save inserts a new
     * row.
     */
    public PurchaseOrder(String order_id, String google_order_id, int status, int app_id, long create_time, long paysuccess_time) {
        this.order_id = order_id;
        this.google_order_id = google_order_id;
        this.status = status;
        this.app_id = app_id;
        this.create_time = create_time;
        this.paysuccess_time = paysuccess_time;
    }

    public String getGoogle_order_id() {
        return google_order_id;
    }

    public void setGoogle_order_id(String google_order_id) {
        this.google_order_id = google_order_id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getApp_id() {
        return app_id;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getPaysuccess_time() {
        return paysuccess_time;
    }

    public void setPaysuccess_time(long paysuccess_time) {
        this.paysuccess_time = paysuccess_time;
    }

    @Override
    public String toString() {
        return "Purchase_order_mobile{" +
                "id=" + id +
                ", order_id=" + order_id +
                ", google_order_id='" + google_order_id + '\'' +
                ", status=" + status +
                ", app_id=" + app_id +
                ", create_time=" + create_time +
                ", paysuccess_time=" + paysuccess_time +
                '}';
    }
}
