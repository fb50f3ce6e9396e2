package com.melrolio.android.melrolio.models.ccmp.document

import com.google.gson.annotations.SerializedName

/**
 * An enum containing the default types for IANA media types
 */
enum class IANAMediaTypes(val serializedName: String) {

    /**
     * Application data
     */
    @SerializedName("Application")
    APPLICATION(serializedName = "Application"),

    /**
     * Audio files
     */
    @SerializedName("Audio")
    AUDIO(serializedName = "Audio"),

    /**
     * Images
     */
    @SerializedName("Image")
    IMAGE(serializedName = "Image"),

    /**
     * Messages
     */
    @SerializedName("Message")
    MESSAGE(serializedName = "Message"),

    /**
     * Models (3D models)
     */
    @SerializedName("Model")
    MODEL(serializedName = "Model"),

    /**
     * Covers messages whose body is made of several parts, each of which can have its own media
     * type.
     */
    @SerializedName("Multipart")
    MULTIPART(serializedName = "Multipart"),

    /**
     * Text documents
     */
    @SerializedName("Text")
    TEXT(serializedName = "Text"),

    /**
     * Videos
     */
    @SerializedName("Video")
    VIDEO(serializedName = "Video")
}
