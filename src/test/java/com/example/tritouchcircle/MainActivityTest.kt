package com.example.tritouchcircle

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun composeRoot(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { composeRoot(group.getChildAt(it)) } }

    private fun nodes(): List<SemanticsNode> {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return composeRoot(activity.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    private fun texts() = nodes().flatMap { it.texts() }
    private fun fields() = nodes().filter { SemanticsActions.SetText in it.config }
    private fun fieldTexts() = fields().map { it.config[SemanticsProperties.EditableText].text }

    /** Types into the nine fields in screen order: X, Y, R of circle 1, then 2, then 3. */
    private fun type(vararg values: String) = values.forEachIndexed { index, value ->
        fields()[index].config[SemanticsActions.SetText].action!!(AnnotatedString(value))
    }

    private fun click(label: String) {
        nodes().first { label in it.texts() && SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
    }

    @Test
    fun startShowsTheCalculatorScreen() {
        val texts = texts()
        listOf("TriTouch Circle", "مشخصات سه دایره", "دایره 1", "دایره 2", "دایره 3", "محاسبه", "پاک کردن", "TriTouch Circle • NOVALINE")
            .forEach { assertTrue(it, it in texts) }
        assertTrue(texts.any { it.startsWith("مختصات مرکز و شعاع") })
        assertEquals(List(3) { listOf("X", "Y", "R") }.flatten(), fields().map { it.texts().single() })
    }
}
