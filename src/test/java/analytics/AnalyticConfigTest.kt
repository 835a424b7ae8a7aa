package analytics

import analytics.persistence.AnalyticDatabaseProvider
import analytics.sync.AnalyticRepository
import com.daltavio.universe.plugin.analytics.data.persistence.db.AnalyticDatabase
import com.daltavio.universe.plugin.analytics.data.persistence.model.AnalyticConfigPersistDTO
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticConfigTest {

    @After
    fun closeDatabase() {
        AnalyticDatabase.instance?.close()
        AnalyticDatabase.instance = null
    }

    @Test
    fun configIsSavedInTheDatabaseFileAndReadBack() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val repository = AnalyticRepository(AnalyticDatabaseProvider().getDatabase(app))
        val config = AnalyticConfigPersistDTO(
            eligibleEngines = listOf("firebase", "appsflyer"),
            engines = listOf(
                AnalyticConfigPersistDTO.Engine("purchase", listOf("firebase", "appsflyer")),
                AnalyticConfigPersistDTO.Engine("app_open", null),
            ),
        )
        repository.saveConfig(config)
        assertTrue(app.getDatabasePath("analytic_database.db").exists())

        val read = AnalyticRepository(AnalyticDatabaseProvider().getDatabase(app)).loadConfig()
        assertEquals(config.eligibleEngines!!.sorted(), read.eligibleEngines!!.sorted())
        assertEquals(listOf("firebase", "appsflyer"), repository.loadEngine("purchase")!!.engines)
        assertEquals(emptyList<String>(), repository.loadEngine("app_open")!!.engines)
    }
}
