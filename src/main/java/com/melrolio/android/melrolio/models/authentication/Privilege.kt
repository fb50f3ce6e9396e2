/*
 * Enumerates the privilege names exchanged as JSON. Each constant carries its wire string twice:
 * once in the Gson SerializedName annotation, which Gson uses to map JSON strings to constants and
 * back, and once in the serializedName property, which Kotlin code can read without going through
 * Gson.
 */
package com.melrolio.android.melrolio.models.authentication

import com.google.gson.annotations.SerializedName

/**
 * Every constructor argument must equal its annotation text. Gson follows only the annotation, so
 * a mismatch, such as a constant annotated "admin" but built with "admins", would make
 * serializedName disagree with what Gson reads and writes.
 */
enum class Privilege(val serializedName: String) {
    @SerializedName("send_messages") SEND_MESSAGES("send_messages"),
    @SerializedName("send_messages_to_groups") SEND_MESSAGES_TO_GROUPS("send_messages_to_groups"),
    @SerializedName("copy_messages_as_email") COPY_MESSAGES_AS_EMAIL("copy_messages_as_email"),
    @SerializedName("view_messages") VIEW_MESSAGES("view_messages"),
    @SerializedName("search_workflows") SEARCH_WORKFLOWS("search_workflows"),
    @SerializedName("create_manual") CREATE_MANUAL("create_manual"),
    @SerializedName("create_folder") CREATE_FOLDER("create_folder"),
    @SerializedName("search_users") SEARCH_USERS("search_users"),
    @SerializedName("search_documents_as_admin") SEARCH_DOCUMENTS_AS_ADMIN("search_documents_as_admin"),
    @SerializedName("search_tests") SEARCH_TESTS("search_tests"),
    @SerializedName("search_surveys") SEARCH_SURVEYS("search_surveys"),
    @SerializedName("search_courses_as_admin") SEARCH_COURSES_AS_ADMIN("search_courses_as_admin"),
    @SerializedName("search_assessments") SEARCH_ASSESSMENTS("search_assessments"),
    @SerializedName("search_certificates") SEARCH_CERTIFICATES("search_certificates"),
    @SerializedName("search_groups") SEARCH_GROUPS("search_groups"),
    @SerializedName("search_document_review_list") SEARCH_DOCUMENT_REVIEW_LIST("search_document_review_list"),
    @SerializedName("search_comments") SEARCH_COMMENTS("search_comments"),
    @SerializedName("search_user_event_log") SEARCH_USER_EVENT_LOG("search_user_event_log"),
    @SerializedName("create_user") CREATE_USER("create_user"),
    @SerializedName("create_document") CREATE_DOCUMENT("create_document"),
    @SerializedName("create_test") CREATE_TEST("create_test"),
    @SerializedName("create_survey") CREATE_SURVEY("create_survey"),
    @SerializedName("create_course") CREATE_COURSE("create_course"),
    @SerializedName("create_certificate") CREATE_CERTIFICATE("create_certificate"),
    @SerializedName("create_group") CREATE_GROUP("create_group"),
    @SerializedName("access_reports") ACCESS_REPORTS("access_reports"),
    @SerializedName("access_admin_menu") ACCESS_ADMIN_MENU("access_admin_menu"),
    @SerializedName("admin") ADMIN("admin"),
    @SerializedName("master_admin") MASTER_ADMIN("master_admin"),
    /**
     * NONE is an ordinary constant bound to the literal string "none". Nothing in this enum turns
     * a JSON value that matches no annotation into NONE.
     */
    @SerializedName("none") NONE("none")
}
