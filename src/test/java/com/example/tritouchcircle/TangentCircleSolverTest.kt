/*
 * Checks TangentCircleSolver.solve against the tangency conditions themselves, not fixed
 * coordinates: the external circle's centre lies R + r from each input centre, the enclosing one R
 * − r. Invalid input (wrong count, zero or NaN radius) must give only the general error, while
 * collinear centres give both per-circle errors with no general error.
 */
package com.example.tritouchcircle

import kotlin.math.hypot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class TangentCircleSolverTest {
    private fun distance(first: Circle, second: Circle) = hypot(first.x - second.x, first.y - second.y)

    @Test
    fun threeCirclesGiveTheExternalAndTheEnclosingTangentCircle() {
        // Centres (0,0), (5,1) and (2,6) are not collinear and the radii differ, so both solutions
        // exist.
        val circles = listOf(Circle(0.0, 0.0, 1.0), Circle(5.0, 1.0, 2.0), Circle(2.0, 6.0, 0.5))
        val result = TangentCircleSolver.solve(circles)
        val external = result.external!!
        val internal = result.internal!!
        for (circle in circles) {
            assertEquals(external.radius + circle.radius, distance(external, circle), 1e-9)
            assertEquals(internal.radius - circle.radius, distance(internal, circle), 1e-9)
        }
        assertEquals(listOf(null, null, null), listOf(result.externalError, result.internalError, result.generalError))
    }

    @Test
    fun notThreeValidCirclesGiveTheGeneralError() {
        val circle = Circle(0.0, 0.0, 1.0)
        // Covers two circles only, a zero radius and a NaN radius; each must yield no circles at
        // all.
        listOf(
            listOf(circle, Circle(4.0, 0.0, 1.0)),
            listOf(circle, Circle(4.0, 0.0, 0.0), Circle(0.0, 4.0, 1.0)),
            listOf(circle, Circle(4.0, 0.0, 1.0), Circle(0.0, 4.0, Double.NaN)),
        ).forEach {
            val result = TangentCircleSolver.solve(it)
            assertNotNull(result.generalError)
            assertEquals(listOf(null, null), listOf(result.external, result.internal))
        }
    }

    @Test
    fun collinearCentresGiveBothPerCircleErrors() {
        val result = TangentCircleSolver.solve(listOf(Circle(0.0, 0.0, 1.0), Circle(2.0, 0.0, 1.0), Circle(4.0, 0.0, 1.0)))
        assertEquals(listOf(null, null), listOf(result.external, result.internal))
        assertNotNull(result.externalError)
        assertNotNull(result.internalError)
        assertNull(result.generalError)
    }
}
