package com.brivivia.telkomselku

import java.lang.reflect.Method
import org.koin.core.context.stopKoin
import org.robolectric.TestLifecycleApplication

/**
 * The Application that Robolectric creates for each test in place of the manifest's (it looks for
 * "Test" + that class's name). A device starts the Application once per process; Robolectric starts
 * one per test in the same JVM, so Koin, which the start registers globally, is stopped after each
 * test, as a process end would.
 */
class TestMyTselGoApplication : MyTselGoApplication(), TestLifecycleApplication {
    override fun beforeTest(method: Method) {}

    override fun prepareTest(test: Any) {}

    override fun afterTest(method: Method) {
        stopKoin()
    }
}
