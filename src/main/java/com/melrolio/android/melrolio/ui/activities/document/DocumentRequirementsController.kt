/*
 * Drives the document requirements panel from two event streams and one state subject. Lifecycle
 * events from the parent's reflowEventSubject set things up: Create subscribes to the presenter's
 * download events and to requirementStateSubject, and Destroy clears those subscriptions.
 * Requirement events either push a new state into the subject or open UI directly, such as the
 * credentials sign dialog, test fragments in the expanded view, a biometric prompt or a
 * signature-accepted dialog. Each state in the subject becomes view changes and toggle actions
 * sent back to the parent activity. Hidden maps to showRequirements, Peeking to
 * showPeekingRequirements and Expanded to hideRequirementsAnimated.
 */
package com.melrolio.android.melrolio.ui.activities.document

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricPrompt
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.browse.action.DocumentRequirementEvent
import com.melrolio.android.melrolio.models.ccmp.test.test.TestPreview
import com.melrolio.android.melrolio.document.presenter.DocumentViewerOverflowView
import com.melrolio.android.melrolio.document.viewer.TestBeginFragment
import com.melrolio.android.melrolio.document.viewer.TestRootFragment
import com.melrolio.android.melrolio.signcredentials.CredentialsSignFragment
import com.melrolio.android.melrolio.documentviewer2.DocumentLoadStep
import com.melrolio.android.melrolio.documentviewer2.DocumentViewerView
import com.melrolio.android.melrolio.presentation.browse.bottomsheet.BottomSheetState as RequirementsState
import com.melrolio.android.melrolio.ui.activities.ActivityLifecycleEvent
import com.melrolio.android.melrolio.ui.widget.document.DocumentRequirementViewLayout
import com.melrolio.android.melrolio.util.alphaIn
import com.melrolio.android.melrolio.util.alphaOut
import com.melrolio.android.melrolio.util.hideKeyboard
import com.melrolio.android.melrolio.util.translateInFromBottom
import com.melrolio.android.melrolio.util.translateOffToBottom
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.text.DateFormat
import java.util.concurrent.Executor

/**
 * Controls the document requirements UI (signing, tests)
 * and switches it between the hidden, peeking and expanded states.
 */
