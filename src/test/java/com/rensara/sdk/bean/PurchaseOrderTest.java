/*
 * Initializes DBFlow against the Robolectric application and runs one PurchaseOrder through
 * insert, update and an exists check. It then inserts a second row with the same "A1" and expects
 * SQLiteConstraintException. Reading all rows back must find exactly the first row, carrying the
 * updated status and google_order_id, which shows the failed insert left nothing and the update
 * was stored.
 */
package com.rensara.sdk.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteConstraintException;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseOrderTest {

    @Test
    public void insertUpdateReadBackAndUniqueOrderId() {
        FlowManager.init(RuntimeEnvironment.getApplication());
        PurchaseOrder order = new PurchaseOrder("A1", "0", 0, 7, 100L, 0L);
        order.insert();
        assertTrue(order.id > 0);
        order.setStatus(30);
        order.setGoogle_order_id("GPA.1");
        assertTrue(order.update());
        ModelAdapter<PurchaseOrder> adapter = FlowManager.getModelAdapter(PurchaseOrder.class);
        assertTrue(adapter.exists(order, adapter.getWritableDatabase()));

        try {
            // Only the fifth argument differs (101 against 100), so the conflict comes from a
            // column both rows share.
            new PurchaseOrder("A1", "0", 0, 7, 101L, 0L).insert();
            fail("duplicate order_id inserted");
        } catch (SQLiteConstraintException expected) {
        }
        List<PurchaseOrder> rows = SQLite.select().from(PurchaseOrder.class).queryList();
        assertEquals(1, rows.size());
        assertEquals(order.id, rows.get(0).id);
        assertEquals(30, rows.get(0).status);
        assertEquals("GPA.1", rows.get(0).google_order_id);
    }
}
