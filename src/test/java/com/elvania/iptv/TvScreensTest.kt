package com.elvania.iptv

import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TV)
class TvScreensTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun homeCarouselTakesFocusWithRight() {
        rule.waitForStart()
        rule.waitFor("promo") { rule.viewModel.promoItems.isNotEmpty() }
        val first = rule.viewModel.promoItems.first().name
        rule.press(KEYCODE_DPAD_RIGHT)
        println(rule.texts())
        rule.onNode(isFocused()).assert(hasAnyDescendant(hasText(first)))
        rule.press(KEYCODE_DPAD_CENTER)
        rule.waitFor("detail") { rule.viewModel.openSeries != null }
        rule.screenshot("t-series")
    }
}
