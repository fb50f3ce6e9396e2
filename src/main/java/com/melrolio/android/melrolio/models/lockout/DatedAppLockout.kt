/*
 * Decides how close an app build is to lockout by comparing its version code and the clock against
 * a stored lockout version and a lockout time in epoch seconds, and keeps track of when that data
 * was last refreshed. toLockoutState tests the private predicates in a fixed order, so the first
 * match wins. The nested TypeAdapter reads and writes the three fields as a JSON object for Gson.
 */
package com.melrolio.android.melrolio.models.lockout

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.managers.login.hierarchical.LockoutState
import com.toxicbakery.logging.Arbor

import com.vimeo.stag.KnownTypeAdapters
import java.io.IOException
import java.util.Calendar
import java.util.Date

data class DatedAppLockout(
    @SerializedName("lastUpdated")
    var lastUpdated: Date = Date(),
    @SerializedName("lockoutVersion")
    var lockoutVersion: Int = 0,
    @SerializedName("lockoutDateSeconds")
    var lockoutDateSeconds: Long = 0
) {
    /**
     * Takes lastUpdated as epoch milliseconds and wraps it in a Date before handing off to the
     * primary constructor.
     */
    constructor(
        lastUpdated: Long = System.currentTimeMillis(),
        lockoutVersion: Int = 0,
        lockoutDateSeconds: Long = 0
    ) : this(Date(lastUpdated), lockoutVersion, lockoutDateSeconds)

    /**
     * Locked only when the build is older than lockoutVersion and the lockout time is at or before
     * now, so a lockoutDateSeconds equal to now already counts as locked.
     */
    private fun isLocked(appVersion: Int) = isAppOld(appVersion) && lockoutDateSeconds <= currentTimeSeconds

    private fun isAppCurrent(appVersion: Int) = !isAppOld(appVersion)

    private fun isAppOld(appVersion: Int) = appVersion < lockoutVersion

    /**
     * True when the lockout time is earlier than now plus 604800 seconds, so a lockout time that
     * has already passed also qualifies.
     */
    private fun isLessThanOneWeekFromNow() = currentTimeSeconds + ONE_WEEK_IN_SECONDS > lockoutDateSeconds

    private fun isLessThanTwoWeeksFromNow() = currentTimeSeconds + TWO_WEEKS_IN_SECONDS > lockoutDateSeconds

    fun getUpdatedInLastWeek(): Boolean {
        val sevenDaysAgo = Calendar.getInstance().apply {
            // Goes back 168 hours from the current local calendar time, and lastUpdated must be
            // strictly after that instant.
            add(Calendar.HOUR, -SEVEN_DAYS_IN_HOURS) // 7 days, 24 hours
        }.time
        return lastUpdated.after(sevenDaysAgo)
    }

    @Throws(Exception::class)
    internal fun toLockoutState(buildVersionCode: Int): LockoutState {
        Arbor.d("Comparing App(%s, %s) to DatedAppLockout(%s, %s)", buildVersionCode, currentTimeSeconds, lockoutVersion, lockoutDateSeconds)
        // Order matters: a current build is NotImminent whatever the dates are, and Locked is
        // checked before the week windows. With lockoutVersion 10 and build 9, a lockout 3 days
        // ahead gives LessThanOneWeek, 10 days ahead gives LessThanTwoWeeks, and 20 days ahead
        // gives NotImminent.
        return when {
            isAppCurrent(buildVersionCode) -> LockoutState.NotImminent
            isLocked(buildVersionCode) -> LockoutState.Locked
            isLessThanOneWeekFromNow() -> LockoutState.LessThanOneWeek
            isLessThanTwoWeeksFromNow() -> LockoutState.LessThanTwoWeeks
            isAppOld(buildVersionCode) -> LockoutState.NotImminent
            else -> throw Exception("Unexpected state for lockout: $this")
        }
    }

    companion object {
        /**
         * Read from the system clock on every access, so each predicate in a single toLockoutState
         * call sees its own instant.
         */
        private val currentTimeSeconds: Long
            get() = System.currentTimeMillis() / 1000

        private const val SEVEN_DAYS_IN_HOURS = 7 * 24

        private const val ONE_WEEK_IN_SECONDS = 604800L

        private const val TWO_WEEKS_IN_SECONDS = 1209600L
    }

    class TypeAdapter(private val mGson: Gson): com.google.gson.TypeAdapter<DatedAppLockout>() {
        private val mTypeAdapter0: com.google.gson.TypeAdapter<Date>

        init {
            mTypeAdapter0 = mGson.getAdapter(TypeToken.get(Date::class.java))
        }

        @Throws(IOException::class)
        override fun write(out: JsonWriter?, value: DatedAppLockout?) {

            // A null lockout is written as JSON null, not as an empty object.
            if (value == null) {
                out!!.nullValue()
                return
            }
            out!!.beginObject()
            if (value.lastUpdated != null) {
                out.name("lastUpdated")
                mTypeAdapter0.write(out, value.lastUpdated)
            } else if (value.lastUpdated==null) {
                throw IOException("getLastUpdated() cannot be null")
            }
            out.name("lockoutVersion")
            out.value(value.lockoutVersion.toLong())
            out.name("lockoutDateSeconds")
            out.value(value.lockoutDateSeconds)
            out.endObject()
        }

        @Throws(IOException::class)
        override fun read(reader: JsonReader?): DatedAppLockout? {
            // A JSON null gives a null result once the token has been consumed.
            val _minReadToken = JsonToken.NULL
            if (reader!!.peek() == _minReadToken) {
                reader.nextNull()
                return null
            }
            // Any value that is not an object is skipped and also gives null, which leaves the
            // reader just past that value.
            if (reader.peek()!=JsonToken.BEGIN_OBJECT) {
                reader.skipValue()
                return null
            }
            reader.beginObject()
            // Starts from the defaults: lastUpdated is now, the version is 0 and the lockout
            // seconds are 0. Fields missing from the JSON keep these values, and unknown names are
            // skipped.
            val _instance = DatedAppLockout(Date())
            while (reader.hasNext()) {
                val _name = reader.nextName()
                when (_name) {
                    "lastUpdated" -> _instance!!.lastUpdated = this.mTypeAdapter0.read(reader)

                "lockoutVersion" -> _instance!!.lockoutVersion = KnownTypeAdapters.PrimitiveIntTypeAdapter.read(reader, _instance.lockoutVersion)
                    "lockoutDateSeconds" -> _instance!!.lockoutDateSeconds = KnownTypeAdapters.PrimitiveLongTypeAdapter.read(reader, _instance.lockoutDateSeconds)
                else -> reader!!.skipValue()
                }
            }
            reader.endObject()
            if (_instance!!.lastUpdated==null) {
                throw IOException("getLastUpdated() cannot be null")
            }
            return _instance
        }
        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<DatedAppLockout> = TypeToken.get(DatedAppLockout::class.java)
        }
    }
}
