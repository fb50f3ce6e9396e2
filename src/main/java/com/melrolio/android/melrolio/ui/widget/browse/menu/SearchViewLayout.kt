/*
 * Hosts a search screen that switches among three layouts (search entry with an empty state, entry
 * with results, and results with a navigation toolbar) by applying one ConstraintSet per
 * SearchState. Text typed in the entry passes through a debounced subject and becomes query
 * actions for the embedded BrowseViewLayout. Browse events arriving through onBrowseEvent are
 * filtered to this layout's BrowseContext, then turned into open, depth and title handling. A
 * BehaviorSubject holds the current state, and its subscriber applies the matching constraints.
 * Subscriptions are made on attach and cleared on detach, so onFinishInflate must build the
 * constraint sets before the first attach replays the state.
 */
package com.melrolio.android.melrolio.ui.widget.browse.menu

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintSet
import com.caverock.androidsvg.SVGImageView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.browse.action.AnswerCountable
import com.melrolio.android.melrolio.browse.action.BrowseAction as BrowseEvent
import com.melrolio.android.melrolio.ui.mvp.MvpLayout
import com.melrolio.android.melrolio.ui.widget.browse.BrowseContext
import com.melrolio.android.melrolio.ui.widget.browse.BrowseView2 as BrowseView
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewLayout
import com.melrolio.android.melrolio.util.ScrollPosition
import com.melrolio.android.melrolio.util.bindView
import com.melrolio.android.melrolio.util.constraintSet
import com.melrolio.android.melrolio.util.dpToPx
import com.melrolio.android.melrolio.util.getEnum
import com.melrolio.android.melrolio.util.putEnum
import com.melrolio.android.melrolio.ui.widget.browse.menu.SearchPresenter as SearchViewPresenter
import com.toxicbakery.logging.Arbor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import org.kodein.di.DI
import org.kodein.di.instance
import java.util.concurrent.TimeUnit

