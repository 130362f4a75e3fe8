/*
 * Maps PurchaseOrder objects onto the `PurchaseOrder` SQLite table for the DBFlow library. It
 * supplies the SQL text for create, insert, update and delete, and binds model fields to the
 * matching positional placeholders or ContentValues keys. Rows come back through loadFromCursor,
 * while SQLite generates the id column and updateAutoIncrement writes it into the model. Each bind
 * method must follow the exact column order of its query string. Adding or reordering a column
 * therefore means editing the Property fields, ALL_COLUMN_PROPERTIES, every bind method and every
 * query together.
 */
package com.rensara.sdk.bean;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class PurchaseOrder_Table extends ModelAdapter<PurchaseOrder> {

  public static final Property<Long> id = new Property<Long>(PurchaseOrder.class, "id");

  public static final Property<String> order_id = new Property<String>(PurchaseOrder.class, "order_id");

  public static final Property<String> google_order_id = new Property<String>(PurchaseOrder.class, "google_order_id");

  public static final Property<Integer> status = new Property<Integer>(PurchaseOrder.class, "status");

  public static final Property<Integer> app_id = new Property<Integer>(PurchaseOrder.class, "app_id");

  public static final Property<Long> create_time = new Property<Long>(PurchaseOrder.class, "create_time");

  public static final Property<Long> paysuccess_time = new Property<Long>(PurchaseOrder.class, "paysuccess_time");

  /**
   * Columns in table order, matching the column order of the compiled insert and creation queries.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,order_id,google_order_id,status,app_id,create_time,paysuccess_time};

  public PurchaseOrder_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<PurchaseOrder> getModelClass() {
    return PurchaseOrder.class;
  }

  @Override
  public final PurchaseOrder newInstance() {
    return new PurchaseOrder();
  }

  @Override
  public final Property getProperty(String name) {
    // Names are quoted first, so both "status" and "`status`" reach the "`status`" case. Any name
    // outside the seven columns throws.
    name = QueryBuilder.quoteIfNeeded(name);
    switch (name) {
      case "`id`": {
        return id;
      }
      case "`order_id`": {
        return order_id;
      }
      case "`google_order_id`": {
        return google_order_id;
      }
      case "`status`": {
        return status;
      }
      case "`app_id`": {
        return app_id;
      }
      case "`create_time`": {
        return create_time;
      }
      case "`paysuccess_time`": {
        return paysuccess_time;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(PurchaseOrder model, Number id) {
    // Receives the id that SQLite generated on insert, so later updates and deletes target that
    // row.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(PurchaseOrder model) {
    return model.id;
  }

  @Override
  public final ModelSaver<PurchaseOrder> createSingleModelSaver() {
    // This saver is built for auto-increment keys and relies on the id write-back above.
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, PurchaseOrder model) {
    // id is left out here so SQLite assigns it; bindToContentValues adds it for full-row writes.
    values.put("`order_id`", model.order_id);
    values.put("`google_order_id`", model.google_order_id);
    values.put("`status`", model.status);
    values.put("`app_id`", model.app_id);
    values.put("`create_time`", model.create_time);
    values.put("`paysuccess_time`", model.paysuccess_time);
  }

  @Override
  public final void bindToContentValues(ContentValues values, PurchaseOrder model) {
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, PurchaseOrder model,
      int start) {
    // Positions are offset by start. With start 0 these fill placeholders 1 to 6 of the insert
    // query, and with start 1 they fill 2 to 7 after the id. Null strings are bound as SQL NULL.
    statement.bindStringOrNull(1 + start, model.order_id);
    statement.bindStringOrNull(2 + start, model.google_order_id);
    statement.bindLong(3 + start, model.status);
    statement.bindLong(4 + start, model.app_id);
    statement.bindLong(5 + start, model.create_time);
    statement.bindLong(6 + start, model.paysuccess_time);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, PurchaseOrder model) {
    // The compiled query lists id first, so id takes placeholder 1 and the other six columns
    // follow from 2 via start 1.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, PurchaseOrder model) {
    // There are eight placeholders: the seven SET columns in table order, then id again at 8 for
    // the WHERE clause.
    statement.bindLong(1, model.id);
    statement.bindStringOrNull(2, model.order_id);
    statement.bindStringOrNull(3, model.google_order_id);
    statement.bindLong(4, model.status);
    statement.bindLong(5, model.app_id);
    statement.bindLong(6, model.create_time);
    statement.bindLong(7, model.paysuccess_time);
    statement.bindLong(8, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, PurchaseOrder model) {
    // Fills the single placeholder in the delete query's WHERE `id`=?.
    statement.bindLong(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, PurchaseOrder model) {
    // The OrDefault getters return a default instead of failing when a column is missing or null,
    // so such a row loads with 0 or null in that field.
    model.id = cursor.getLongOrDefault("id");
    model.order_id = cursor.getStringOrDefault("order_id");
    model.google_order_id = cursor.getStringOrDefault("google_order_id");
    model.status = cursor.getIntOrDefault("status");
    model.app_id = cursor.getIntOrDefault("app_id");
    model.create_time = cursor.getLongOrDefault("create_time");
    model.paysuccess_time = cursor.getLongOrDefault("paysuccess_time");
  }

  @Override
  public final boolean exists(PurchaseOrder model, DatabaseWrapper wrapper) {
    // A model with id 0 or below counts as unsaved without any query. Otherwise a count query on
    // its id decides.
    return model.id > 0 && SQLite.selectCountOf()
    .from(PurchaseOrder.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(PurchaseOrder model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Rows are matched by id alone; order_id plays no part in the match.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Seven placeholders including id, in the order bindToStatement fills them.
    return "INSERT INTO `PurchaseOrder`(`id`,`order_id`,`google_order_id`,`status`,`app_id`,`create_time`,`paysuccess_time`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Because order_id is UNIQUE ON CONFLICT FAIL, inserting a duplicate order_id fails the
    // statement. Because id uses AUTOINCREMENT, ids from deleted rows are not reused.
    return "CREATE TABLE IF NOT EXISTS `PurchaseOrder`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `order_id` TEXT UNIQUE ON CONFLICT FAIL, `google_order_id` TEXT, `status` INTEGER, `app_id` INTEGER, `create_time` INTEGER, `paysuccess_time` INTEGER)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `PurchaseOrder` WHERE `id`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Six placeholders without id, filled by bindToInsertStatement with start 0.
    return "INSERT INTO `PurchaseOrder`(`order_id`,`google_order_id`,`status`,`app_id`,`create_time`,`paysuccess_time`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getTableName() {
    return "`PurchaseOrder`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // id appears in both SET and WHERE, so an update rewrites the row with its own id.
    return "UPDATE `PurchaseOrder` SET `id`=?,`order_id`=?,`google_order_id`=?,`status`=?,`app_id`=?,`create_time`=?,`paysuccess_time`=? WHERE `id`=?";
  }
}
