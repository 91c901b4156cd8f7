/*
 * Holds the solver's inputs, each tangent circle when found, and the error text for each case.
 */
package com.example.tritouchcircle

data class CalculationResult(
    val inputs: List<Circle>,
    val external: Circle?,
    val internal: Circle?,
    val externalError: String? = null,
    val internalError: String? = null,
    val generalError: String? = null
)
