package com.example.tritouchcircle

/** Raw text of the user's input fields for one circle. */
internal data class CircleFields(
    var x: String = "",
    var y: String = "",
    var radius: String = ""
)
