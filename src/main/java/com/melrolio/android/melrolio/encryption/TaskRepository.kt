/*
 * Fetches tasks and sorts them into support categories. The list is flattened into single tasks,
 * grouped by the classifier, and each group is collected back into a list. The groups are then
 * gathered into one insertion-ordered map keyed by ObjectSupport. The small function objects each
 * carry one step of that chain in getTasksGrouped, and getDueTasks hands the resulting map to
 * TasksDue.
 */
package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.api.TaskAPI
import com.melrolio.android.melrolio.models.ccmp.task.Task
import com.melrolio.android.melrolio.models.ccmp.task.TaskStatus
import com.melrolio.android.melrolio.models.ccmp.task.TaskType
import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Function
import io.reactivex.subjects.Subject
import io.reactivex.observables.GroupedObservable
import java.util.concurrent.Callable

private object TaskListFlattener : Function<List<Task>, ObservableSource<out Task>> {
  override fun apply(taskList: List<Task>): ObservableSource<out Task> = Observable.fromIterable(taskList)
}

// Only unsigned signature tasks are supported; they are split further by whether they have a due date.
private object TaskSupportClassifier : Function<Task, ObjectSupport> {
  override fun apply(task: Task): ObjectSupport {
    // Example: a SIGN_DOCUMENT task with status NOT_SIGNED and a dueOn value maps to SUPPORTED,
    // and the same task with dueOn null maps to SUPPORTED_NO_DUE_DATE. Any other type or status
    // maps to UNSUPPORTED.
    val isSupported = task.type == TaskType.SIGN_DOCUMENT && task.status == TaskStatus.NOT_SIGNED
    val support = when {
      isSupported -> if (task.dueOn != null) ObjectSupport.SUPPORTED else ObjectSupport.SUPPORTED_NO_DUE_DATE
      else -> null
    }
    return support ?: ObjectSupport.UNSUPPORTED
  }
}

private object GroupedTaskMapper : Function<GroupedObservable<ObjectSupport, Task>, SingleSource<out Pair<ObjectSupport, List<Task>>>> {
  override fun apply(group: GroupedObservable<ObjectSupport, Task>): SingleSource<out Pair<ObjectSupport, List<Task>>> {
    // The classifier never returns null, so group.key is always set for these groups.
    return group.collect<MutableList<Task>>({ ArrayList() }, { list, task -> list.add(task) })
        .map { list -> group.key!! to list }
  }
}

private object LinkedHashMapSupplier : Callable<MutableMap<ObjectSupport, List<Task>>> {
  override fun call(): MutableMap<ObjectSupport, List<Task>> = LinkedHashMap()
}

private object MapEntryPutter : BiConsumer<MutableMap<ObjectSupport, List<Task>>, Pair<ObjectSupport, List<Task>>> {
  override fun accept(taskMap: MutableMap<ObjectSupport, List<Task>>, entry: Pair<ObjectSupport, List<Task>>) {
    val (support, tasks) = entry
    // groupBy emits each key once, so each put adds a new entry rather than replacing one.
    taskMap[support] = tasks
  }
}

private object IdentityMapMapper : Function<MutableMap<ObjectSupport, List<Task>>, Map<ObjectSupport, List<Task>>> {
  /**
   * Returns the same map instance, only typed as read-only; no copy is made.
   */
  override fun apply(taskMap: MutableMap<ObjectSupport, List<Task>>): Map<ObjectSupport, List<Task>> = taskMap
}

internal class TaskRepository(private val taskAPI: TaskAPI,

    signatureTaskSubject: Subject<Any>,

    testTaskSubject: Subject<Any>

    ) : TagsProvider {

  fun getTasks(completedStatus: String): Single<List<Task>> {
    return taskAPI.getTasksObservable(completedStatus)
        .compose(ResponseListWrapper.SingleResponseListTransformer())
  }

  fun getTasksGrouped(completedStatus: String): Single<Map<ObjectSupport, List<Task>>> {
    return getTasks(completedStatus)
        .flatMapObservable(TaskListFlattener)
        .groupBy(TaskSupportClassifier)
        .flatMapSingle(GroupedTaskMapper)
        .collect(LinkedHashMapSupplier, MapEntryPutter)
        .map(IdentityMapMapper)
  }

  override fun getDueTasks(): Single<TasksDue> {
      val map = getTasksGrouped("never")
      return map.map(TasksDue.Companion::fromTaskMap)
    }
}
