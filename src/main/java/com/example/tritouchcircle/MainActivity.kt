package com.example.tritouchcircle

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The screen sits inside the theme so its styling reaches every composable below.
            TanTouchTheme {
                TangentCircleScreen()
            }
        }
    }
}
