/*
 * Walks each TV screen with remote keys through MainActivity as it starts. NoTouchMode is ordered
 * ahead of the activity rule so that focus-driven navigation is in effect. After each press the
 * tests check focus, selection and playback in the BrowseViewModel, and they use open to reach a
 * section and a category from the sidebar. One test skips the screens: it builds two private row
 * classes by reflection and composes them directly with the caller's Composer.
 */
package com.elvania.iptv

import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import androidx.activity.compose.setContent
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.elvania.iptv.ui.browse.Strings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Each TV screen job, through the app as MainActivity starts it, against the stand-in. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TV)
class TvScreensTest {
    @get:Rule(order = 0) val noTouch = NoTouchMode()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private val vm get() = rule.viewModel

    @Test
    fun homeCarouselTakesFocusWithRightAndOpensThePromotion() {
        rule.waitForStart()
        // waitForStart does not cover promotions, so they are waited for separately.
        rule.waitFor("promotions") { vm.promoItems.isNotEmpty() }
        // The first Right moves focus from the sidebar to the first promotion, the next Right to
        // the second.
        rule.press(KEYCODE_DPAD_RIGHT)
        rule.focusedHasText(vm.promoItems.first().name)
        rule.press(KEYCODE_DPAD_RIGHT)
        rule.focusedHasText(vm.promoItems[1].name)
        rule.press(KEYCODE_DPAD_CENTER)
        // A promotion may be a series or a movie, so either open detail with the matching id
        // passes.
        rule.waitFor("detail") { vm.openSeries?.id == vm.promoItems[1].id || vm.openMovie?.id == vm.promoItems[1].id }
    }

