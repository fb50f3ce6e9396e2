/*
 * Declares a browse contract whose one declared method, showAction, takes a value from the sealed
 * Action hierarchy. Actions with no data are singleton objects, so they compare by identity.
 * Actions that carry strings are classes with hand-written equals, hashCode and toString. Equality
 * compares every field, and hashCode folds the field hashes together with the multiplier 31. So
 * two actions built from the same strings count as equal and land in the same hash bucket.
 */
package com.melrolio.android.melrolio.ui.widget.browse

import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

/**
 * The interface extends MvpPresenter with BrowseView as its type argument, and adds showAction as
 * its one declared method.
 */
interface BrowseView2 : MvpPresenter<BrowseView> {

    /**
     * Handles the given browse action.
     */
    fun showAction(a: Action)

    /**
     * Because Action is sealed, a Kotlin when over it can list every subtype and skip the else
     * branch.
     */
    sealed class Action {
        object Refresh : Action()
        object Retry : Action()
        object Back : Action()
        object Close : Action()
        object Dismiss : Action()
        object Reset : Action()
        // Query("a") equals another Query("a") and shares its hash, since both come only from the
        // query string.
        class Query(val query: String) : Action() {
            override fun equals(other: Any?) = when {
                this === other -> true
                other is Query -> query == other.query
                else -> false
            }

            override fun hashCode() = query.hashCode()

            override fun toString() = "Query(query=$query)"

        }
        class QueryStorageProvider(val query: String, val providerId: String) : Action() {
            override fun equals(other: Any?) = when {
                this === other -> true
                other is QueryStorageProvider -> query == other.query && providerId == other.providerId
                else -> false
            }

            /**
             * The order of fields matters: if query hashes to 1 and providerId hashes to 2, the
             * result is 1*31+2 = 33, while swapping the values gives 2*31+1 = 63. Int overflow
             * wraps silently, which is harmless for hashing.
             */
            override fun hashCode() = query.hashCode() * 31 + providerId.hashCode()

            override fun toString() = "QueryStorageProvider(query=$query, providerId=$providerId)"

        }
        class QueryStorageProviderFolder(val query: String, val providerId: String, private val folderId: String) : Action() {
            override fun equals(other: Any?) = when {
                this === other -> true
                other is QueryStorageProviderFolder -> query == other.query && providerId == other.providerId && folderId == other.folderId
                else -> false
            }

            /**
             * The hash folds fields left to right: with hashes 1, 2 and 3 the result is
             * (1*31+2)*31+3 = 1026.
             */
            override fun hashCode() = (query.hashCode() * 31 + providerId.hashCode()) * 31 + folderId.hashCode()

            override fun toString() = "QueryStorageProviderFolder(query=$query, providerId=$providerId, folderId=$folderId)"
        }
        class TitleChanged(val title: String) : Action() {
            override fun equals(other: Any?) = when {
                this === other -> true
                other is TitleChanged -> title == other.title
                else -> false
            }

            override fun hashCode() = title.hashCode()

            override fun toString() = "TitleChanged(title=$title)"
        }

        class OpenFolder(val id: String, val name: String) : Action() {
            override fun equals(other: Any?) = when {
                this === other -> true
                // Two OpenFolder values match only when both id and name match, so the same id
                // with a different name is a different action.
                other is OpenFolder -> id == other.id && name == other.name
                else -> false
            }

            override fun hashCode() = id.hashCode() * 31 + name.hashCode()

            override fun toString() = "OpenFolder(id=$id, name=$name)"

        }

        // Here id is private, so it takes part in equals, hashCode and toString but can't be read
        // from outside the class.
        class OpenTag(private val id: String, val name: String) : Action() {
            override fun equals(other: Any?) = when {
                this === other -> true
                other is OpenTag -> id == other.id && name == other.name
                else -> false
            }

            override fun hashCode() = id.hashCode() * 31 + name.hashCode()

            override fun toString() = "OpenTag(id=$id, name=$name)"

        }

        class OpenGroup(val id: String, val name: String) : Action() {
            override fun equals(other: Any?) = when {
                this === other -> true
                other is OpenGroup -> id == other.id && name == other.name
                else -> false
            }

            override fun hashCode() = id.hashCode() * 31 + name.hashCode()

            override fun toString() = "OpenGroup(id=$id, name=$name)"

        }

        class OpenStorageProvider(val id: String, val name: String) : Action() {
            override fun equals(other: Any?) = when {
                this === other -> true
                other is OpenStorageProvider -> id == other.id && name == other.name
                else -> false
            }

            override fun hashCode() = id.hashCode() * 31 + name.hashCode()

            override fun toString() = "OpenStorageProvider(id=$id, name=$name)"

        }

        class OpenStorageProviderFolder(val id: String, val providerId: String, val name: String) : Action() {
            override fun equals(other: Any?) = when {
                this === other -> true
                other is OpenStorageProviderFolder -> id == other.id && providerId == other.providerId && name == other.name
                else -> false
            }

            /**
             * The fold order is id, providerId, name, which is the same order that equals and
             * toString use.
             */
            override fun hashCode() = (id.hashCode() * 31 + providerId.hashCode()) * 31 + name.hashCode()

            override fun toString() = "OpenStorageProviderFolder(id=$id, providerId=$providerId, name=$name)"

        }

        // All three fields are private nullable vars that start as null, and the constructor is
        // protected.
        class OpenStorageProviderDocument protected constructor() : Action() {
            private var id: String? = null
            private var providerId: String? = null
            private var name: String? = null

            override fun equals(other: Any?) = when {
                this === other -> true
                other is OpenStorageProviderDocument -> id == other.id && providerId == other.providerId && name == other.name
                else -> false
            }

            /**
             * Each null field counts as 0, so an instance with all fields null hashes to
             * ((0*31+0)*31+0) = 0. Because equals uses ==, two all-null instances are also equal.
             */
            override fun hashCode() = ((id?.hashCode() ?: 0) * 31 + (providerId?.hashCode() ?: 0)) * 31 + (name?.hashCode() ?: 0)

            override fun toString() = "OpenStorageProviderDocument(id=$id, providerId=$providerId, name=$name)"
        }
    }
}
