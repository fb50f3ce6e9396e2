/*
 * Extension helpers for Android views: slide and fade effects, a property-animator open/close
 * pair, keyboard control, and small layout and resource lookups. Each slide or fade builds a
 * legacy Animation with a listener that forwards start and end to caller lambdas. The default
 * lambdas switch the view to VISIBLE as it enters and to GONE when it leaves. animateClose and
 * animateOpen share the view's alpha, scale and translationY values: close leaves them changed,
 * and open resets them before animating back.
 */
package com.melrolio.android.melrolio.util

import android.animation.Animator
import android.content.Context
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat

/**
 * Use this simpler signature instead of overloading the addXListener() functions. Logic can be placed directly in this
 * block OR omitted altogether in the event it is not required!
 *
 * Some example possible usages:
 *      translateInFromBottom { animation ->
 *          // Optional callback logic here!
 *      }
 *
 * Or pass in default parameters!
 *      translateInFromBottom(duration = 1000, onEnd = {...})
 */

fun View.translateInFromBottom(
    duration: Int = resources.getInteger(android.R.integer.config_shortAnimTime),
    yDelta: Int = this.height,
    onStart: (animation: Animation) -> Unit = { visibility = View.VISIBLE },
    onEnd: (animation: Animation) -> Unit = {}
) {
    // Offsets are in pixels from the view's laid-out position, so a 200px-tall view starts at +200
    // and slides up to 0. The default yDelta is read when the call is made, so an unmeasured view
    // with height 0 does not move.
    val translateAnimation = TranslateAnimation(0f, 0f, yDelta.toFloat(), 0f)
    translateAnimation.duration = duration.toLong()

    // The default onStart makes a GONE view appear as the slide begins. Repeats are ignored
    // because no repeat count is set.
    translateAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) = onEnd.invoke(animation)
        override fun onAnimationStart(animation: Animation) = onStart.invoke(animation)
    })

    // A legacy Animation moves only where the view is drawn, not its layout bounds. Once it ends,
    // the view is drawn at its real position again.
    startAnimation(translateAnimation)
}

/**
 * Here onStart is the last parameter, so a trailing lambda replaces onStart, not onEnd. To
 * override onEnd, pass it by name.
 */
fun View.translateOffToTop(
    duration: Int = resources.getInteger(android.R.integer.config_shortAnimTime),
    yDelta: Int = this.height,
    onEnd: (animation: Animation) -> Unit = { visibility = View.GONE },
    onStart: (animation: Animation) -> Unit = { visibility = View.VISIBLE }
) {

    // The view moves from 0 to -yDelta, so a 200px-tall view ends 200px above its spot. Without
    // the default GONE in onEnd, it would then snap back into view.
    val translateAnimation = TranslateAnimation(0f, 0f, 0f, -yDelta.toFloat())
    translateAnimation.duration = duration.toLong()

    translateAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) = onEnd.invoke(animation)
        override fun onAnimationStart(animation: Animation) = onStart.invoke(animation)
    })

    startAnimation(translateAnimation)
}

fun View.translateInFromTop(
    duration: Int = resources.getInteger(android.R.integer.config_shortAnimTime),
    yDelta: Int = this.height,
    onStart: (animation: Animation) -> Unit = { visibility = View.VISIBLE },
    onEnd: (animation: Animation) -> Unit = {}
) {
    // Starts one view-height above its resting spot and slides down into place, so with a
    // 200px-tall view it travels from -200 to 0.
    val translateAnimation = TranslateAnimation(0f, 0f, -yDelta.toFloat(), 0f)
    translateAnimation.duration = duration.toLong()

    translateAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) = onEnd.invoke(animation)
        override fun onAnimationStart(animation: Animation) = onStart.invoke(animation)
    })

    startAnimation(translateAnimation)
}

/**
 * As in translateOffToTop, a trailing lambda binds to onStart, and the GONE default stays in
 * onEnd.
 */
fun View.translateOffToBottom(
    duration: Int = resources.getInteger(android.R.integer.config_shortAnimTime),
    yDelta: Int = this.height,
    onEnd: (animation: Animation) -> Unit = { visibility = View.GONE },
    onStart: (animation: Animation) -> Unit = { visibility = View.VISIBLE }
) {
    // The view slides from 0 to +yDelta, so a 200px-tall view ends one height below its spot
    // before onEnd runs.
    val translateAnimation = TranslateAnimation(0f, 0f, 0f, yDelta.toFloat())
    translateAnimation.duration = duration.toLong()
    translateAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) = onEnd(animation)
        override fun onAnimationStart(animation: Animation) = onStart(animation)
    })

    startAnimation(translateAnimation)
}

fun View.translateInFromEnd(
    duration: Int = resources.getInteger(android.R.integer.config_shortAnimTime),
    xDelta: Int = this.width,
    onStart: (animation: Animation) -> Unit = { visibility = View.VISIBLE },
    onEnd: (animation: Animation) -> Unit = {}
) {
    // X offsets are absolute pixels, so the view enters from its right whatever the layout
    // direction. A 300px-wide view starts at +300 and moves to 0.
    val translateAnimation = TranslateAnimation(xDelta.toFloat(), 0f, 0f, 0f)
    translateAnimation.duration = duration.toLong()
    translateAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) = onEnd(animation)
        override fun onAnimationStart(animation: Animation) = onStart(animation)
    })

    startAnimation(translateAnimation)
}

