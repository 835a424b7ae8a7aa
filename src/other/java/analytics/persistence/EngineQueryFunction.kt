/*
 * Uses the stored value in one of two ways, chosen by id: it is passed with the input to an
 * auto-closing database helper, or combined with a string input.
 */
package analytics.persistence

import P.m_2
import androidx.room.support.AutoClosingRoomOpenHelper

class EngineQueryFunction(private val value: String, private val id: Int) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (id) {
            1 -> return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.E(value, p1 as i2.a_2)
            else -> {
                val pref = p1 as String
                // For blank input the longer string wins and ties go to the input: input "" with
                // value "ab" returns "ab", while "  " with "ab" returns "  ".
                if (pref.isBlank()) {
                    return if (pref.length < value.length) value else pref
                } else {
                    return m_2.s(value, pref)
                }
            }
        }
    }
}
