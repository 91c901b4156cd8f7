/*
 * Builds a single Compose screen where the user types a center and radius for three circles and
 * asks TangentCircleSolver for the circle tangent to all three from outside and the circle that
 * encloses them. Edits flow from NumberField through CircleInputCard into a state list of
 * CircleFields. Each edit clears the old result and error, so output never sits beside changed
 * input. The calculate button parses all three entries and either shows the first parse error or
 * stores the solver's CalculationResult. ResultSection then draws a scaled preview and one card
 * per solution, with numbers printed by Double.format.
 */
package com.example.tritouchcircle

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlin.math.max

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            TanTouchTheme {
                TangentCircleCalculator()
            }
        }
    }
}

@Composable
fun TangentCircleCalculator() {
    // A snapshot state list tracks element replacement, not changes to the var fields inside a
    // CircleFields, so every edit assigns a new copy at its index.
    val fields = remember { mutableStateListOf(CircleFields(), CircleFields(), CircleFields()) }
    // calculation stays null until a press succeeds; error holds either a parse message or the
    // solver's generalError.
    var calculation by remember { mutableStateOf<CalculationResult?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Header()
        // Everything between the header and the footer is laid out right-to-left for the Persian
        // text; the header and footer keep the surrounding direction.
        CompositionLocalProviderRtl {
            Text("مشخصات سه دایره", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text("مختصات مرکز و شعاع هر دایره را وارد کنید. اعداد منفی و اعشاری مجاز هستند.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            fields.forEachIndexed { index, item ->
                CircleInputCard(index + 1, item) {
                    // Replacing the element and clearing both result and error means any result on
                    // screen always matches the current text.
                    fields[index] = it
                    error = null
                    calculation = null
                }
            }
            error?.let {
                Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
                    Text(it, modifier = Modifier.padding(14.dp), color = MaterialTheme.colorScheme.onErrorContainer)
                }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Button(
                    onClick = {
                        val parsed = fields.mapIndexed { index, value -> parseCircle(value, index + 1) }
                        val firstError = parsed.filterIsInstance<ParseResult.Error>().firstOrNull()
                        if (firstError != null) {
                            error = firstError.message
                            calculation = null
                        } else {
                            // This branch runs only when every entry is a Value, so circles holds
                            // exactly three items in card order, which solve requires.
                            val circles = parsed.filterIsInstance<ParseResult.Value>().map { it.circle }
                            calculation = TangentCircleSolver.solve(circles)
                            // solve sets generalError only for a wrong count or for non-finite or
                            // non-positive values, which parseCircle already rejects, but any such
                            // message still reaches the error card.
                            error = calculation?.generalError
                        }
                    },
                    modifier = Modifier.weight(1f),
                ) { Text("محاسبه") }
                // Clearing assigns a fresh CircleFields at each index instead of emptying the
                // list, so three input cards remain.
                OutlinedButton(
                    onClick = {
                        fields.indices.forEach { fields[it] = CircleFields() }
                        calculation = null
                        error = null
                    },
                    modifier = Modifier.weight(0.65f),
                ) { Text("پاک کردن") }
            }
            // The result section appears only after a successful calculation, and any edit hides
            // it again.
            calculation?.let { ResultSection(it) }
        }
        Text("TriTouch Circle • NOVALINE", modifier = Modifier.align(Alignment.CenterHorizontally), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
    }
}

@Composable private fun Header() {
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)) {
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("TriTouch Circle", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.onPrimaryContainer)
        }
    }
}

/**
 * The card holds no state: it shows the given fields and reports a copy with one field changed,
 * leaving the write to the caller.
 */
@Composable private fun CircleInputCard(number: Int, value: CircleFields, onChange: (CircleFields) -> Unit) {
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("دایره $number", fontWeight = FontWeight.SemiBold)
            // Numeric inputs are laid out left-to-right even in the RTL screen
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    NumberField(value.x, "X", { onChange(value.copy(x = it)) }, Modifier.weight(1f))
                    NumberField(value.y, "Y", { onChange(value.copy(y = it)) }, Modifier.weight(1f))
                    NumberField(value.radius, "R", { onChange(value.copy(radius = it)) }, Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * An edit that would push the text past 16 characters is not forwarded, so the field keeps its
 * previous text. Content is checked only when calculate is pressed.
 */
@Composable internal fun NumberField(value: String, label: String, onValueChange: (String) -> Unit, modifier: Modifier = Modifier) {
    OutlinedTextField(
        value = value,
        onValueChange = { if (it.length <= 16) onValueChange(it) },
        modifier = modifier,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii, imeAction = ImeAction.Next),
    )
}

/**
 * The preview is drawn only when at least one solution exists. Both cards are always shown, and
 * each falls back to its own error text.
 */
@Composable private fun ResultSection(result: CalculationResult) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        HorizontalDivider()
        Text("نتیجه محاسبه", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        if (result.external != null || result.internal != null) {
            CirclePreview(result.inputs, result.external, result.internal)
        }
        ResultCard("دایره مماس بیرونی", "با هر سه دایره از بیرون مماس است", result.external, result.externalError, Color(0xFF00897B))
        ResultCard("دایره محیطِ مماس داخلی", "هر سه دایره را در بر می‌گیرد و از داخل مماس است", result.internal, result.internalError, Color(0xFF5E35B1))
    }
}

