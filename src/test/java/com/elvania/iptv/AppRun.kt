/*
 * Launches MainActivity under Robolectric with native graphics, in a TV and a phone configuration.
 * Each test waits for the app to start, then saves screenshots and prints the screen's texts. The
 * TV run also loads the home items, opens Películas and a movie category before its second
 * capture.
 */
package com.elvania.iptv

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Starts the app as it runs here (README: mvn test -Dtest=AppRun): prints the screen's texts and saves screenshots. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Saves a screenshot under the name and prints its path with every visible text joined by " |
     * ".
     */
    private fun show(name: String) {
        val file = rule.screenshot(name)
        println("== $name (${file.path}) ==\n" + rule.texts().joinToString(" | "))
    }

    @Test @Config(qualifiers = TV)
    fun tv() {
        rule.waitForStart()
        rule.waitFor("home items") { !rule.viewModel.itemsLoading }
        show("app-tv-home")
        rule.onNodeWithText("Películas").performClick()
        rule.waitFor("movie categories") { rule.viewModel.categories.isNotEmpty() }
        // Clicks the second category by its name, so at least two movie categories must load.
        rule.onNodeWithText(rule.viewModel.categories[1].name).performClick()
        rule.waitFor("movies") { rule.viewModel.items.isNotEmpty() }
        show("app-tv-movies")
    }

    @Test @Config(qualifiers = PHONE)
    fun phone() {
        rule.waitForStart()
        show("app-phone")
    }
}
