/*
 * Supplies the concrete Room database behind AnalyticDatabase. It builds the open delegate and an
 * invalidation tracker over both tables, and it returns no migrations, no auto-migration specs and
 * no type converters. Each DAO is created lazily over this same instance, so every caller shares
 * one DAO object per table.
 */
package com.daltavio.universe.plugin.analytics.data.persistence.db

import analytics.persistence.AnalyticDatabaseOpenDelegate
import analytics.persistence.AnalyticEligibleEngineDaoImpl
import analytics.persistence.AnalyticEngineDaoImpl
import androidx.sqlite.SQLiteConnection
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegateMarker
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
internal class AnalyticDatabase_Impl : AnalyticDatabase() {
  /**
   * Built on first access and then cached, so repeated engineDao calls return the same object.
   */
  private val _engineDao: Lazy<AnalyticEngineDAO> = lazy {
    AnalyticEngineDaoImpl(this)
  }

  private val _eligibleEngineDao: Lazy<AnalyticEligibleEngineDAO> = lazy {
    AnalyticEligibleEngineDaoImpl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegateMarker = AnalyticDatabaseOpenDelegate(this) 

  /**
   * Naming both tables lets observers of either one be notified after writes; there are no shadow
   * or view tables to map.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, shadowTablesMap, viewTables, "analytic_engine", "analytic_eligible_engine")
  }

  /**
   * Returns an empty list, so no schema change is applied automatically.
   */
  override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out
      AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = ArrayList()

  /**
   * Each DAO maps to an empty list because neither entity needs a type converter.
   */
  public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val map = mutableMapOf<KClass<*>, List<KClass<*>>>()
    map.put(AnalyticEngineDAO::class, emptyList())
    map.put(AnalyticEligibleEngineDAO::class, emptyList())
    return map
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>>
      = mutableSetOf()

  /**
   * Deletes the rows of exactly the two tables the tracker watches.
   */
  override fun clearAllTables() {
    super.performClear(false, "analytic_engine", "analytic_eligible_engine")
  }

  /** Lets the open delegate, a separate class, reach Room's protected tracker set-up. */
  internal fun initInvalidationTracker(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)

  public override fun engineDao(): AnalyticEngineDAO = _engineDao.value

  public override fun eligibleEngineDao(): AnalyticEligibleEngineDAO = _eligibleEngineDao.value
}
