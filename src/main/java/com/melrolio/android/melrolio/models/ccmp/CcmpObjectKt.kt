/*
 * Maps an ICCMPObject to the SVG path string resource for its icon, read through the given
 * Context. iconSvgPath chooses by objectType. The two document kinds, DOCUMENT and
 * EXTERNAL_STORAGE_PROVIDER_DOCUMENT, are passed to the private getDocumentStatusIcon, which
 * chooses by objectStatus instead. JvmName fixes the Java class name that holds these top-level
 * functions.
 */
@file:JvmName("CcmpObjectKt")

package com.melrolio.android.melrolio.models.ccmp

import android.content.Context

import com.melrolio.android.melrolio.R

/**
 * Only ARCHIVED and DRAFT have their own icons. Any other status falls back to the generic file
 * icon, so a new status compiles here without change but gets no icon of its own.
 */
private fun ICCMPObject.getDocumentStatusIcon(context: Context): String {
    return when (objectStatus) {
        ObjectStatus.ARCHIVED -> context.getString(R.string.browse_icon_document_archived)
        ObjectStatus.DRAFT -> context.getString(R.string.browse_icon_document_draft)
        else -> context.getString(R.string.browse_icon_file)
    }
}

/**
 * This when has no else branch, so it must cover every ObjectType case. Adding a case stops this
 * from compiling until a branch is added for it.
 */
fun ICCMPObject.iconSvgPath(context: Context): String {
    return when (objectType) {
        ObjectType.ASSESSMENT -> context.getString(R.string.browse_icon_assessment)
        ObjectType.CERTIFICATE -> context.getString(R.string.browse_icon_certificate)
        ObjectType.COURSE -> context.getString(R.string.browse_icon_course)
        // For example, a DOCUMENT in DRAFT resolves to browse_icon_document_draft. The same object
        // typed FILE gets browse_icon_file whatever its status.
        ObjectType.DOCUMENT -> this.getDocumentStatusIcon(context)
        ObjectType.DOCUMENT_REVISION -> context.getString(R.string.browse_icon_document_revision)
        ObjectType.DOCUMENT_TYPE -> context.getString(R.string.browse_icon_document_type)
        ObjectType.FILE -> context.getString(R.string.browse_icon_file)
        ObjectType.FOLDER -> context.getString(R.string.browse_icon_folder)
        ObjectType.GROUP -> context.getString(R.string.browse_icon_group)
        ObjectType.MANUAL -> context.getString(R.string.browse_icon_manual)
        ObjectType.MANUAL_REVISION -> context.getString(R.string.browse_icon_manual_revision)
        ObjectType.NODE -> context.getString(R.string.browse_icon_node)
        ObjectType.PROVEN_ASSESSMENT -> context.getString(R.string.browse_icon_proven_assessment)
        ObjectType.ROLE -> context.getString(R.string.browse_icon_role)
        ObjectType.SEAT -> context.getString(R.string.browse_icon_seat)
        ObjectType.SECTION -> context.getString(R.string.browse_icon_section)
        ObjectType.STANDARD -> context.getString(R.string.browse_icon_standard)
        ObjectType.STANDARDS_MANUAL_REVISION -> context.getString(R.string.browse_icon_standards_manual_revision)
        ObjectType.SUBTYPE -> context.getString(R.string.browse_icon_subtype)
        ObjectType.SURVEY -> context.getString(R.string.browse_icon_survey)
        ObjectType.TAG -> context.getString(R.string.browse_icon_tag)
        ObjectType.TEST -> context.getString(R.string.browse_icon_test)
        ObjectType.TRAINING_REQUEST -> context.getString(R.string.browse_icon_training_request)
        ObjectType.USER -> context.getString(R.string.browse_icon_user)
        ObjectType.EXTERNAL_STORAGE_PROVIDER -> context.getString(R.string.browse_icon_external_storage_provider)
        ObjectType.EXTERNAL_STORAGE_PROVIDER_FOLDER -> context.getString(R.string.browse_icon_external_storage_provider_folder)
        // External documents use the same status-based choice as DOCUMENT.
        ObjectType.EXTERNAL_STORAGE_PROVIDER_DOCUMENT -> this.getDocumentStatusIcon(context)
    }
}
