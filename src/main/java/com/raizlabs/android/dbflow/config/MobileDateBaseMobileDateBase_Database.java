/*
 * Registers the PurchaseOrder table with a database named MobileDateBase at version 1, with
 * consistency checks, backups and foreign keys all turned off.
 */
package com.raizlabs.android.dbflow.config;

import com.rensara.sdk.bean.MobileDateBase;
import com.rensara.sdk.bean.PurchaseOrder_Table;

public final class MobileDateBaseMobileDateBase_Database extends DatabaseDefinition {
    public MobileDateBaseMobileDateBase_Database(DatabaseHolder databaseHolder) {
        // This is the only table added, and it is registered once this definition is built.
        addModelAdapter(new PurchaseOrder_Table(this), databaseHolder);
    }

    @Override
    public final Class<?> getAssociatedDatabaseClassFile() {
        // Ties this definition to the MobileDateBase class it describes.
        return MobileDateBase.class;
    }

    @Override
    public final boolean areConsistencyChecksEnabled() {
        return false;
    }

    @Override
    public final boolean backupEnabled() {
        return false;
    }

    @Override
    public final String getDatabaseName() {
        return "MobileDateBase";
    }

    @Override
    public final int getDatabaseVersion() {
        return 1;
    }

    @Override
    public final boolean isForeignKeysSupported() {
        return false;
    }
}
