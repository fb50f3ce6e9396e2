/*
 * Runs the search bar of the document viewer: it shows and hides the bar, and it counts the search
 * matches. The constructor subscribes to the activity's lifecycle events. On each Resume it
 * subscribes to the presenter's menu clicks and sets up the view listeners again, and on Pause it
 * drops that click subscription. The click events open or close the bar with a circular reveal,
 * load results and step through them. Stepping works on the shared searchResults and searchIndex,
 * a 1-based position that wraps at both ends.
 */
package com.melrolio.android.melrolio.ui.activities.document

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.res.Resources
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.Toolbar
import com.soldebex.pdf.TextSearchResult
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.browse.action.DocumentSearchEvent
import com.melrolio.android.melrolio.presentation.browse.bottomsheet.BottomSheetState
import com.melrolio.android.melrolio.document.presenter.DocumentViewerOverflowView
import com.melrolio.android.melrolio.ui.activities.ActivityLifecycleEvent
import com.melrolio.android.melrolio.ui.widget.document.DocumentSearchViewLayout
import com.melrolio.android.melrolio.util.createCircularReveal
import com.melrolio.android.melrolio.util.displayKeyboard
import com.melrolio.android.melrolio.util.hideKeyboard
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Contains the [DocumentSearchViewLayout] and handles changes to it.
 */
class SearchViewDelegate(private val parent: DocumentViewerActivity, private val presenter: DocumentViewerOverflowView) {
  /**
   * Each view is looked up in the parent activity the first time it is used, and the result is
   * cached after that.
   */
  private val toolbar: Toolbar by findViewLazily(R.id.toolbar)
  private val searchViewAppBarLayout: View by findViewLazily(R.id.search_view_app_bar_layout)
  private val searchView: DocumentSearchViewLayout by findViewLazily(R.id.search_view)
  // These views are children of the search view and are looked up inside it
  val searchInput: EditText by lazy { searchView.findViewById<View>(R.id.search_input) as EditText }
  private val closeButton: View by lazy { searchView.findViewById<View>(R.id.close_button) as View }
  private val nextMatchButton: View by lazy { searchView.findViewById<View>(R.id.next_match_button) as View }
  private val previousMatchButton: View by lazy { searchView.findViewById<View>(R.id.previous_match_button) as View }
  private val searchResultIteratorTextView: TextView by lazy {
    searchView.findViewById<View>(R.id.search_result_iterator_text_view) as TextView
  }

  /**
   * lifecycleDisposables holds the single lifecycle subscription made at construction, while
   * searchDisposables holds only the menu-click subscription that lives from a Resume to the next
   * Pause.
   */
  private val lifecycleDisposables = CompositeDisposable()
  private val searchDisposables = CompositeDisposable()
  /**
   * Each finished search replaces the whole list, and searchIndex is the 1-based match shown to
   * the user, staying 0 only while there are no results.
   */
  private var searchResults: List<TextSearchResult> = mutableListOf()
  private var searchIndex = 0
  /**
   * The current watcher is kept here so the next setupListeners call can remove it before adding a
   * new one, which leaves at most one watcher on the input.
   */
  private var textWatcher: TextWatcher? = null

  /**
   * Read from the platform resources on every access, not cached.
   */
  private val animationDuration: Long
    get() = parent.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

  private val searchResultText: String
    get() {
      // Formats the current position and the total, for example index 2 with 5 results.
      return parent.getString(R.string.document_viewer_search_result_iterator, searchIndex, searchResults.size)
    }

  init {
    // Subscribing here means lifecycle events are handled from construction onward, before any
    // search subscription exists.
    lifecycleDisposables.add(subscribeLifecycleEvents())
  }

  /**
   * reified lets each property ask for its own View subtype with one helper.
   */
  private inline fun <reified T: View> findViewLazily(@IdRes id: Int) = lazy {
    parent.findViewById<T>(id)
  }

  private fun subscribeLifecycleEvents(): Disposable {
    // Events are moved to the main thread because every handler changes views.
    return parent.reflowEventSubject
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(::handleLifecycleEvent)
  }

  private fun subscribeSearchEvents(): Disposable {
    return presenter.observeMenuClicks()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(::handleSearchEvent)
  }

  /**
   * Resume can arrive many times, so each one adds a fresh click subscription and installs the
   * listeners again over the old ones.
   */
  private fun handleLifecycleEvent(event: ActivityLifecycleEvent) {
    when (event) {
      ActivityLifecycleEvent.Resume -> {
        searchDisposables.add(subscribeSearchEvents())
        setupListeners()
      }
      ActivityLifecycleEvent.Pause -> {
        // clear() rather than dispose() leaves the container usable, so the next Resume can add a
        // fresh subscription.
        searchDisposables.clear()
      }
      else -> Unit
    }
  }

  /**
   * Sends each menu event to the matching view update.
   */
  private fun handleSearchEvent(event: DocumentSearchEvent) {
    when (event) {
      is DocumentSearchEvent.SearchClosed -> { searchClosed() }
      is DocumentSearchEvent.NextResult -> selectNextMatch()
      is DocumentSearchEvent.PreviousResult -> selectPreviousMatch()
      is DocumentSearchEvent.SearchCleared -> { showSearchBar() }
      is DocumentSearchEvent.SearchReset -> {
        // SearchReset hides the counter and both arrows, and showSearchResults shows them again
        // when it has results.
        searchResultIteratorTextView.visibility = View.GONE
        nextMatchButton.visibility = View.GONE
        previousMatchButton.visibility = View.GONE
      }
      is DocumentSearchEvent.OnSearchFinished -> showSearchResults(event.results)
      else -> Unit // a search itself runs in the document view
    }
  }

