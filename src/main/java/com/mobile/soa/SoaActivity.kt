package com.mobile.soa

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.mobile.soa.ui.theme.SoaTheme

/**
 * The start: the app shows only once the GPS gate lets it through. It stands outside
 * MainActivity.kt because Compose names the singletons of that file's lambdas
 * ComposableSingletons$MainActivityKt, the name ComposableSingletons.MainActivityKt already holds.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SoaTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    GpsGate { SoaAppRoot() }
                }
            }
        }
    }
}