@Suppress("SyntheticAccessor")
open class SearchViewLayout @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  defStyleAttr: Int = 0
) : MvpLayout<SearchView, SearchViewPresenter>(context, attributeSet, defStyleAttr),
    SearchView {

  companion object {
    /**
     * Scroll distance, in pixels, over which the nav container's elevation ramps from zero to
     * full; ScrollFractionMapper divides by it.
     */
    private val SCROLL_RANGE_DP = dpToPx(20)
    private val ELEVATION_DP = dpToPx(4)
  }

  /**
   * Filled in onAttachedToWindow and emptied with clear() on detach; clear() disposes the chains
   * but keeps the container usable, so a later reattach can add fresh ones.
   */
  private val disposables = CompositeDisposable()
  private val liveSearchSubject: Subject<String> = PublishSubject.create<String>()
  /**
   * Starts with Search, so value is never null for the !! reads in the toolbar listener and
   * onSaveInstanceState; replaying to a new subscriber re-applies the current layout on each
   * attach.
   */
  private val searchStateSubject = BehaviorSubject.createDefault<SearchState>(SearchState.Search)
  protected val browseEventSubject: Subject<BrowseEvent> = PublishSubject.create<BrowseEvent>()

  /** Shows the search entry with the empty-state image and text. */
  protected open lateinit var constraintSetSearchOnly: ConstraintSet
  /** Shows the search entry with browse results. */
  protected open lateinit var constraintSetSearchWithResults: ConstraintSet
  /** Shows browse results with the navigation toolbar. */
  protected open lateinit var constraintSetResultsOnly: ConstraintSet

  /**
   * Receives the scroll-driven elevation and translationZ from handleBrowseScroll.
   */
  private val navContainerLayout: View by bindView(R.id.search_view_nav_container)
  private val imageButtonBack: ImageButton by bindView(R.id.search_view_layout_back)
  private val editTextEntry: EditText by bindView(R.id.search_view_layout_entry)
  private val navigationToolbar: Toolbar by bindView(R.id.search_view_layout_toolbar)
  private val svgImageViewZeroState: SVGImageView by bindView(R.id.search_view_no_items_image)
  protected open val browseViewLayout: BrowseViewLayout by bindView(R.id.search_view_browse)

  /**
   * Lazy because the bound browse view cannot be read until the layout is inflated.
   */
  override val browseContext: BrowseContext by lazy { browseViewLayout.browseContext }

  override val presenter: SearchViewPresenter by instance()

  override val diModule: DI.Module
    get() = presenterModule

  private val inputMethodManager: InputMethodManager
    get() = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

  /**
   * Each read builds a new subscription; it is read only in onAttachedToWindow, so every attach
   * gets its own chain. Events for another BrowseContext are dropped.
   */
  private val browseEventDisposable: Disposable
    get() {
      return browseEventSubject
          .observeOn(AndroidSchedulers.mainThread())
          .filter { it.browseContext == browseContext }
          .subscribe(::handleBrowseEvent)
    }

  private val browseScrollDisposable: Disposable
    get() {
      // throttleLast keeps only the latest scroll position in each 32 ms window, so elevation
      // updates at most about 30 times a second.
      return browseViewLayout.scrollPositionObservable
          .throttleLast(32, TimeUnit.MILLISECONDS)
          .map(ScrollFractionMapper)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(::handleBrowseScroll)
    }

  private val liveSearchDisposable: Disposable
    get() {
      // debounce waits for 400 ms without typing: entering "c", "ca", "cat" quickly yields one
      // query for "cat". A blank term still dispatches a query but returns the layout to the
      // empty-state Search view.
      return liveSearchSubject
          .debounce(400, TimeUnit.MILLISECONDS)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe { term ->
            Arbor.d("Debounce submitting term %s", term)

            val action = buildBrowseQuery(term)

            if (action != null) {
              searchStateSubject.onNext(
                  if (term.isBlank()) SearchState.Search else SearchState.SearchWithResults
              )

              browseViewLayout.dispatchBrowseAction(action)
              // Only this live path posts the term to the presenter; performSearch does not.
              presenter.searchTerms.post(term)
            }
          }
    }

  private val searchStateDisposable: Disposable
    get() {
      // No observeOn here, so constraints are applied on the thread that calls onNext; every
      // caller in this class emits from a main-thread callback or a main-thread-observed chain.
      return searchStateSubject
          .subscribe { searchState ->
            Arbor.d("Showing search state %s", searchState)
            when (searchState) {
              SearchState.Search -> applySearchOnlyConstraints()
              SearchState.SearchWithResults -> applySearchWithResultsConstraints()
              SearchState.Results -> applyResultsOnlyConstraints()
            }
          }
    }

  override fun onBrowseEvent(browseEvent: BrowseEvent) {
    browseEventSubject.onNext(browseEvent)
  }

  /**
   * Open so subclasses can change the action or return null, which makes both search paths skip
   * dispatch and state changes.
   */
  override fun buildBrowseQuery(query: String): BrowseView.Action? {
    return BrowseView.Action.Query(query)
  }

  /**
   * Submit path from the keyboard or a suggestion: unlike live search it hides the soft keyboard
   * and does not post the term to the presenter.
   */
  private fun performSearch(term: String) {
    val action = buildBrowseQuery(term)

    if (action != null) {
      browseViewLayout.dispatchBrowseAction(action)
      focusSearchInput(show = false)

      searchStateSubject.onNext(
          if (term.isBlank()) SearchState.Search else SearchState.SearchWithResults
      )
    }
  }

  /**
   * Opens the selected tag and switches to the results-with-toolbar layout; unlike the folder and
   * group handlers, it leaves the keyboard and focus as they are.
   */
  private fun handleSearchResultSelected(browseEvent: BrowseEvent.TagSelected) {
    val action = BrowseView.Action.OpenTag(
        id = browseEvent.ccmpObject.id,
        name = browseEvent.ccmpObject.name
    )

    browseViewLayout.dispatchBrowseAction(action)

    searchStateSubject.onNext(SearchState.Results)
  }

  private fun applySearchWithResultsConstraints() {
    constraintSetSearchWithResults.applyTo(this)
  }

  private fun applyResultsOnlyConstraints() {
    constraintSetResultsOnly.applyTo(this)
  }

  private fun applySearchOnlyConstraints() {
    constraintSetSearchOnly.applyTo(this)
  }

  private fun applySearchTerm(term: String) {
    editTextEntry.setText(term)
    performSearch(term)
  }

  /**
   * Only depth 1 is acted on, returning to entry-with-results; the check avoids re-emitting the
   * same state, which would re-apply the same constraints.
   */
  private fun handleNavigationDepth(navigationDepth: Int) {
    when (navigationDepth) {
      1 -> if (searchStateSubject.value != SearchState.SearchWithResults) {
        searchStateSubject.onNext(SearchState.SearchWithResults)
      }
    }
  }

  /**
   * Besides opening the folder, hides the keyboard and drops entry focus so the results view is
   * not covered.
   */
  private fun handleFolderSelected(browseEvent: BrowseEvent.FolderSelected) {
    val action = BrowseView.Action.OpenFolder(
        id = browseEvent.ccmpObject.id,
        name = browseEvent.ccmpObject.name
    )

    browseViewLayout.dispatchBrowseAction(action)

    searchStateSubject.onNext(SearchState.Results)
    inputMethodManager.hideSoftInputFromWindow(editTextEntry.windowToken, 0)
    editTextEntry.clearFocus()
  }

  private fun handleFileSelected(browseEvent: BrowseEvent.GroupSelected) {
    val action = BrowseView.Action.OpenGroup(
        id = browseEvent.ccmpObject.id,
        name = browseEvent.ccmpObject.name)

    browseViewLayout.dispatchBrowseAction(action)

    searchStateSubject.onNext(SearchState.Results)
    inputMethodManager.hideSoftInputFromWindow(editTextEntry.windowToken, 0)
    editTextEntry.clearFocus()
  }

  /**
   * Events carrying an answer index are tracked first, including kinds the when below ignores.
   */
  private fun handleBrowseEvent(browseEvent: BrowseEvent) {
    if (browseEvent is AnswerCountable) {
      presenter.trackSearchResult(browseEvent.index)
    }

    when (browseEvent) {
      is BrowseEvent.FolderSelected -> handleFolderSelected(browseEvent)
      is BrowseEvent.TagSelected -> handleSearchResultSelected(browseEvent)
      is BrowseEvent.GroupSelected -> handleFileSelected(browseEvent)
      is BrowseEvent.UserSelected -> {
        // Ignored in search
      }
      is BrowseEvent.TaskSelected -> {
        // Ignored in search
      }
      is BrowseEvent.DocumentSelected -> {
        // Ignored in search
      }
      is BrowseEvent.UnsupportedTasksSelected -> throw Exception("Unsupported operation in search")
      is BrowseEvent.DepthChange -> handleNavigationDepth(browseEvent.navigationDepth)
      is BrowseEvent.TitleChanged -> navigationToolbar.title = browseEvent.title
      is BrowseEvent.SearchSuggestionSelected -> applySearchTerm(browseEvent.term)
      else -> {}
    }
  }

  /**
   * The fraction is at most 1, so elevation tops out at ELEVATION_DP; for example, a fraction of
   * 0.5 gives half of it. translationZ is set to the same value.
   */
  private fun handleBrowseScroll(scrollPercentage: Float) {
    navContainerLayout.elevation = ELEVATION_DP * scrollPercentage
    navContainerLayout.translationZ = ELEVATION_DP * scrollPercentage
  }

  /**
   * Open so subclasses can supply their own sets; each set is made by the constraintSet helper and
   * then given the visibilities of the matching constraints object.
   */
  protected open fun initConstraintSets() {
    constraintSetSearchOnly = constraintSet { SearchOnlyConstraints.applyTo(this) }
    constraintSetSearchWithResults =
        constraintSet { SearchWithResultsConstraints.applyTo(this) }
    constraintSetResultsOnly = constraintSet { ResultsOnlyConstraints.applyTo(this) }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // In the layout editor preview no streams are subscribed.
    if (isInEditMode) {
      return
    }

    // searchStateDisposable subscribes last and at once replays the current state, applying its
    // constraint set.
    disposables.addAll(
        browseEventDisposable,
        browseScrollDisposable,
        liveSearchDisposable,
        searchStateDisposable)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    disposables.clear()
  }

  /**
   * Wires the listeners and builds the constraint sets; this must finish before
   * onAttachedToWindow, whose state subscription applies a set straight away.
   */
  override fun onFinishInflate() {
    super.onFinishInflate()

    editTextEntry.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable) {

      }

      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

      }

      // Fires for programmatic setText too, so applySearchTerm and resetSearch also trigger a
      // debounced live query about 400 ms later.
      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        liveSearchSubject.onNext(s.toString())
      }
    })

    // Accepts a hardware Enter key-down or the IME search action; returning true consumes the
    // event, false lets other handling run.
    editTextEntry.setOnEditorActionListener { _, actionId, event ->
      if ((event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)
          || actionId == EditorInfo.IME_ACTION_SEARCH) {

        performSearch(editTextEntry.text.toString())
        true
      } else {
        false
      }
    }

    browseViewLayout.selectProvider("PROVIDER_SEARCH")

    navigationToolbar.setNavigationOnClickListener {
      // In the entry states the toolbar defers to the back button so both share one listener; in
      // Results it steps back one browse level.
      when (searchStateSubject.value!!) {
        SearchState.Search, SearchState.SearchWithResults -> imageButtonBack.performClick()
        SearchState.Results -> {
          browseViewLayout.dispatchBrowseAction(BrowseView.Action.Back)
        }
      }
    }

    navigationToolbar.inflateMenu(R.menu.menu_browse_search)
    // Returns true for every item, consuming all menu clicks, but only action_search resets the
    // search.
    navigationToolbar.setOnMenuItemClickListener { menuItem ->
      if (menuItem.itemId == R.id.action_search) {
        resetSearch()
      }
      true
    }

    svgImageViewZeroState.setImageAsset(getString(R.string.empty_state_browse_search))

    initConstraintSets()
  }

  /**
   * Returns to the empty-state layout, clears the entry, then retries and reselects the search
   * provider on the browse view.
   */
  fun resetSearch() {
    searchStateSubject.onNext(SearchState.Search)
    editTextEntry.setText("")
    browseViewLayout.dispatchBrowseAction(BrowseView.Action.Retry)
    browseViewLayout.selectProvider("PROVIDER_SEARCH")
  }

  /**
   * A Bundle is the one made by onSaveInstanceState: the parent state sits under STATE_ROOT and is
   * passed up, and the saved SearchState is re-emitted so the layout is restored. Any other
   * Parcelable goes straight to super.
   */
  override fun onRestoreInstanceState(state: Parcelable) {
    if (state is Bundle) {
      super.onRestoreInstanceState(state.getParcelable<Parcelable>("STATE_ROOT"))
      val searchState = state.getEnum("STATE_SEARCH", SearchState.values())
      searchStateSubject.onNext(searchState)
    } else {
      super.onRestoreInstanceState(state)
    }
  }

  /**
   * Wraps the parent state and the current SearchState in one Bundle, the shape
   * onRestoreInstanceState expects.
   */
  override fun onSaveInstanceState(): Parcelable {
    val bundle = Bundle()
    bundle.putParcelable("STATE_ROOT", super.onSaveInstanceState())
    bundle.putEnum("STATE_SEARCH", searchStateSubject.value!!)
    return bundle
  }

  /**
   * Results layout: browse list and navigation toolbar visible, empty-state image and text hidden.
   */
  private object ResultsOnlyConstraints {
    fun applyTo(constraints: ConstraintSet) {
      constraints
          .setVisibility(R.id.search_view_no_items_image, View.INVISIBLE)

      constraints
          .setVisibility(R.id.search_view_new_search_text, View.INVISIBLE)

      constraints
          .setVisibility(R.id.search_view_browse, View.VISIBLE)

      constraints
          .setVisibility(R.id.search_view_layout_toolbar, View.VISIBLE)
    }
  }

  /**
   * Entry-with-results layout: browse list visible, toolbar and empty-state views hidden.
   */
  private object SearchWithResultsConstraints {
    fun applyTo(constraints: ConstraintSet) {
      constraints
          .setVisibility(R.id.search_view_no_items_image, View.INVISIBLE)

      constraints
          .setVisibility(R.id.search_view_new_search_text, View.INVISIBLE)

      constraints
          .setVisibility(R.id.search_view_browse, View.VISIBLE)

      constraints
          .setVisibility(R.id.search_view_layout_toolbar, View.INVISIBLE)
    }
  }

  /**
   * Entry-only layout: empty-state image and text visible, browse list and toolbar hidden.
   */
  private object SearchOnlyConstraints {
    fun applyTo(constraints: ConstraintSet) {
      constraints
          .setVisibility(R.id.search_view_no_items_image, View.VISIBLE)

      constraints
          .setVisibility(R.id.search_view_new_search_text, View.VISIBLE)

      constraints
          .setVisibility(R.id.search_view_browse, View.INVISIBLE)

      constraints
          .setVisibility(R.id.search_view_layout_toolbar, View.INVISIBLE)
    }
  }

  /** Maps a scroll position to its fraction of the scroll range, capped at the range. */
  private object ScrollFractionMapper : Function<ScrollPosition, Float> {
    override fun apply(position: ScrollPosition): Float {
      // Positions at or beyond the range give 1; for example, a position of half the range gives
      // 0.5. toInt() drops any fractional part first.
      val scrollPercent = position.position
          .toInt()
          .coerceAtMost(SCROLL_RANGE_DP)
          .toFloat() / SCROLL_RANGE_DP
      return scrollPercent
    }
  }

  /**
   * Runs in a posted Runnable, so the focus and keyboard change happen on a later main-loop pass
   * rather than during the caller.
   */
  fun focusSearchInput(show: Boolean) {
    post {
      if (show) {
        editTextEntry.requestFocus()
        inputMethodManager.showSoftInput(editTextEntry, InputMethodManager.SHOW_IMPLICIT)
      } else {
        inputMethodManager.hideSoftInputFromWindow(editTextEntry.windowToken, 0)
      }
    }
  }

  fun setOnBackPressListener(backPressedListener: () -> Unit) {
    imageButtonBack.setOnClickListener {
      // value has a nullable type, so the else branch is needed; entry states reset and then call
      // the listener, while Results steps back one level.
      when (searchStateSubject.value) {
        SearchState.Search, SearchState.SearchWithResults -> {
          resetSearch()
          backPressedListener()
        }
        SearchState.Results -> {
          browseViewLayout.dispatchBrowseAction(BrowseView.Action.Back)
        }
        else -> {}
      }
    }
  }

  /**
   * The three layouts the search screen switches among; each constant maps to one constraint set
   * in the state subscriber.
   */
  protected enum class SearchState {
    Search,
    SearchWithResults,
    Results
  }

}
