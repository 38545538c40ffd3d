/*
 * Drives the phone layout by touch through MainActivity. It reads the BrowseViewModel that the
 * activity created by way of rule.viewModel. The first test goes from a category to its channel
 * list, then to full-screen playback, and then backs out to the exit question. The second opens
 * the guide tab and checks that one channel's current programme is shown inline. Both start with
 * waitForStart so the catalogue is loaded before anything is tapped.
 */
package com.elvania.iptv

import android.view.KeyEvent.KEYCODE_BACK
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The phone layout's two jobs, by touch, against the stand-in. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = PHONE)
class PhoneTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so each read asks ViewModelProvider for the running activity's view model instead
     * of holding one fetched when the test object was built.
     */
    private val vm get() = rule.viewModel

    @Test
    fun aTappedCategoryListsItsChannelsAndATappedChannelPlaysFullScreen() {
        rule.waitForStart()
        rule.onNodeWithText("Fútbol").performClick()
        rule.waitFor("Fútbol channels") { vm.items.map { it.id } == listOf("104", "105", "106", "107") }
        rule.onNodeWithText("Balón TV").performClick()
        // A live URL is server/live/username/password/id.ts; 106 is the id of the tapped "Balón
        // TV".
        assertEquals("${vm.login.server}/live/${vm.login.username}/${vm.login.password}/106.ts", vm.playback?.url)
        rule.press(KEYCODE_BACK)
        assertNull(vm.playback)
        // Back from the player returns to the channels it was opened from.
        rule.onNodeWithText("Gol Plaza 1").assertExists()
        rule.onNodeWithText("Noticias").assertDoesNotExist()
        // Each Back climbs one level: from the channels to the categories, then to the exit
        // question.
        rule.press(KEYCODE_BACK)
        rule.onNodeWithText("Noticias").assertExists()
        rule.press(KEYCODE_BACK)
        rule.onNodeWithText("¿Quieres salir de la aplicación?").assertExists()
    }

    @Test
    fun guideTabShowsTheTappedChannelsProgramsInline() {
        rule.waitForStart()
        rule.onNodeWithText("Guía").performClick()
        // 14 is every live channel, the same count the data layer test finds stored for live.
        rule.waitFor("all channels") { vm.items.size == 14 }
        rule.onNodeWithText("Meridiano Info").performClick()
        rule.waitFor("EPG of 103") { vm.epgCache["103"] != null }
        val now = vm.epgCache.getValue("103").first { it.isNow }
        // The row text must match exactly: "Ahora", two spaces, start and stop times, two spaces,
        // then the title.
        rule.onNodeWithText("Ahora  ${now.startText} - ${now.stopText}  ${now.title}").assertExists()
        rule.screenshot("phone-guide")
    }
}
