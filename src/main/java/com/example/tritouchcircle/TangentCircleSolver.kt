package com.example.tritouchcircle

import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Finds circles tangent to all three inputs.
 *
 * For each radius sign, the equations
 *     sqrt((x - xi)^2 + (y - yi)^2) = r + si * ri
 * become linear in x, y and r after squaring and subtracting pairs. We solve the
 * two linear equations in terms of r, substitute into the first equation, and
 * solve the resulting quadratic in r. Tolerances are scaled to the magnitude of
 * the inputs so nearly singular geometry is rejected consistently.
 */
object TangentCircleSolver {
    fun solve(circles: List<Circle>): CalculationResult {
        if (circles.size != 3) {
            return CalculationResult(
                inputs = circles,
                external = null,
                internal = null,
                generalError = "دقیقاً سه دایره لازم است."
            )
        }
        // NaN fails the radius comparison, so finiteness must be checked separately.
        if (circles.any { it.radius <= 0.0 || !it.x.isFinite() || !it.y.isFinite() || !it.radius.isFinite() }) {
            return CalculationResult(
                inputs = circles,
                external = null,
                internal = null,
                generalError = "مختصات و شعاع‌ها باید عدد متناهی و شعاع‌ها مثبت باشند."
            )
        }
        val externalCandidates = solveSigned(circles, radiusSign = 1.0)
            .filter { candidate -> circles.all { isExternallyTangent(candidate, it) } }
        val internalCandidates = solveSigned(circles, radiusSign = -1.0)
            .filter { candidate -> circles.all { isEnclosingInternallyTangent(candidate, it) } }
        // Each sign can leave two roots; the smaller radius is reported.
        val external = externalCandidates.minByOrNull { it.radius }
        val internal = internalCandidates.minByOrNull { it.radius }
        return CalculationResult(
            inputs = circles,
            external = external,
            internal = internal,
            externalError = if (externalCandidates.isEmpty()) {
                "دایره مماس بیرونیِ معتبر وجود ندارد یا مراکز سه دایره هم‌خط هستند."
            } else null,
            internalError = if (internalCandidates.isEmpty()) {
                "دایره محیطِ مماس داخلیِ معتبر وجود ندارد یا مراکز سه دایره هم‌خط هستند."
            } else null
        )
    }

    private fun solveSigned(circles: List<Circle>, radiusSign: Double): List<Circle> {
        // Subtracting the squared equation of c1 from those of c2 and c3 gives a1*x + b1*y = d1 +
        // e1*r and a2*x + b2*y = d2 + e2*r.
        val (c1, c2, c3) = circles
        val a1 = 2.0 * (c2.x - c1.x)
        val b1 = 2.0 * (c2.y - c1.y)
        val d1 = c2.x * c2.x - c1.x * c1.x + c2.y * c2.y - c1.y * c1.y +
            c1.radius * c1.radius - c2.radius * c2.radius
        val e1 = 2.0 * radiusSign * (c1.radius - c2.radius)
        val a2 = 2.0 * (c3.x - c1.x)
        val b2 = 2.0 * (c3.y - c1.y)
        val d2 = c3.x * c3.x - c1.x * c1.x + c3.y * c3.y - c1.y * c1.y +
            c1.radius * c1.radius - c3.radius * c3.radius
        val e2 = 2.0 * radiusSign * (c1.radius - c3.radius)

        // Four times the cross product of c2-c1 and c3-c1, so it is zero for collinear centers:
        // (0,0), (1,0), (2,0) give 2*0 - 4*0 = 0.
        val determinant = a1 * b2 - a2 * b1
        val coordinateScale = circles.maxOf { max(abs(it.x), abs(it.y)) }.coerceAtLeast(1.0)
        // The determinant grows with the square of the coordinates, so the tolerance does too:
        // coordinates up to 100 allow 1e-5.
        val scaledDeterminantTolerance = EPSILON * coordinateScale * coordinateScale
        if (abs(determinant) <= scaledDeterminantTolerance) return emptyList()

        // Cramer's rule puts the center on a line in r: x = px + qx*r and y = py + qy*r.
        val px = (d1 * b2 - d2 * b1) / determinant
        val qx = (e1 * b2 - e2 * b1) / determinant
        val py = (a1 * d2 - a2 * d1) / determinant
        val qy = (a1 * e2 - a2 * e1) / determinant
        val dx = px - c1.x
        val dy = py - c1.y
        // Substituting that center into the squared first equation gives a*r^2 + b*r + c = 0.
        val a = qx * qx + qy * qy - 1.0
        val b = 2.0 * (dx * qx + dy * qy - c1.radius * radiusSign)
        val c = dx * dx + dy * dy - c1.radius * c1.radius

        return realRoots(a, b, c)
            .asSequence()
            .filter { it > EPSILON && it.isFinite() }
            .map { radius -> Circle(px + qx * radius, py + qy * radius, radius) }
            .filter { it.x.isFinite() && it.y.isFinite() }
            .distinctBy { candidate ->
                Triple(
                    (candidate.x / EPSILON).toLong(),
                    (candidate.y / EPSILON).toLong(),
                    (candidate.radius / EPSILON).toLong()
                )
            }
            .toList()
    }

