package com.elvania.iptv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.test.platform.app.InstrumentationRegistry
import com.elvania.iptv.ui.browse.BrowseViewModel
import java.io.File
import org.junit.rules.TestWatcher
import org.junit.runner.Description

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

const val TV = "w960dp-h540dp-land-television"
const val PHONE = "w411dp-h891dp-port"

/** The view model that MainActivity created. */
val AppRule.viewModel: BrowseViewModel get() = ViewModelProvider(activity)[BrowseViewModel::class.java]

fun AppRule.waitFor(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
    try {
        waitUntil(timeoutMs, condition)
    } catch (e: Throwable) {
        throw AssertionError("timed out waiting for $what; on screen: ${texts()}", e)
    }
}

/** Waits until the start's sync and first section load are done. */
fun AppRule.waitForStart() = waitFor("catalogue") { viewModel.categories.isNotEmpty() || viewModel.items.isNotEmpty() }

/** Every text on screen, in tree order. */
fun AppRule.texts(): List<String> {
    val out = mutableListOf<String>()
    fun walk(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        node.children.forEach(::walk)
    }
    walk(onRoot(useUnmergedTree = true).fetchSemanticsNode())
    return out
}

/** Draws the window into target/<name>.png. */
fun AppRule.screenshot(name: String): File {
    waitForIdle()
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    runOnUiThread { view.draw(Canvas(bitmap)) }
    return File("target/$name.png").also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
}

/** Presses keys the way a remote does: through the Activity, so unhandled arrows move focus and Back reaches BackHandler. */
fun AppRule.press(vararg keyCodes: Int) {
    waitForIdle()
    for (code in keyCodes) {
        runOnUiThread {
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        waitForIdle()
    }
}

/** A TV has no touch screen, so its window starts outside touch mode; put as a rule before the Activity's. */
class NoTouchMode : TestWatcher() {
    override fun starting(description: Description) = InstrumentationRegistry.getInstrumentation().setInTouchMode(false)

    override fun finished(description: Description) = InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
}

/** TV: goes down the sidebar to the section and selects it with OK, then the same for the category. */
fun AppRule.open(section: String, category: String? = null) {
    waitForStart()
    repeat(viewModel.sections.indexOfFirst { it.title == section }) { press(KEYCODE_DPAD_DOWN) }
    press(KEYCODE_DPAD_CENTER)
    if (category != null) {
        waitFor("categories of $section") { viewModel.categories.isNotEmpty() }
        repeat(viewModel.categories.indexOfFirst { it.name == category }) { press(KEYCODE_DPAD_DOWN) }
        press(KEYCODE_DPAD_CENTER)
        waitFor("items of $category") { viewModel.items.isNotEmpty() && !viewModel.itemsLoading }
    }
}

fun AppRule.focusedHasText(text: String) = onNode(isFocused()).assert(hasText(text) or hasAnyDescendant(hasText(text)))
