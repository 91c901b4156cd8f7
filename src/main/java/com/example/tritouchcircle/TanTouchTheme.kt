/*
 * Wraps composable content in the default Material 3 theme, unchanged.
 */
package com.example.tritouchcircle

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun TanTouchTheme(content: @Composable () -> Unit) = MaterialTheme(content = content)
