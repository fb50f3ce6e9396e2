/*
 * Keeps a stack of browse providers and republishes the top one's data as its own stream, so
 * callers deal with one object per named stack. Pushing or popping first emits a root state into
 * the subject. It then switches one subscription to the new top provider, whose emissions become
 * NavValues carrying this stack's name and the current title. Refresh, paging and sync go to the
 * top provider, while change requests reach every provider in the stack.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import com.melrolio.android.melrolio.ui.widget.browse.provider.exception.NavigateUpFromRootException
import com.melrolio.android.melrolio.ui.widget.browse.navigation.request.ChangeRequest
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import java.util.LinkedList

/**
 * Represents a single stack of BaseBrowseProvider.
 *
 * It is the entry point for all operations for the contained providers.
 * */
class NavigationProvider(

private val providerStackName: String
) : BaseBrowseProvider() {

  /**
   * Being a BehaviorSubject, it replays the latest state at once to each new subscriber of
   * navStream.
   */
  private val data: Subject<NavValue> = BehaviorSubject.create()

  private val titleSubject = BehaviorSubject.createDefault("")

  /**
   * Data providers contained in this stack; the last one is the top.
   * */
  private val providerList = LinkedList<BaseBrowseProvider>()

  /**
   * Subscription to the top provider's data, replaced only in setObservedProvider and disposed by
   * resetStack; it starts disposed so the first dispose call does nothing.
   */
  @Volatile
  private var observation: Disposable = Disposables.disposed()

  /**
   * Only the provider and items come from upstream; name and title are read from valueFactory at
   * mapping time, so each value carries the last published title.
   */
  private val navStream = data
      .map { navValue ->
        valueFactory
            .copy(
                browseProvider = navValue.browseProvider,
                browseItems = navValue.browseItems
            )
      }

  fun syncWithTitle(): Completable {
    return Completable
        .fromCallable {
          // The root state is emitted before the top provider is asked to sync.
          data.onNext(createRootState())
        }
        .andThen(sync())
  }

  fun canNavigateUp(): Boolean {
    // The bottom provider is the root, so going up needs at least two; an empty stack also gives
    // false.
    return providerList.size > 1
  }

  fun findTopProvider(): Maybe<BaseBrowseProvider> {
    // Completes empty on an empty stack instead of failing, unlike currentTopProvider.
    return Maybe.create {
      if (hasProviders()) {
        it.onSuccess(providerList.last)
      } else {
        it.onComplete()
      }
    }
  }

  fun getStackSize(): Int {
    return providerList.size
  }

  val currentTopProvider: Single<BaseBrowseProvider>
    get() {
      return Single.fromCallable {
        // LinkedList.last throws NoSuchElementException when empty, so the Single errors and
        // refresh, requestMore, sync and navigateUp fail with it.
        providerList.last
      }
    }

  fun hasProviders(): Boolean {
    return providerList.isNotEmpty()
  }

  /**
   * Called with a new provider to push.
   * */
  fun pushProvider(browseDataProvider: BaseBrowseProvider): Completable {
    return Completable
        .fromCallable {
          data.onNext(createRootState())
        }
        .doOnComplete {
          // Runs only after the root state was emitted, so observers see the root state before the
          // new provider's data.
          providerList.add(browseDataProvider)
          setObservedProvider(browseDataProvider)
        }
  }

  fun navigateUp(): Completable {
    return Completable
        .fromCallable {
          // With one provider this throws; with two, one is removed and only the root remains.
          if (!canNavigateUp()) {
            throw NavigateUpFromRootException()
          }

          // Popping must happen before currentTopProvider is read, so the rebind below targets the
          // new top.
          providerList.removeLast()

          data.onNext(createRootState())
        }
        .andThen(currentTopProvider)
        .doOnSuccess {
          setObservedProvider(it)
        }
        .ignoreElement()
        .andThen(sync())
  }

  fun resetStack(): Completable {
    return Completable
        .fromCallable {
          com.toxicbakery.logging.Arbor.d("Reset")
          data.onNext(createRootState())
          // Disposed before clearing so the old top provider cannot keep pushing into data after
          // the reset; the title is left unchanged.
          observation.dispose()
          providerList.clear()
        }
  }

  private fun setObservedProvider(browseDataProvider: BaseBrowseProvider) {
    // The lock makes dispose and replace one step, and the volatile field lets other threads see
    // the new subscription.
    synchronized(this) {
      observation.dispose()

      observation = browseDataProvider
          .observeData()
          .subscribe {
            data.onNext(it)
          }

      publishTitle(browseDataProvider)
    }
  }

  // Only titled providers contribute a title; any other provider clears it.
  private fun publishTitle(browseDataProvider: BaseBrowseProvider) {
    val title = if (browseDataProvider is BaseBrowseProvider2) {
      browseDataProvider.title
    } else {
      ""
    }

    titleSubject.onNext(title)
  }

  override fun hasMore(): Boolean {
    throw Exception("Unsupported")
  }

  override fun observeData(): Observable<NavValue> {
    return navStream
  }

  override val valueFactory: NavValue
    get() {
      return NavValue(
          providerStackName = providerStackName,
          browseProvider = this,
          title = titleSubject.value!!
      )
    }

  override fun loadInitialPage(): Single<NavValue> {
    throw Exception("Unsupported")
  }

  override fun loadNextPage(): Single<NavValue> {
    throw Exception("Unsupported")
  }

  /**
   * This will forward our request to all providers managed by this stack.
   * */
  override fun <T : Any> applyChangeRequests(requests: List<ChangeRequest<T>>): Completable {
    // providerList is read at subscribe time, not at call time; an empty stack completes at once,
    // and requests to the providers run through flatMapCompletable without waiting on each other.
    return Observable
        .fromCallable {
          providerList
        }
        .flatMap {
          Observable.fromIterable(it)
        }
        .flatMapCompletable {
          it.applyChangeRequests(requests)
        }
  }

  override fun refresh(): Completable {
    return currentTopProvider
        .flatMapCompletable {
          it.refresh()
        }
  }

  override fun requestMore(): Completable {
    return currentTopProvider
        .flatMapCompletable {
          it.requestMore()
        }
  }

  override fun sync(): Completable {
    return currentTopProvider
        .flatMapCompletable {
          it.sync()
        }
  }

}