/**
 * Here onEnd is the last parameter, so a trailing lambda replaces the GONE default. The caller
 * must then hide the view itself.
 */
fun View.translateOffToEnd(
    duration: Int = resources.getInteger(android.R.integer.config_shortAnimTime),
    xDelta: Int = this.width,
    onStart: (animation: Animation) -> Unit = { visibility = View.VISIBLE },
    onEnd: (animation: Animation) -> Unit = { visibility = View.GONE }
) {
    val translateAnimation = TranslateAnimation(0f, xDelta.toFloat(), 0f, 0f)
    translateAnimation.duration = duration.toLong()
    translateAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) = onEnd(animation)
        override fun onAnimationStart(animation: Animation) = onStart(animation)
    })

    startAnimation(translateAnimation)
}

/**
 * There is no end callback. A trailing lambda replaces the VISIBLE default, so a caller who passes
 * one must make the view visible.
 */
fun View.alphaIn(
    duration: Int = resources.getInteger(android.R.integer.config_shortAnimTime),
    fromAlpha: Float = 0f,
    toAlpha: Float = 1f,
    onStart: (animation: Animation) -> Unit = { visibility = View.VISIBLE }
) {
    // The fade scales only the drawn alpha; the view's own alpha property is left unchanged. After
    // the fade, the view draws at that property value again.
    val alphaAnimation = AlphaAnimation(fromAlpha, toAlpha)
    alphaAnimation.duration = duration.toLong()
    alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {}
        override fun onAnimationStart(animation: Animation) = onStart(animation)
    })

    startAnimation(alphaAnimation)
}

/**
 * Nothing runs on start, so the view must already be visible for the fade to show.
 */
fun View.alphaOut(
    duration: Int = resources.getInteger(android.R.integer.config_shortAnimTime),
    fromAlpha: Float = 1f,
    toAlpha: Float = 0f,
    onEnd: (animation: Animation) -> Unit = { visibility = View.GONE }
) {
    val alphaAnimation = AlphaAnimation(fromAlpha, toAlpha)
    alphaAnimation.duration = duration.toLong()
    alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) = onEnd.invoke(animation)
        override fun onAnimationStart(animation: Animation) {}
    })

    this.startAnimation(alphaAnimation)
}

/**
 * Nicer default closing animation for a view.
 */
fun View.animateClose() {
    // ViewPropertyAnimator changes the real properties, so after the end the view stays at alpha
    // 0, scale 0.975 and translationY 20. The listener is stored on the view's shared animator and
    // stays until replaced.
    this.animate().alpha(0f).scaleX(0.975f).scaleY(0.975f).translationY(20f)
        .setDuration(this.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
        .setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {}

            override fun onAnimationEnd(animator: Animator) {
                visibility = View.GONE
            }

            // A cancelled close leaves the view VISIBLE at whatever values it had reached.
            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationStart(animator: Animator) {}
        })
        .start()
}

/**
 * Nicer default opening animation for a view.
 */
fun View.animateOpen() {
    // The view is set to the closed values first, so the open always starts from the same state,
    // even after an unfinished close.
    this.visibility = View.VISIBLE
    this.alpha = 0f
    this.scaleX = 0.975f
    this.scaleY = 0.975f
    this.translationY = 20f

    // setListener(null) clears the listener left by animateClose. Otherwise that listener would
    // set the view to GONE when this open finishes.
    this.animate().alpha(1f).translationY(0f).scaleX(1f).scaleY(1f)
        .setDuration(this.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
        .setListener(null)
        .start()
}

/**
 * Lazily looks up the child view with the given id.
 */
fun <T : View> View.bind(id: Int): Lazy<T> = lazy { findViewById<T>(id) }

/**
 * The Animator is only returned, not started; the caller must call start() on it.
 */
fun View.createCircularReveal(centerX: Int, centerY: Int, startRadius: Float, endRadius: Float): Animator =
    ViewAnimationUtils.createCircularReveal(this, centerX, centerY, startRadius, endRadius)

/**
 * If the service is missing or is not an InputMethodManager, the safe cast gives null and nothing
 * happens. The result of showSoftInput is ignored.
 */
fun View.displayKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(this, 0)
}

/**
 * The list is a snapshot in child index order, so later adds or removes are not reflected. An
 * empty group gives an empty list.
 */
fun ViewGroup.childViewList(): List<View> {
    val list = mutableListOf<View>()
    for (i in 0 until childCount) {
        list.add(getChildAt(i))
    }
    return list
}

/**
 * The color is resolved with this view's context, so themed color resources follow that context's
 * theme.
 */
fun View.getColor(colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

fun View.getColorForReference(attr: Int): Int = context.getColorForReference(attr)

/**
 * The args are spread into the string resource as format arguments.
 */
fun View.getString(id: Int, vararg args: Any): String = context.getString(id, *args)

/**
 * The keyboard is closed for the window this view is attached to, using its windowToken.
 */
fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * This switches only between GONE and VISIBLE and never uses INVISIBLE.
 */
fun View.toggleGone(gone: Boolean) {
    visibility = if (gone) View.GONE else View.VISIBLE
}

/**
 * Same as [bind]: lazily looks up the child view with the given id.
 */
fun <T : View> View.bindView(id: Int): Lazy<T> = bind(id)
