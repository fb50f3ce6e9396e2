/*
 * Holds a site's license data: four per-area seat counts, seven per-area license states and a
 * trial expiry date, with a Gson adapter that reads and writes it as one flat JSON object. The
 * adapter resolves a LicenseState adapter from the supplied Gson once and builds a null-safe
 * epoch-date adapter, then reuses both on every call. Writing emits every key in a fixed order,
 * counts first. Reading starts from a default License, fills whichever known keys appear in any
 * order, skips the rest and then checks that each state and the date is set.
 */
package com.melrolio.android.melrolio.models.site

import com.google.gson.Gson
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.json.EpochDateTypeAdapter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveIntTypeAdapter
import java.io.IOException
import java.util.Date

data class License @JvmOverloads constructor(
    @SerializedName("policyLicenseCount") var policyLicenseCount: Int = 0,
    @SerializedName("trainingLicenseCount") var trainingLicenseCount: Int = 0,
    @SerializedName("standardsLicenseCount") var standardsLicenseCount: Int = 0,
    @SerializedName("assessmentLicenseCount") var assessmentLicenseCount: Int = 0,
    @SerializedName("policy") var policy: LicenseState = LicenseState.NONE,
    @SerializedName("training") var training: LicenseState = LicenseState.NONE,
    @SerializedName("standards") var standards: LicenseState = LicenseState.NONE,
    @SerializedName("assessments") var assessments: LicenseState = LicenseState.NONE,
    @SerializedName("alerts") var alerts: LicenseState = LicenseState.NONE,
    @SerializedName("test") var test: LicenseState = LicenseState.NONE,
    @SerializedName("survey") var survey: LicenseState = LicenseState.NONE,
    @SerializedName("trialExpirationDate") @JsonAdapter(EpochDateTypeAdapter::class) var trialExpirationDate: Date = Date(0)
) {

    // Gson adapter; every state field and the trial date must be present
    class TypeAdapter(gson: Gson) : com.google.gson.TypeAdapter<License>() {
        /**
         * Shared by all seven state fields, so every state is encoded the way the supplied Gson
         * encodes LicenseState.
         */
        private val mTypeAdapter0: com.google.gson.TypeAdapter<LicenseState>
        private val mTypeAdapter1: com.google.gson.TypeAdapter<Date>
        private val mGson: Gson

        init {
            // Assigned before the lookup below, since mTypeAdapter0 is fetched from this Gson
            // instance.
            mGson = gson
            val type = TypeToken.get(LicenseState::class.java)
            // nullSafe makes this adapter write a null date as JSON null and return null for a
            // JSON null without calling EpochDateTypeAdapter.
            mTypeAdapter1 = EpochDateTypeAdapter().nullSafe()
            mTypeAdapter0 = mGson.getAdapter(type)
        }

        /**
         * A null License is written as JSON null. Otherwise keys go out in declaration order, and
         * a null state or date stops the write with an IOException after the earlier keys have
         * already reached the writer.
         */
        override fun write(w: JsonWriter, v: License?) {
            if (v == null) {
                w.nullValue()
                return
            }
            w.beginObject()
            w.name("policyLicenseCount")
            // Each Int count is widened to Long to match JsonWriter's integral overload; a count
            // of 25 is emitted as the number 25.
            w.value(v.policyLicenseCount.toLong())
            w.name("trainingLicenseCount")
            w.value(v.trainingLicenseCount.toLong())
            w.name("standardsLicenseCount")
            w.value(v.standardsLicenseCount.toLong())
            w.name("assessmentLicenseCount")
            w.value(v.assessmentLicenseCount.toLong())
            if (v.policy != null) {
                w.name("policy")
                mTypeAdapter0.write(w, v.policy)
            } else if (v.policy == null) {
                throw IOException("getPolicy() cannot be null")
            }
            if (v.training != null) {
                w.name("training")
                mTypeAdapter0.write(w, v.training)
            } else if (v.training == null) {
                throw IOException("getTraining() cannot be null")
            }
            if (v.standards != null) {
                w.name("standards")
                mTypeAdapter0.write(w, v.standards)
            } else if (v.standards == null) {
                throw IOException("getStandards() cannot be null")
            }
            if (v.assessments != null) {
                w.name("assessments")
                mTypeAdapter0.write(w, v.assessments)
            } else if (v.assessments == null) {
                throw IOException("getAssessments() cannot be null")
            }
            if (v.alerts != null) {
                w.name("alerts")
                mTypeAdapter0.write(w, v.alerts)
            } else if (v.alerts == null) {
                throw IOException("getAlerts() cannot be null")
            }
            if (v.test != null) {
                w.name("test")
                mTypeAdapter0.write(w, v.test)
            } else if (v.test == null) {
                throw IOException("getTest() cannot be null")
            }
            if (v.survey != null) {
                w.name("survey")
                mTypeAdapter0.write(w, v.survey)
            } else if (v.survey == null) {
                throw IOException("getSurvey() cannot be null")
            }
            if (v.trialExpirationDate != null) {
                w.name("trialExpirationDate")
                mTypeAdapter1.write(w, v.trialExpirationDate)
            } else if (v.trialExpirationDate == null) {
                throw IOException("getTrialExpirationDate() cannot be null")
            }
            w.endObject()
        }

        /**
         * A JSON null is consumed and returned as null. Any other non-object value is skipped
         * whole and also gives null, so a mistyped field never leaves the reader mid-value.
         */
        override fun read(r: JsonReader): License? {
            val jsonToken = r.peek()
            if (JsonToken.NULL == jsonToken) {
                r.nextNull()
                return null
            }
            if (JsonToken.BEGIN_OBJECT != jsonToken) {
                r.skipValue()
                return null
            }
            r.beginObject()
            // Keys absent from the JSON keep these defaults, e.g. {"policy":"Full"} yields policy
            // FULL, every count 0 and every other state NONE.
            val license = License()
            // Keys may arrive in any order. A repeated key overwrites the earlier value, and
            // unknown keys are skipped so that extra fields are tolerated.
            while (r.hasNext()) {
                val _name: String = r.nextName()
                when (_name) {
                    "policyLicenseCount" -> license.policyLicenseCount = PrimitiveIntTypeAdapter.read(r, license.policyLicenseCount)
                    "trainingLicenseCount" -> license.trainingLicenseCount = PrimitiveIntTypeAdapter.read(r, license.trainingLicenseCount)
                    "standardsLicenseCount" -> license.standardsLicenseCount = PrimitiveIntTypeAdapter.read(r, license.standardsLicenseCount)
                    "assessmentLicenseCount" -> license.assessmentLicenseCount = PrimitiveIntTypeAdapter.read(r, license.assessmentLicenseCount)
                    "policy" -> license.policy = mTypeAdapter0.read(r)
                    "training" -> license.training = mTypeAdapter0.read(r)
                    "standards" -> license.standards = mTypeAdapter0.read(r)
                    "assessments" -> license.assessments = mTypeAdapter0.read(r)
                    "alerts" -> license.alerts = mTypeAdapter0.read(r)
                    "test" -> license.test = mTypeAdapter0.read(r)
                    "survey" -> license.survey = mTypeAdapter0.read(r)
                    "trialExpirationDate" -> license.trialExpirationDate = mTypeAdapter1.read(r)
                    else -> r.skipValue()
                }
            }
            r.endObject()
            // These checks run only after the whole object is consumed, so a failure here leaves
            // the reader past the object's closing brace.
            if (license.policy == null) {
                throw IOException("getPolicy() cannot be null")
            }
            if (license.training == null) {
                throw IOException("getTraining() cannot be null")
            }
            if (license.standards == null) {
                throw IOException("getStandards() cannot be null")
            }
            if (license.assessments == null) {
                throw IOException("getAssessments() cannot be null")
            }
            if (license.alerts == null) {
                throw IOException("getAlerts() cannot be null")
            }
            if (license.test == null) {
                throw IOException("getTest() cannot be null")
            }
            if (license.survey == null) {
                throw IOException("getSurvey() cannot be null")
            }
            if (license.trialExpirationDate == null) {
                throw IOException("getTrialExpirationDate() cannot be null")
            }
            return license
        }

        companion object {
            @JvmField
            val TYPE_TOKEN: TypeToken<License> = TypeToken.get(License::class.java)
        }
    }
}