class DocumentRequirementsController(
    private val parent: DocumentViewerActivity,
    private val presenter: DocumentViewerOverflowView,
    private val gson: Gson,
    private val dateFormat: DateFormat,
    private val timeFormat: DateFormat,
) {
    // Lazy views
    val peekingView: DocumentRequirementViewLayout by lazy {
        // These views are resolved by findViewById on the parent the first time they are read, so
        // they can only be read once the activity's layout holding these ids is set.
        parent.findViewById(R.id.requirement_peeking_view)
    }

    val expandedView: View by lazy {
        parent.findViewById(R.id.requirement_expanded_view)
    }

    val container: View by lazy {
        parent.findViewById(R.id.container)
    }

    /**
     * The overlay fades in to 0.65 when the state becomes Expanded and fades out from 0.65 on
     * Peeking, so the two values must stay equal.
     */
    private val animationOverlay: View by lazy {
        parent.findViewById(R.id.animation_overlay)
    }

    /**
     * This executor runs the biometric callbacks, so those callbacks arrive on the main
     * thread.
     */
    private val executor: Executor = Executor { command -> parent.runOnUiThread(command) }
    /**
     * This holds only the lifecycle subscription made in init.
     */
    private val disposables = CompositeDisposable()
    /**
     * This holds the requirement-event and state subscriptions added on Create. clear() on Destroy
     * disposes them but leaves the container usable, so a later Create can add new ones.
     */
    private val expandedDisposables = CompositeDisposable()

    /**
     * The subject starts at Peeking and replays its latest state to each new subscriber. The state
     * pushed before the Create subscription is therefore still applied once. FullscreenController
     * also pushes Hidden and Peeking here.
     */
    val requirementStateSubject = BehaviorSubject.createDefault<RequirementsState>(RequirementsState.Peeking)

    init {
        // This subscribes at construction because every other subscription in this class is made
        // only when this stream delivers Create.
        disposables.add(subscribeLifecycleEvents())
    }

    /**
     * A TestBeginFragment already in the fragment manager under this tag is reused, and a new one
     * is built only when none is found.
     */
    private fun showTestBeginFragment(preview: TestPreview) {
        val fragment = parent.supportFragmentManager
            .findFragmentByTag("TestBeginFragment")
            ?: TestBeginFragment.factory.newInstance(
                gson,
                preview,
                presenter.document
            )
        // replace removes the fragment the expanded view held, such as TestRootFragment. After the
        // transaction runs, only this tag is in that container.
        parent.supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.requirement_expanded_view,
                fragment,
                "TestBeginFragment"
            )
            .commit()
    }

    private fun showTestRootFragment() {
        val fragment = parent.supportFragmentManager
            .findFragmentByTag("TestRootFragment")
            ?: TestRootFragment.newInstance(gson, presenter.document)
        parent.supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.requirement_expanded_view,
                fragment,
                "TestRootFragment",
            )
            .commit()
    }

    /**
     * This runs when the state becomes Expanded. It locks portrait orientation, which
     * showRequirements and showPeekingRequirements unlock again. It also hides the peeking bar and
     * dims the screen.
     */
    private fun hideRequirementsAnimated() {
        parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        // Before layout the expanded view's height is 0, so the screen height is used as the
        // distance instead. For example, an unmeasured panel on a 1920-pixel-high display uses
        // 1920.
        val targetHeight =
            if (expandedView.height == 0) Resources.getSystem().displayMetrics.heightPixels else expandedView.height
        // The end callback sets the container GONE. showRequirements and the end callback in
        // showPeekingRequirements set it VISIBLE again.
        expandedView.translateInFromBottom(yDelta = targetHeight) { container.visibility = View.GONE }
        animationOverlay.alphaIn(toAlpha = 0.65f)
        peekingView.visibility = View.GONE

        // Media documents get their requirements toggle turned off here, and
        // showPeekingRequirements turns it back on.
        if (presenter.presenterState.documentViewerState == DocumentLoadStep.Media) {
            parent.sendViewAction(DocumentViewerView.DocumentViewerAction.ToggleRequirementsForMedia(
                false
            ))
        }
        if (presenter.isReady) {
            parent.sendViewAction(DocumentViewerView.DocumentViewerAction.ToggleRevisionSelector(
                false
            ))
        }

        when {
            // The first matching tag wins. With TestBeginFragment present, only the progress is
            // hidden. With only TestRootFragment present, finishView is called. With neither
            // present, nothing more happens.
            parent.supportFragmentManager
                .findFragmentByTag("TestBeginFragment") != null -> presenter.hideProgress()
            parent.supportFragmentManager
                .findFragmentByTag("TestRootFragment") != null -> presenter.finishView()
        }
    }

    /**
     * A new prompt is built for each sign request. Its callbacks run on the main thread through
     * executor.
     */
    private fun createBiometricPrompt(): BiometricPrompt {
        return BiometricPrompt(
            parent,
            executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(
                    errorCode: Int,
                    errString: CharSequence,
                ) {
                    // A cancel by the user or the system just returns the panel to Peeking. Any
                    // other error, including a tap on the negative button, opens the credentials
                    // sign dialog with forceCredentials set to true.
                    if (errorCode == BiometricPrompt.ERROR_USER_CANCELED || errorCode == BiometricPrompt.ERROR_CANCELED) {
                        requirementStateSubject.onNext(RequirementsState.Peeking)
                    } else {
                        CredentialsSignFragment
                            .newInstance(
                                gson = gson,
                                document = presenter.document,
                                forceCredentials = true,
                            ).show(
                                parent.supportFragmentManager,
                                "CredentialsSignFragment",
                            )
                    }
                }

                // A successful match calls startDownload directly. A failed match has no override
                // here, so it triggers nothing in this class.
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    presenter.startDownload()
                }
            },
        )
    }

    /**
     * observeOn moves handling to the main thread, because the handlers touch views and fragments.
     */
    private fun subscribeLifecycleEvents(): Disposable =
        parent.reflowEventSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::handleLifecycleEvent)

    private fun handleLifecycleEvent(event: ActivityLifecycleEvent) {
        when (event) {
            ActivityLifecycleEvent.Create -> {
                expandedDisposables.addAll(
                    subscribeRequirementEvents(),
                    subscribeRequirementState(),
                )
                // The state subscription delivers through observeOn(mainThread), so the replayed
                // Peeking state is handled after this line. It then finds the expanded view GONE
                // and slides the peeking bar in instead of sliding the panel away.
                expandedView.visibility = View.GONE
            }
            // Pause and Resume are forwarded to the peeking view, and other events are ignored.
            ActivityLifecycleEvent.Pause -> peekingView.onPause()
            ActivityLifecycleEvent.Resume -> peekingView.onResume()
            ActivityLifecycleEvent.Destroy -> {
                expandedDisposables.clear()
            }
            else -> {
            }
        }
    }

    private fun subscribeRequirementEvents(): Disposable =
        presenter
            .observeDownloads()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::handleRequirementEvent)

    private fun handleRequirementEvent(event: DocumentRequirementEvent) {
        // Three events only change state: RequirementsLoaded goes to Peeking, RequirementsOpened
        // to Hidden and SubmitPressed to Expanded. The other events open UI directly and leave the
        // state as it is.
        when (event) {
            DocumentRequirementEvent.RequirementsLoaded -> {
                requirementStateSubject.onNext(RequirementsState.Peeking)
            }
            DocumentRequirementEvent.RequirementsOpened -> {
                requirementStateSubject.onNext(RequirementsState.Hidden)
            }
            DocumentRequirementEvent.SubmitPressed -> {
                requirementStateSubject.onNext(RequirementsState.Expanded)
            }
            is DocumentRequirementEvent.SignPressed -> {
                // Here forceCredentials is false. The biometric error path opens the same dialog
                // with true.
                CredentialsSignFragment
                    .newInstance(
                        gson = gson,
                        document = presenter.document,
                        forceCredentials = false,
                    ).show(
                        parent.supportFragmentManager,
                        "CredentialsSignFragment",
                    )
            }
            is DocumentRequirementEvent.TestPreviewLoaded -> {
                showTestBeginFragment(event.testPreview)
            }
            DocumentRequirementEvent.RequirementsClosed -> {
                showTestRootFragment()
            }
            is DocumentRequirementEvent.DocumentSigned -> {
                showSignatureAccepted(event)
            }
            is DocumentRequirementEvent.SignViaBiometricPressed -> {
                showBiometricPrompt(event.username)
            }
            else -> {
            }
        }
    }

    /**
     * Each emitted state is applied by exactly one of the three view methods, following the
     * mapping in the when below.
     */
    private fun subscribeRequirementState(): Disposable =
        requirementStateSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state ->
                if (state == null) {
                    com.toxicbakery.logging.Arbor.d("requirementState not supported state.")
                } else {
                    when (state) {
                        RequirementsState.Hidden -> showRequirements()
                        RequirementsState.Peeking -> showPeekingRequirements()
                        RequirementsState.Expanded -> hideRequirementsAnimated()
                    else -> {
                    }
                }
            }
        }

    /**
     * This runs for Hidden. It shows the container, turns the media requirements toggle off and
     * the revision selector on, and unlocks orientation.
     */
    private fun showRequirements() {
        container.visibility = View.VISIBLE

        // The peeking bar is animated away only when it is visible, so a repeated Hidden state
        // does not replay the slide.
        if (peekingView.visibility == View.VISIBLE) {
            peekingView.translateOffToBottom()
        }

        if (presenter.presenterState.documentViewerState == DocumentLoadStep.Media) {
            parent.sendViewAction(DocumentViewerView.DocumentViewerAction.ToggleRequirementsForMedia(
                false
            ))
        }
        if (presenter.isReady) {
            parent.sendViewAction(DocumentViewerView.DocumentViewerAction.ToggleRevisionSelector(
                true
            ))
        }

        parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        container.hideKeyboard()
    }

    /**
     * This runs for Peeking, both on first setup and on return from the expanded panel.
     */
    private fun showPeekingRequirements() {
        parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        container.hideKeyboard()

        // The branch depends on where the panel is coming from. If the expanded panel is showing,
        // it slides away while the peeking bar appears. Otherwise the peeking bar alone slides in
        // from the bottom.
        if (expandedView.visibility == View.VISIBLE) {
            // The start listener shows the peeking bar right away. The end listener hides the
            // expanded panel once it has slid away and sets the container visible again, which
            // leaves it ready for the next expand.
            expandedView.translateOffToBottom(
                onStart = {
                    peekingView.visibility = View.VISIBLE
                },
                onEnd = {
                    expandedView.visibility = View.GONE
                    container.visibility = View.VISIBLE
                },
            )
            // The document is refreshed only on the path back from the expanded panel, not when
            // the peeking bar slides in from a hidden state.
            presenter.refreshDocument()
        } else {
            peekingView.translateInFromBottom()
        }

        // The overlay fades out from the same 0.65 that hideRequirementsAnimated fades it in to.
        animationOverlay.alphaOut(fromAlpha = 0.65f)

        if (presenter.presenterState.documentViewerState == DocumentLoadStep.Media) {
            parent.sendViewAction(DocumentViewerView.DocumentViewerAction.ToggleRequirementsForMedia(
                true
            ))
        }
        if (presenter.isReady) {
            parent.sendViewAction(DocumentViewerView.DocumentViewerAction.ToggleRevisionSelector(
                true
            ))
        }
    }

    private fun showBiometricPrompt(username: String) {
        // The username from the SignViaBiometricPressed event is formatted into the agreement text
        // shown in the prompt.
        val confirmTxt = parent.getString(R.string.biometric_sign_txt_confirm_biometric_signature_agreement, username)
        val promptInfo =
            BiometricPrompt.PromptInfo.Builder()
                .setTitle(parent.getString(R.string.biometric_sign_btn_sign))
                .setDescription(confirmTxt)
                .setConfirmationRequired(true)
                .setDeviceCredentialAllowed(false)
                .setNegativeButtonText(parent.getString(R.string.biometric_sign_with_credentials))
                .build()

        createBiometricPrompt()
            .authenticate(promptInfo)
    }

    private fun showSignatureAccepted(signed: DocumentRequirementEvent.DocumentSigned) {
        val docSignedTxt =
            parent.getString(
                R.string.document_sign_txt_document_signed_on,
                dateFormat.format(signed.timeStamp),
                timeFormat.format(signed.timeStamp),
            )
        val builder =
            AlertDialog
                .Builder(parent)
                .setTitle(parent.getString(R.string.document_signature_accepted_title))
                .setMessage(docSignedTxt)

        // A next-signature button appears only when supportedTasks is non-empty, and it targets
        // the subject of the first task. An empty list gives a single okay button instead.
        if (signed.supportedTasks.isNotEmpty()) {
            val nextSigDocument = signed.supportedTasks.first().subject
            builder.setPositiveButton(R.string.document_sign_btn_next_signature) { _, _ ->
                val nextDocumentIntent =
                    Intent(parent, DocumentViewerActivity::class.java)
                        .setAction(Intent.ACTION_VIEW)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("document_id", nextSigDocument?.id)
                // This relaunches this activity with CLEAR_TOP and the document_id extra, the same
                // shape reloadDocument builds, but without asking for a result.
                parent.startActivity(nextDocumentIntent)
            }.setNegativeButton(R.string.global_okay) { dialog, _ ->
                dialog.dismiss()
            }
        } else {
            builder.setPositiveButton(R.string.global_okay) { dialog, _ -> dialog.dismiss() }
        }
        builder.show()
    }

}
