package com.melrolio.android.melrolio.models.ccmp.folder

import com.google.gson.annotations.SerializedName

/**
 * Enum of folder source.
 * @param serializedName is the name that will be serialized
 */
enum class FolderSource(val serializedName: String) {
    /**
     * The annotation and serializedName carry the same string; change both together or enum JSON
     * and serializedName will disagree.
     */
    @SerializedName("UserInput")
    USER_INPUT("UserInput"),

    @SerializedName("ExternalStorageProvider")
    EXTERNAL_STORAGE_PROVIDER("ExternalStorageProvider")
}