    @Test
    fun okOnASectionFocusesItsCategoriesAndBackFromTheSidebarAsksToExit() {
        rule.waitForStart()
        // The dialog is its own window, so its text is looked for in every root.
        val exitShown = { rule.onAllNodesWithText(Strings.dialogExitMessage).fetchSemanticsNodes().isNotEmpty() }
        // OK on "Inicio" followed by Back must still bring up the exit dialog within 2 seconds.
        rule.press(KEYCODE_DPAD_CENTER, KEYCODE_BACK)
        rule.waitFor("exit dialog after OK on Inicio", 2_000, exitShown)
        rule.onNodeWithText(Strings.dialogCancel).performClick()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false) // the click went into touch mode
        // Four Downs from "Inicio" reach "Películas"; OK selects it and moves focus into its
        // categories.
        rule.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        rule.waitFor("movie categories") { vm.categories.size == 3 }
        rule.focusedHasText("Todos")
        // Back from the categories returns focus to the section in the sidebar.
        rule.press(KEYCODE_BACK)
        rule.focusedHasText("Películas")
        // Down moves to "Series", whose two categories must load with the section selected.
        rule.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        rule.waitFor("series categories") { vm.sections[vm.selectedSectionIndex].key == "series" && vm.categories.size == 2 }
        rule.focusedHasText("Todos")
        // The first Back returns to the sidebar and the second asks to exit.
        rule.press(KEYCODE_BACK, KEYCODE_BACK)
        rule.waitFor("exit dialog", 2_000, exitShown)
    }

    @Test
    fun liveAutoPlaysTheFirstChannelAndItsBannerShowsTheProgramOnNow() {
        rule.open("TV en vivo")
        // Opening live with no category plays the first channel, 101, without a key press.
        rule.waitFor("first channel playing") { vm.playingChannel?.id == "101" }
        rule.waitFor("EPG of 101") { vm.epgCache["101"] != null }
        val now = vm.epgCache.getValue("101").first { it.isNow }
        rule.onNodeWithText("AHORA").assertExists()
        rule.onNodeWithText(now.title).assertExists()
        // The banner prefixes the playing channel's name with "▶" and two spaces.
        rule.onNodeWithText("▶  Noticias Sol 24").assertExists()
    }

    @Test
    fun guideRowsShowProgramsAndUpOnTheFirstChannelWrapsToTheLast() {
        rule.open("Guía", "Noticias")
        // Every row's programmes must be cached before their titles can be looked for on screen.
        rule.waitFor("EPG of every row") { vm.items.all { vm.epgCache[it.id] != null } }
        rule.waitFor("first row focused") { vm.focusedChannel?.id == "101" }
        // The title of the second row's first programme must be drawn somewhere in the guide.
        val title = vm.epgCache.getValue("102").first().title
        assertTrue(rule.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty())
        // Up on the first row, 101, wraps to the last row, 103.
        rule.press(KEYCODE_DPAD_UP)
        rule.waitFor("last channel focused") { vm.focusedChannel?.id == "103" }
        rule.press(KEYCODE_DPAD_CENTER)
        // OK on a guide row opens the player in guide mode, on the focused channel.
        rule.waitFor("guide player") { vm.playback?.isFromGuide == true }
        assertEquals("103", vm.playback?.channel?.id)
    }

    @Test
    fun guideRowClassesComposeEachChannelWithItsProgramsThroughTheCallersComposer() {
        rule.open("Guía", "Noticias")
        rule.waitFor("EPG of every row") { vm.items.all { vm.epgCache[it.id] != null } }
        val items = vm.items
        // The first programme's start time of the first channel is passed to both classes as the
        // shared time origin.
        val origin = vm.epgCache.getValue(items[0].id).first().startEpoch
        // Both classes are private to their files, so they are built by reflection and invoked as
        // compiled composable code invokes a lambda: with the caller's Composer.
        fun build(name: String, vararg args: Any?) = Class.forName("com.elvania.iptv.ui.browse.$name")
            .declaredConstructors.single().apply { isAccessible = true }.newInstance(*args)
        // Both rows get this same ScrollState at position 0.
        val scroll = ScrollState(0)
        // Arguments follow the constructor's order: the items, the view model, the origin, one
        // FocusRequester per item, two more requesters and a state holding 1000. The cast fits an
        // items-content lambda taking scope and index, plus the Composer and a changed flag.
        @Suppress("UNCHECKED_CAST")
        val channelRow = build("ChannelItemContent", items, vm, origin, 0f, scroll, items.map { FocusRequester() },
            FocusRequester(), FocusRequester(), mutableStateOf(1000)) as (LazyItemScope, Int, Composer?, Int) -> Unit
        // This row is given only the first channel and its cached programmes, with the same origin
        // and scroll state as the channel rows.
        @Suppress("UNCHECKED_CAST")
        val firstRow = build("GuideScreenTvRowLambda", items[0], vm.epgCache[items[0].id], false, origin, 0f, scroll, 1000,
            false, {}, {}, {}, Modifier) as (Composer?, Int) -> Unit
        rule.runOnUiThread {
            rule.activity.setContent {
                Column {
                    // Passing currentComposer puts the row into the composition that this
                    // setContent starts.
                    firstRow(currentComposer, 0)
                    // items(items.size) runs channelRow once per index, so every channel is
                    // composed once more.
                    LazyColumn { items(items.size) { channelRow(this, it, currentComposer, 0) } }
                }
            }
        }
        rule.waitForIdle()
        // The first channel's name shows twice: once from firstRow and once from the first
        // channelRow.
        assertEquals(2, rule.onAllNodesWithText(items[0].name).fetchSemanticsNodes().size)
        for (item in items) {
            // onFirst is needed because the first channel's texts appear twice.
            rule.onAllNodesWithText(item.name).onFirst().assertExists()
            rule.onAllNodesWithText(vm.epgCache.getValue(item.id).first().title).onFirst().assertExists()
        }
    }

    @Test
    fun sportsHubOpensALeagueWhoseEventPlaysOnTheSecondOk() {
        rule.open("Deportes")
        // The sports hub shows its leagues as four categories, with the first tile, "Noticias",
        // focused.
        rule.waitFor("league tiles") { vm.categories.size == 4 }
        rule.focusedHasText("Noticias")
        // Two Rights reach the third tile, whose league id is "3", and OK opens it.
        rule.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        rule.waitFor("league events") { vm.sportsLeagueId == "3" && vm.items.isNotEmpty() }
        rule.press(KEYCODE_DPAD_RIGHT)
        // The first OK only previews event 109; playback stays null until the second OK.
        rule.press(KEYCODE_DPAD_CENTER)
        assertEquals("109", vm.sportsPreview?.id)
        assertEquals(null, vm.playback)
        rule.press(KEYCODE_DPAD_CENTER)
        assertTrue(vm.playback!!.url.endsWith("/109.ts"))
        // The first Back closes the player and the second closes the league, back to the hub.
        rule.press(KEYCODE_BACK, KEYCODE_BACK)
        rule.waitFor("back at the hub") { vm.playback == null && vm.sportsLeagueId == null }
    }

    @Test
    fun moviesGridWrapsRightToTheNextRowAndOpensADetailThatPlays() {
        rule.open("Películas", "Todos")
        // Right moves from the categories into the grid, onto the first item.
        rule.press(KEYCODE_DPAD_RIGHT)
        rule.focusedHasText(vm.items[0].name)
        // Four more Rights reach item 4, the end of a five-item row; the next Right wraps to item
        // 5 at the start of the second row.
        rule.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT)
        rule.focusedHasText(vm.items[4].name)
        rule.press(KEYCODE_DPAD_RIGHT)
        rule.focusedHasText(vm.items[5].name)
        // OK opens item 5's detail and OK on "Reproducir" plays its mp4.
        rule.press(KEYCODE_DPAD_CENTER)
        assertEquals(vm.items[5], vm.openMovie)
        rule.onNodeWithText("Reproducir").assertExists()
        rule.press(KEYCODE_DPAD_CENTER)
        assertTrue(vm.playback!!.url.endsWith("/movie/demo/demo1234/${vm.items[5].id}.mp4"))
        // Back closes the player, the next Back closes the detail, and focus returns to the tile
        // that opened it.
        rule.press(KEYCODE_BACK)
        rule.waitFor("player closed") { vm.playback == null }
        rule.press(KEYCODE_BACK)
        assertEquals(null, vm.openMovie)
        rule.focusedHasText(vm.items[5].name)
        // Left at the first column goes back to the categories.
        rule.press(KEYCODE_DPAD_LEFT)
        rule.focusedHasText("Todos")
    }

    @Test
    fun seriesDetailShowsSeasonsAndPlaysAnEpisodeFromItsDetail() {
        rule.open("Series", "Todos")
        // Right then OK opens the first series' detail, which has two seasons.
        rule.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        rule.waitFor("seasons") { vm.seasons.size == 2 }
        rule.onNodeWithText("Temporada 2 (2 episodios)").assertExists()
        // Focus starts on the first episode of the detail.
        rule.focusedHasText("1. La herencia")
        // Right then OK opens episode 5002; OK there plays its mp4.
        rule.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        assertEquals("5002", vm.openEpisode?.second?.id)
        rule.press(KEYCODE_DPAD_CENTER)
        assertTrue(vm.playback!!.url.endsWith("/series/demo/demo1234/5002.mp4"))
    }
}
