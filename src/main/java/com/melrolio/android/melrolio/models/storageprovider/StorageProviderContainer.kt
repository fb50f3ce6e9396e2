/*
 * Converts storage provider container records to and from JSON through a hand-written Gson
 * adapter, not reflection. The data class holds the fields with defaults, and the nested
 * TypeAdapter holds one child adapter per nested type, built once when the adapter is constructed.
 * Reading starts from a default instance and overwrites only the keys found in the JSON. Writing
 * always emits the required fields and the boolean, and emits id, name and objectType only when
 * they are non-null. Gson must be able to supply adapters for every nested type before this
 * adapter can be built.
 */
package com.melrolio.android.melrolio.models.storageprovider

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.bind.TypeAdapters
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.document.BreadcrumbTrail
import com.melrolio.android.melrolio.models.ccmp.document.SupportedFileExtension
import com.vimeo.stag.KnownTypeAdapters.ListInstantiator
import com.vimeo.stag.KnownTypeAdapters.ListTypeAdapter
import com.vimeo.stag.KnownTypeAdapters.PrimitiveBooleanTypeAdapter
import java.io.IOException

/**
 * Every property has a default, so the no-argument constructor used by the reader gives a valid
 * empty container: UNSUPPORTED extension, NOT_IMPORTED status, empty lists and false for the
 * hidden-targets flag.
 */
