/*
 * Chooses a Material 3 colour scheme and wraps composable content in it. On Android 12 (API 31)
 * and newer with dynamicColor on, the platform builds the scheme from the device wallpaper;
 * otherwise one of two fixed schemes is chosen by darkTheme, which defaults to the system setting.
 */
package com.mobile.soa.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Colour roles not set here keep the library's dark defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary          = Color(0xFF60A5FA),
    onPrimary        = Color(0xFF00244D),
    background       = Color(0xFF020617),
    onBackground     = Color(0xFFE5E7EB),
    surface          = Color(0xFF020617),
    onSurface        = Color(0xFFE5E7EB),
)

private val LightColorScheme = lightColorScheme(
    primary          = Color(0xFF0066CC),
    onPrimary        = Color.White,
    primaryContainer = Color(0xFFCCE4FF),
    onPrimaryContainer = Color(0xFF00264D),
    secondary        = Color(0xFF00796B),
    onSecondary      = Color.White,
    background       = Color(0xFFF5F7FB),
    onBackground     = Color(0xFF111827),
    surface          = Color.White,
    onSurface        = Color(0xFF111827),
)

@Composable
fun SoaTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit,
) {
    val colorScheme: ColorScheme = when {
        // Checked first, so on supported versions the fixed schemes below apply only when
        // dynamicColor is false.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = MaterialTheme.typography,
        content = content,
    )
}