    private fun realRoots(a: Double, b: Double, c: Double): List<Double> {
        val scale = max(1.0, max(abs(a), max(abs(b), abs(c))))
        // With a near zero the equation is linear, and if b is also near zero no root is returned.
        if (abs(a) <= scale * EPSILON) {
            return if (abs(b) <= scale * EPSILON) emptyList() else listOf(-c / b)
        }

        val discriminant = b * b - 4.0 * a * c
        val discriminantTolerance = EPSILON * max(1.0, abs(b * b) + abs(4.0 * a * c))
        // Slightly negative discriminants from rounding count as a double root, and the clamp
        // below sets them to zero.
        if (discriminant < -discriminantTolerance) return emptyList()

        val root = sqrt(max(0.0, discriminant))
        // Adding root with the sign of b avoids cancellation; the two roots are then q/a and c/q.
        val q = -0.5 * (b + if (b >= 0.0) root else -root)
        // q near zero means b and the discriminant are both near zero, which leaves the single
        // root -b/(2a).
        if (abs(q) <= scale * EPSILON) return listOf(-b / (2.0 * a))
        return listOf(q / a, c / q)
    }

    /** A circle with center distance equal to the sum of its radii is tangent and externally disjoint. */
    private fun isExternallyTangent(candidate: Circle, input: Circle): Boolean {
        val distance = distance(candidate, input)
        val required = candidate.radius + input.radius
        return approximatelyEqual(distance, required)
    }

    /**
     * A larger circle internally touches an input when
     * distance(center, input) = R - ri. Requiring
     * R - distance = ri proves the input circle is contained in the candidate.
     */
    private fun isEnclosingInternallyTangent(candidate: Circle, input: Circle): Boolean {
        // The first test requires the candidate to be at least as large as the input, within
        // tolerance, so the input lies inside it.
        return candidate.radius + tolerance(candidate.radius, input.radius) >= input.radius &&
            approximatelyEqual(distance(candidate, input), candidate.radius - input.radius)
    }

    private fun distance(first: Circle, second: Circle): Double =
        hypot(first.x - second.x, first.y - second.y)

    private fun approximatelyEqual(first: Double, second: Double): Boolean =
        abs(first - second) <= tolerance(first, second)

    /**
     * This is a relative tolerance of 1e-7 with a floor: values near 1000 allow 1e-4, and values
     * below 1 allow 1e-7.
     */
    private fun tolerance(first: Double, second: Double): Double =
        max(1.0, max(abs(first), abs(second))) * 1e-7

    private const val EPSILON = 1e-9
}
