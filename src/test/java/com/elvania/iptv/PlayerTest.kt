/*
 * Checks the full-screen player on the TV layout, reached by D-pad presses through MainActivity as
 * a remote would send them. NoTouchMode has rule order 0, so the window leaves touch mode before
 * the activity rule, at order 1, launches the activity. After the presses, the tests read the
 * BrowseViewModel's playback, progressCache and focusedChannel. They cover resuming a movie,
 * closing layers one at a time, and switching channels in guide mode.
 */
package com.elvania.iptv

import android.os.Looper
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The full-screen player, opened from the TV screens as the app joins it. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TV)
class PlayerTest {
    @get:Rule(order = 0) val noTouch = NoTouchMode()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so every read fetches the view model of the running activity.
     */
    private val vm get() = rule.viewModel

    /** Opens the first movie's detail and plays it. */
    private fun playFirstMovie() {
        rule.open("Películas", "Todos")
        // Right moves from the categories into the grid, the first OK opens the first movie's
        // detail and the second OK starts playback.
        rule.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER)
        assertTrue(vm.playback!!.url.endsWith("/movie/demo/demo1234/201.mp4"))
    }

    @Test
    fun movieOpensFullScreenAndResumesWhereItWasLeft() {
        playFirstMovie()
        // The player's loader runs on its own thread against the looper clock, so the clock is moved on.
        val end = System.currentTimeMillis() + 20_000
        // Loading shows an indeterminate progress bar, so the loop runs until no such node
        // remains.
        while (rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isNotEmpty()) {
            check(System.currentTimeMillis() < end) { "stream not loaded" }
            // Each pass moves the main looper clock on by 50 ms and sleeps 5 ms of real time, so
            // the loader thread gets to run between passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        // OK shows the controls on play/pause; Right then OK on "Siguiente" jumps ahead.
        rule.press(KEYCODE_DPAD_CENTER)
        rule.onNodeWithText("El Último Puerto").assertExists()
        rule.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        rule.screenshot("player-controls")
        // The first Back hides the controls and the second closes the player.
        rule.press(KEYCODE_BACK, KEYCODE_BACK)
        assertNull(vm.playback)
        val saved = vm.progressCache.getValue("movie:201")
        // The entry keyed "movie:201" must record the 60 000 ms duration and a position of at
        // least 15 000 ms, which the jump ahead has to reach.
        assertTrue("saved at ${saved.position}", saved.position >= 15_000 && saved.duration == 60_000L)
        rule.onNodeWithText("Continuar").assertExists()
        // OK on "Continuar" starts playback again, and the start position must equal the saved
        // one.
        rule.press(KEYCODE_DPAD_CENTER)
        assertEquals(saved.position, vm.playback?.startPositionMs)
    }

    @Test
    fun backClosesTheTopmostLayerFirst() {
        playFirstMovie()
        // OK shows the controls, two Rights move along them, and OK opens a panel that adds a
        // second "Audio" text.
        rule.press(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        assertEquals(2, rule.onAllNodesWithText("Audio").fetchSemanticsNodes().size)
        // Each Back closes one layer: first the panel, then the controls ("Cerrar" gone) while
        // playback goes on, and last the player itself.
        rule.press(KEYCODE_BACK)
        assertEquals(1, rule.onAllNodesWithText("Audio").fetchSemanticsNodes().size)
        rule.press(KEYCODE_BACK)
        rule.onNodeWithText("Cerrar").assertDoesNotExist()
        assertTrue(vm.playback != null)
        rule.press(KEYCODE_BACK)
        assertNull(vm.playback)
    }

    @Test
    fun guideModeSwitchesChannelsWithUpAndDownAndPicksFromTheCategoryOverlay() {
        rule.open("Guía", "Noticias")
        // Nothing is pressed until the guide has focused its first row, channel 101.
        rule.waitFor("first row focused") { vm.focusedChannel?.id == "101" }
        rule.press(KEYCODE_DPAD_CENTER)
        assertEquals("101", vm.playback?.channel?.id)
        rule.onNodeWithText("Noticias Sol 24").assertExists()
        // Down goes from 101 to 102; two Ups from 102 pass 101 and wrap to 103, the last of the
        // category's three channels.
        rule.press(KEYCODE_DPAD_DOWN)
        assertEquals("102", vm.playback?.channel?.id)
        rule.press(KEYCODE_DPAD_UP, KEYCODE_DPAD_UP)
        assertEquals("103", vm.playback?.channel?.id)
        assertTrue(vm.playback!!.isFromGuide)
        // Left opens the category overlay with focus on the current category.
        rule.press(KEYCODE_DPAD_LEFT)
        rule.focusedHasText("Noticias")
        rule.press(KEYCODE_DPAD_DOWN)
        rule.waitFor("Fútbol channels") { rule.onAllNodesWithText("Gol Plaza 1").fetchSemanticsNodes().isNotEmpty() }
        // Right moves into Fútbol's channels and OK plays the first, 104, which also closes the
        // overlay.
        rule.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        assertEquals("104", vm.playback?.channel?.id)
        rule.onNodeWithText("Fútbol").assertDoesNotExist()
        rule.press(KEYCODE_BACK, KEYCODE_BACK)
        assertNull(vm.playback)
    }
}
