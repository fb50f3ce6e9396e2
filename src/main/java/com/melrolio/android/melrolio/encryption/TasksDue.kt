/*
 * Builds supported and unsupported task lists from a map keyed by ObjectSupport.
 */
package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.models.ccmp.task.Task

data class TasksDue(val supportedTasks: List<Task> = listOf(), val unsupportedTasks: List<Task> = listOf()) {
    fun getSupportedTasksList(): List<Task> {
        return supportedTasks
    }

    companion object {
        fun fromTaskMap(taskMap: Map<ObjectSupport, List<Task>>): TasksDue {
            val comparator = DueOnComparator()
            // A missing map key becomes an empty list, and only tasks in the SUPPORTED group are
            // sorted.
            val supportedTasks = taskMap[ObjectSupport.SUPPORTED].orEmpty().sortedWith(comparator)
            val supportedNoDueDate = taskMap[ObjectSupport.SUPPORTED_NO_DUE_DATE].orEmpty()
            // Undated tasks are appended unsorted after the sorted ones, so due dates 5 and 2 plus
            // one undated task give [2, 5, undated].
            val combinedNoMatterDueDate = supportedTasks + supportedNoDueDate
            val unsupportedTasks = taskMap[ObjectSupport.UNSUPPORTED].orEmpty()
            return TasksDue(combinedNoMatterDueDate, unsupportedTasks)
        }

        internal class DueOnComparator : Comparator<Task> {
            override fun compare(a: Task, b: Task): Int {
                // compareValues puts a null dueOn first and orders other values ascending.
                return compareValues(a.dueOn, b.dueOn)
            }
        }
    }
}
