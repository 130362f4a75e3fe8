/*
 * The constructor registers the database definition by building
 * MobileDateBaseMobileDateBase_Database with this holder.
 */
package com.raizlabs.android.dbflow.config;

/**
 * The holder DBFlow's annotation processor generates: FlowManager.init loads it by name and it
 * registers every database definition of the app.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
    public GeneratedDatabaseHolder() {
        new MobileDateBaseMobileDateBase_Database(this);
    }
}