  /**
   * Plays the reveal in reverse, shrinking from the full radius to 0 around the point (screen
   * width, half the toolbar height), so a 1080 by 84 toolbar gives hypot(1080, 42) ≈ 1080.8. The
   * bar is hidden only in onAnimationEnd so the shrink can be seen, while the input is cleared and
   * the keyboard hidden at once.
   */
  private fun searchClosed() {
    val width = Resources.getSystem().displayMetrics.widthPixels
    val height = toolbar.height / 2
    val radius = Math.hypot(width.toDouble(), height.toDouble()).toFloat()
    val circularRevealAnimator = searchView.createCircularReveal(width, height, radius, 0f)

    circularRevealAnimator.duration = animationDuration
    circularRevealAnimator.addListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator) {
        setSearchBarVisible(false)
      }
    })

    circularRevealAnimator.start()
    searchInput.setText("")
    searchInput.clearFocus()
    searchInput.hideKeyboard()
    parent.requirementViewDelegate.requirementStateSubject.onNext(BottomSheetState.Peeking)
  }

  /**
   * With no results the index stays 0, so the counter shows 0 of 0 and the arrows are not touched.
   * Otherwise it starts at the first match.
   */
  private fun showSearchResults(results: List<TextSearchResult>) {
    searchResults = results
    searchIndex = 0

    if (!results.isEmpty()) {
      searchIndex++
      nextMatchButton.visibility = View.VISIBLE
      previousMatchButton.visibility = View.VISIBLE
    }

    searchResultIteratorTextView.visibility = View.VISIBLE
    searchResultIteratorTextView.text = searchResultText
  }

  private fun setupListeners() {
    // The IME search action is reported as handled even when the input is blank, so the key is
    // consumed without opening anything.
    searchInput.setOnEditorActionListener { _, actionId, _ ->
      var handled = false
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        if (!searchInput.text.toString().isBlank()) {
          presenter.openUrl(searchInput.text.toString())
          searchInput.hideKeyboard()
        }
        handled = true
      }
      handled
    }

    textWatcher?.let { searchInput.removeTextChangedListener(it) }
    val watcher = object : TextWatcher {
      override fun afterTextChanged(s: Editable) {
        presenter.retry()
      }

      override fun beforeTextChanged(s: CharSequence, start: Int,
          count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence, start: Int,
          before: Int, count: Int) {
      }
    }
    searchInput.addTextChangedListener(watcher)
    textWatcher = watcher

    // Every setup starts with the search bar hidden and the normal action bar shown.
    setSearchBarVisible(false)
    closeButton.setOnClickListener {
      searchClosed()
      presenter.clearSelection()
    }

    nextMatchButton.setOnClickListener { presenter.showDownloadError() }
    previousMatchButton.setOnClickListener { presenter.cancelDownload() }
  }

  /**
   * Goes forward and wraps from the last match to the first, so with 3 results 3 → 1, and with
   * none it does nothing and leaves the index at 0.
   */
  private fun selectNextMatch() {
    if (searchResults.isEmpty())
      return

    if (searchIndex == searchResults.size) {
      searchIndex = 1
    } else {
      searchIndex++
    }

    searchResultIteratorTextView.text = searchResultText
  }

  /**
   * Goes backward and wraps from the first match to the last, so with 3 results 1 → 3.
   */
  private fun selectPreviousMatch() {
    if (searchResults.isEmpty())
      return

    if (searchIndex == 1) {
      searchIndex = searchResults.size
    } else {
      searchIndex--
    }

    searchResultIteratorTextView.text = searchResultText
  }

  /**
   * Keeps the activity's action bar and the search app bar exclusive, with exactly one of them
   * shown.
   */
  fun setSearchBarVisible(visible: Boolean) {
    if (visible) {
      parent.supportActionBar?.hide()
      searchViewAppBarLayout.visibility = View.VISIBLE
    } else {
      parent.supportActionBar?.show()
      searchViewAppBarLayout.visibility = View.GONE
    }
  }

  /**
   * Grows the reveal from 0 to the full radius around (screen width, toolbar height). The bar is
   * made visible before the animator is created, then the input takes focus with the keyboard and
   * the bottom sheet is hidden.
   */
  fun showSearchBar() {
    val width = Resources.getSystem().displayMetrics.widthPixels
    val height = toolbar.height
    val radius = Math.hypot(width.toDouble(), height.toDouble()).toFloat()
    setSearchBarVisible(true)
    val circularRevealAnimator = searchView.createCircularReveal(width, height, 0f, radius)

    circularRevealAnimator.duration = animationDuration
    circularRevealAnimator.start()
    searchInput.requestFocus()
    searchInput.displayKeyboard()
    parent.requirementViewDelegate.requirementStateSubject.onNext(BottomSheetState.Hidden)
  }
}
