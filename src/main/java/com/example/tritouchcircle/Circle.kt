package com.example.tritouchcircle

/** A circle given by its center (x, y) and its radius. */
data class Circle(val x: Double, val y: Double, val radius: Double)