/**
 * When there is no circle and no reason, a generic "no valid solution" message is shown.
 * Coordinates are forced left-to-right so signs and decimals read correctly.
 */
@Composable private fun ResultCard(title: String, subtitle: String, circle: Circle?, unavailableReason: String?, accent: Color) {
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = accent.copy(alpha = .09f))) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, color = accent, fontWeight = FontWeight.Bold)
            Text(subtitle, style = MaterialTheme.typography.bodySmall)
            if (circle != null) CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Text("X = ${circle.x.format()}   Y = ${circle.y.format()}   R = ${circle.radius.format()}", fontWeight = FontWeight.Medium)
            }
            else Text(unavailableReason ?: "برای این ورودی راه‌حل معتبر پیدا نشد.", color = MaterialTheme.colorScheme.error)
        }
    }
}

/**
 * The bounding box covers each circle's full extent x±r and y±r. For example, shapes spanning x in
 * [-2, 6] and y in [-1, 3] give width 8 and height 4. On a 300×200 canvas, scale = min(37.5, 50) ×
 * 0.9 = 33.75, offsetX = (300 − 270) / 2 = 15 and offsetY = (200 − 135) / 2 = 32.5.
 */
@Composable private fun CirclePreview(inputs: List<Circle>, external: Circle?, internal: Circle?) {
    val all = inputs + listOfNotNull(external, internal)
    val minX = all.minOf { it.x - it.radius }; val maxX = all.maxOf { it.x + it.radius }
    val minY = all.minOf { it.y - it.radius }; val maxY = all.maxOf { it.y + it.radius }
    val width = max(maxX - minX, 1e-9); val height = max(maxY - minY, 1e-9)
    val inputColor = MaterialTheme.colorScheme.onSurfaceVariant
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp)) {
        Canvas(modifier = Modifier.fillMaxWidth().height(230.dp).padding(14.dp)) {
            // Taking the smaller axis ratio keeps circles round. The factor 0.9 leaves a 5% margin
            // on each side along the tighter axis, and the offsets center the drawing on the other
            // axis.
            val scale = minOf(size.width / width.toFloat(), size.height / height.toFloat()) * .90f
            val offsetX = (size.width - width.toFloat() * scale) / 2f; val offsetY = (size.height - height.toFloat() * scale) / 2f
            // Canvas y grows downward, so the y axis is flipped
            fun Circle.center() = Offset(((x - minX) * scale).toFloat() + offsetX, size.height - offsetY - ((y - minY) * scale).toFloat())
            // The enclosing circle is drawn first and the external one last with the thickest
            // stroke. Their colors match the accents of the two result cards.
            internal?.let { drawCircle(Color(0xFF5E35B1), (it.radius * scale).toFloat(), it.center(), style = Stroke(4f)) }
            inputs.forEach { drawCircle(inputColor, (it.radius * scale).toFloat(), it.center(), style = Stroke(3f)) }
            external?.let { drawCircle(Color(0xFF00897B), (it.radius * scale).toFloat(), it.center(), style = Stroke(5f)) }
        }
    }
}

/**
 * Checks run in the order X, Y, R and return on the first failure, so each circle yields at most
 * one message. Input like "-1e400" for the radius parses to negative infinity and hits the
 * non-positive check before the finiteness check. "1e400" gives positive infinity and gets the
 * too-large message. NaN passes r <= 0 but fails isFinite.
 */
private fun parseCircle(fields: CircleFields, number: Int): ParseResult {
    val x = fields.x.toLocalizedDouble() ?: return ParseResult.Error("مختصات X دایره $number معتبر نیست.")
    val y = fields.y.toLocalizedDouble() ?: return ParseResult.Error("مختصات Y دایره $number معتبر نیست.")
    val r = fields.radius.toLocalizedDouble() ?: return ParseResult.Error("شعاع دایره $number معتبر نیست.")
    if (r <= 0) return ParseResult.Error("شعاع دایره $number باید بزرگ‌تر از صفر باشد.")
    if (!x.isFinite() || !y.isFinite() || !r.isFinite()) return ParseResult.Error("مقادیر دایره $number بیش از حد بزرگ هستند.")
    return ParseResult.Value(Circle(x, y, r))
}

// Maps Persian and Arabic-Indic digits, decimal separators and the minus sign to ASCII before parsing
private fun String.toLocalizedDouble(): Double? = trim().map { char ->
    when (char) {
        in '۰'..'۹' -> ('0' + (char - '۰'))
        in '٠'..'٩' -> ('0' + (char - '٠'))
        '٫', ',' -> '.'
        '−' -> '-'
        else -> char
    }
}.joinToString("").toDoubleOrNull()

/**
 * Always prints four decimals with a dot separator, then strips trailing zeros and a bare dot. For
 * example, 2.5 becomes "2.5000" and then "2.5". 10.0 becomes "10.0000", then "10.", then "10".
 * Zeros before the dot are never touched.
 */
internal fun Double.format(): String = String.format(Locale.US, "%.4f", this).trimEnd('0').trimEnd('.')
/**
 * Wraps content so its layout direction is right-to-left.
 */
@Composable private fun CompositionLocalProviderRtl(content: @Composable () -> Unit) = CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl, content)