data class StorageProviderContainer(

    @SerializedName("extension")
    var fileExtension: SupportedFileExtension = SupportedFileExtension.UNSUPPORTED,

    @SerializedName("folderContentsImportCountCounts")
    var folderContentsImportCountCounts: FileImportCount = FileImportCount(),

    @SerializedName("contentLinks")
    var contentLinks: List<ContentLink> = emptyList(),

    @SerializedName("importedTargets")
    var importedTargets: List<ImportTarget> = emptyList(),

    @SerializedName("hasHiddenImportedTargets")
    var hasHiddenImportedTargets: Boolean = false,

    @SerializedName("id")
    var id: String? = null,

    @SerializedName("name")
    var name: String? = null,

    @SerializedName("objectType")
    var objectType: ObjectType? = null,

    @SerializedName("fileImportStatus")
    var fileImportStatus: FileImportStatus = FileImportStatus.NOT_IMPORTED,

    @SerializedName("breadcrumbs")
    var breadcrumbs: List<BreadcrumbTrail> = emptyList()
) {
    /**
     * Takes the Gson instance so that it can look up the adapters for nested types, including any
     * adapters registered in that Gson instance.
     */
    class TypeAdapter(private val gson: Gson) : com.google.gson.TypeAdapter<StorageProviderContainer>() {
        private val fileExtensionAdapter = gson.getAdapter(TypeToken.get(SupportedFileExtension::class.java))
        private val fileImportCountAdapter = gson.getAdapter(FileImportCount.TypeAdapter.TYPE_TOKEN)
        private val contentLinkAdapter = gson.getAdapter(ContentLink.TypeAdapter.TYPE_TOKEN)
        /**
         * Wraps the element adapter so that a JSON array becomes a List built by ListInstantiator;
         * the adapters for importedTargets and breadcrumbs below are built the same way.
         */
        private val contentLinksAdapter: com.google.gson.TypeAdapter<List<ContentLink>> =
            ListTypeAdapter(contentLinkAdapter, ListInstantiator())
        private val importTargetAdapter = gson.getAdapter(ImportTarget.TypeAdapter.TYPE_TOKEN)
        private val importedTargetsAdapter: com.google.gson.TypeAdapter<List<ImportTarget>> =
            ListTypeAdapter(importTargetAdapter, ListInstantiator())
        private val objectTypeAdapter = gson.getAdapter(TypeToken.get(ObjectType::class.java))
        private val fileImportStatusAdapter = gson.getAdapter(FileImportStatus.TypeAdapter.TYPE_TOKEN)
        private val breadcrumbTrailAdapter = gson.getAdapter(BreadcrumbTrail.TypeAdapter.TYPE_TOKEN)
        private val breadcrumbsAdapter: com.google.gson.TypeAdapter<List<BreadcrumbTrail>> =
            ListTypeAdapter(breadcrumbTrailAdapter, ListInstantiator())


        @Throws(IOException::class)
        override fun read(reader: JsonReader): StorageProviderContainer? {
            // Peeks first so that a null or non-object value can be consumed without starting an
            // object.
            val peek = reader.peek()
            if (JsonToken.NULL == peek) {
                reader.nextNull()
                return null
            }
            // Any other token, such as an array or a string, is skipped as a whole value and read
            // as null rather than raising an error, so the reader stays in place for the next
            // value.
            if (JsonToken.BEGIN_OBJECT != peek) {
                reader.skipValue()
                return null
            }

            reader.beginObject()
            // Keys missing from the JSON keep their constructor defaults; for example, {"id":"a"}
            // gives id "a", the UNSUPPORTED extension and empty lists.
            val instance = StorageProviderContainer()
            while (reader.hasNext()) {
                // Keys can come in any order, and unknown keys are skipped. A null "extension"
                // falls back to UNSUPPORTED, but a null "fileImportStatus" throws at once. The
                // boolean read passes the current field value as its fallback.
                when (reader.nextName()) {
                    "extension" ->
                        instance.fileExtension = fileExtensionAdapter.read(reader) ?: SupportedFileExtension.UNSUPPORTED
                    "folderContentsImportCountCounts" ->
                        instance.folderContentsImportCountCounts = fileImportCountAdapter.read(reader)
                    "contentLinks" ->
                        instance.contentLinks = contentLinksAdapter.read(reader)
                    "importedTargets" ->
                        instance.importedTargets = importedTargetsAdapter.read(reader)
                    "hasHiddenImportedTargets" ->
                        instance.hasHiddenImportedTargets = PrimitiveBooleanTypeAdapter.read(reader, instance.hasHiddenImportedTargets)
                    "id" ->
                        instance.id = TypeAdapters.STRING.read(reader)
                    "name" ->
                        instance.name = TypeAdapters.STRING.read(reader)
                    "objectType" ->
                        instance.objectType = objectTypeAdapter.read(reader)
                    "fileImportStatus" ->
                        instance.fileImportStatus = fileImportStatusAdapter.read(reader)
                            ?: throw IOException("getFileImportStatus() cannot be null")
                    "breadcrumbs" ->
                        instance.breadcrumbs = breadcrumbsAdapter.read(reader)
                    else ->
                        reader.skipValue()

                }
            }
            // Must match beginObject above, or the reader is left inside this object.
            reader.endObject()

            // These checks reject an instance whose required fields ended up null after reading;
            // only id, name and objectType may stay null.
            if (instance.fileExtension == null)
                throw IOException("getFileExtension() cannot be null")
            if (instance.folderContentsImportCountCounts == null)
                throw IOException("getFolderContentsImportCountCounts() cannot be null")
            if (instance.contentLinks == null)
                throw IOException("getContentLinks() cannot be null")
            if (instance.importedTargets == null)
                throw IOException("getImportedTargets() cannot be null")
            if (instance.fileImportStatus == null)
                throw IOException("getFileImportStatus() cannot be null")
            if (instance.breadcrumbs == null)
                throw IOException("getBreadcrumbs() cannot be null")

            return instance
        }


        /**
         * The write order is extension, counts, contentLinks, importedTargets,
         * hasHiddenImportedTargets, then any non-null id, name and objectType, then
         * fileImportStatus and breadcrumbs.
         */
        @Throws(IOException::class)
        override public fun write(writer: JsonWriter, instance: StorageProviderContainer?) {
            // A null container becomes a JSON null, which read turns back into null.
            if (instance == null) {
                writer.nullValue()
                return
            }

            writer.beginObject()

            // For each required field, either the name and value are written or an IOException is
            // thrown; an exception thrown here leaves the writer partway through an open object.
            if (instance.fileExtension != null) {
                writer.name("extension")
                fileExtensionAdapter.write(writer, instance.fileExtension)
            } else if (instance.fileExtension == null) {
                throw IOException("getFileExtension() cannot be null")
            }

            if (instance.folderContentsImportCountCounts != null) {
                writer.name("folderContentsImportCountCounts")
                fileImportCountAdapter.write(writer, instance.folderContentsImportCountCounts)
            } else if (instance.folderContentsImportCountCounts == null) {
                throw IOException("getFolderContentsImportCountCounts() cannot be null")
            }

            if (instance.contentLinks != null) {
                writer.name("contentLinks")
                contentLinksAdapter.write(writer, instance.contentLinks)
            } else if (instance.contentLinks == null) {
                throw IOException("getContentLinks() cannot be null")
            }

            if (instance.importedTargets != null) {
                writer.name("importedTargets")
                importedTargetsAdapter.write(writer, instance.importedTargets)
            } else if (instance.importedTargets == null) {
                throw IOException("getImportedTargets() cannot be null")
            }

            // The flag has no null case, so it is written even when false.
            writer.name("hasHiddenImportedTargets")
            writer.value(instance.hasHiddenImportedTargets)


            // Optional strings are left out when null instead of being written as JSON null, and
            // reading the output back leaves them at their null default.
            if (instance.id != null) {
                writer.name("id")
                TypeAdapters.STRING.write(writer, instance.id)
            }

            if (instance.name != null) {
                writer.name("name")
                TypeAdapters.STRING.write(writer, instance.name)
            }

            if (instance.objectType != null) {
                writer.name("objectType")
                objectTypeAdapter.write(writer, instance.objectType)
            }

            // fileImportStatus is required on write just as on read, so round-tripping never
            // produces a missing status.
            if (instance.fileImportStatus != null) {
                writer.name("fileImportStatus")
                fileImportStatusAdapter.write(writer, instance.fileImportStatus)
            } else if (instance.fileImportStatus == null) {
                throw IOException("getFileImportStatus() cannot be null")
            }

            if (instance.breadcrumbs != null) {
                writer.name("breadcrumbs")
                breadcrumbsAdapter.write(writer, instance.breadcrumbs)
            } else if (instance.breadcrumbs == null) {
                throw IOException("getBreadcrumbs() cannot be null")
            }

            // Closes the object opened at the start; every non-throwing path through write reaches
            // this line.
            writer.endObject()
        }

        companion object {
            /**
             * Exposed as a static field so that other adapters, and Java code, can fetch this
             * adapter by calling gson.getAdapter with this token, as this class does for
             * FileImportCount and the others.
             */
            @JvmField
            val TYPE_TOKEN: TypeToken<StorageProviderContainer> = TypeToken.get(StorageProviderContainer::class.java)
        }
    }
}
