/*
 * Carries either one parsed circle or the first input error message.
 */
package com.example.tritouchcircle

internal sealed interface ParseResult {
    data class Value(val circle: Circle) : ParseResult
    data class Error(val message: String) : ParseResult
}
