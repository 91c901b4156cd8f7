/*
 * Drives MainActivity under Robolectric and checks its Compose screen through the semantics tree,
 * without a Compose test rule. Every helper reads a fresh merged node list via nodes(), which
 * first idles the main looper so that earlier SetText or OnClick actions have recomposed. type and
 * click invoke those nodes' semantics actions directly. Assertions use visible texts (errors, the
 * result title, lines starting with "X = ") and one layout measurement for the preview card.
 */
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit creates a new test-class instance per test, so each test starts with a freshly set-up
     * activity and empty fields.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Depth-first search of the view hierarchy for the first view that is a Compose root; returns
     * null when none is found.
     */
    private fun composeRoot(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { composeRoot(group.getChildAt(it)) } }

    private fun nodes(): List<SemanticsNode> {
        // Running 100 ms of queued main-looper work lets recomposition and layout finish, so nodes
        // read after an action reflect it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The merged tree folds a button's label text into its clickable node, which click relies
        // on.
        return composeRoot(activity.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
    }

    /**
     * Nodes without a Text property yield an empty list rather than null.
     */
    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    private fun texts() = nodes().flatMap { it.texts() }
    /**
     * Editable fields are recognised by their SetText action and kept in semantics-tree order,
     * which type treats as screen order.
     */
    private fun fields() = nodes().filter { SemanticsActions.SetText in it.config }
    private fun fieldTexts() = fields().map { it.config[SemanticsProperties.EditableText].text }

    /** Types into the nine fields in screen order: X, Y, R of circle 1, then 2, then 3. */
    private fun type(vararg values: String) = values.forEachIndexed { index, value ->
        fields()[index].config[SemanticsActions.SetText].action!!(AnnotatedString(value))
    }

    private fun click(label: String) {
        // Throws if no clickable node carries exactly this label.
        nodes().first { label in it.texts() && SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
    }

    /** The preview card (230 dp high) stands between the result title and the first result card. */
    private fun previewShown(): Boolean {
        val nodes = nodes()
        fun top(text: String) = nodes.first { text in it.texts() }.positionInRoot.y
        // positionInRoot is in pixels, so 230 dp is scaled by density; at density 2 the gap must
        // exceed 460 px. Both labels must be present, or first throws.
        return top("دایره مماس بیرونی") - top("نتیجه محاسبه") > 230 * activity.resources.displayMetrics.density
    }

    private fun resultLines() = texts().filter { it.startsWith("X = ") }

    private fun assertErrorWithoutResult(message: String) {
        val texts = texts()
        assertTrue(message, message in texts)
        assertFalse("نتیجه محاسبه" in texts)
    }

    /**
     * Centres (0,0), (4,0) and (0,4) are not collinear, so both result lines appear.
     */
    private val validCircles = arrayOf("0", "0", "1", "4", "0", "1", "0", "4", "1")

    @Test
    fun startShowsTheCalculatorScreen() {
        val texts = texts()
        listOf("TriTouch Circle", "مشخصات سه دایره", "دایره 1", "دایره 2", "دایره 3", "محاسبه", "پاک کردن", "TriTouch Circle • NOVALINE")
            .forEach { assertTrue(it, it in texts) }
        assertTrue(texts.any { it.startsWith("مختصات مرکز و شعاع") })
        // Empty fields expose only their label, so each yields exactly one text.
        assertEquals(List(3) { listOf("X", "Y", "R") }.flatten(), fields().map { it.texts().single() })
    }

    @Test
    fun calculateShowsBothCirclesAndThePreview() {
        // (−1, 0, 1), (3, 0, 1), (−1, 4, 1): both circles are centred at (1, 2), with radii 2√2 − 1 and 2√2 + 1.
        type("−۱", "0", "1", "3", "0", "١", "-1", "٤٫٠", "1,0")
        click("محاسبه")
        // √8 ≈ 2.8284, so the radii are 1.8284 and 3.8284: whole values print without decimals,
        // radii to four places.
        assertEquals(listOf("X = 1   Y = 2   R = 1.8284", "X = 1   Y = 2   R = 3.8284"), resultLines())
        assertTrue(previewShown())
    }

    @Test
    fun inputErrorsShowTheFirstMessageAndNoResult() {
        click("محاسبه")
        assertErrorWithoutResult("مختصات X دایره 1 معتبر نیست.")
        type("0", "0", "0")
        click("محاسبه")
        assertErrorWithoutResult("شعاع دایره 1 باید بزرگ‌تر از صفر باشد.")
        // 1e400 is beyond the Double range and parses to infinity, hitting the too-large check
        // rather than the unreadable one.
        type("1e400", "0", "1")
        click("محاسبه")
        assertErrorWithoutResult("مقادیر دایره 1 بیش از حد بزرگ هستند.")
        // Circle 2 has an unreadable Y and a zero R, circle 3 is empty: circle 2's Y comes first.
        type("0", "0", "1", "1", "y", "0")
        click("محاسبه")
        assertErrorWithoutResult("مختصات Y دایره 2 معتبر نیست.")
    }

    @Test
    fun collinearCentresShowBothReasonsAndNoPreview() {
        // All centres lie on the x-axis, so neither circle exists.
        type("0", "0", "1", "2", "0", "1", "4", "0", "1")
        click("محاسبه")
        val texts = texts()
        assertTrue("دایره مماس بیرونیِ معتبر وجود ندارد یا مراکز سه دایره هم‌خط هستند." in texts)
        assertTrue("دایره محیطِ مماس داخلیِ معتبر وجود ندارد یا مراکز سه دایره هم‌خط هستند." in texts)
        assertEquals(emptyList<String>(), resultLines())
        assertFalse(previewShown())
    }

    @Test
    fun clearEmptiesTheFieldsAndRemovesResultAndError() {
        type(*validCircles)
        click("محاسبه")
        assertEquals(2, resultLines().size)
        click("پاک کردن")
        // Clearing empties all nine fields.
        assertEquals(List(9) { "" }, fieldTexts())
        assertFalse("نتیجه محاسبه" in texts())
        click("محاسبه")
        assertTrue("مختصات X دایره 1 معتبر نیست." in texts())
        click("پاک کردن")
        assertFalse("مختصات X دایره 1 معتبر نیست." in texts())
    }

    @Test
    fun editingAFieldRemovesResultAndError() {
        type(*validCircles)
        click("محاسبه")
        assertEquals(2, resultLines().size)
        // Any edit to a field drops a shown result.
        type("5")
        assertFalse("نتیجه محاسبه" in texts())
        type("x")
        click("محاسبه")
        assertTrue("مختصات X دایره 1 معتبر نیست." in texts())
        type("5")
        assertFalse("مختصات X دایره 1 معتبر نیست." in texts())
        // A field takes at most 16 characters.
        type("12345678901234567")
        // A 17-character value is rejected whole rather than cut short, so the field keeps its
        // previous "5".
        assertEquals("5", fieldTexts()[0])
    }
}
