/*
 * Collects a username and password in local remembered state and passes both, exactly as typed, to
 * the caller when the login button is pressed. The loading flag and the error text come only from
 * parameters, so this screen never decides whether a login succeeded.
 */
package com.mobile.soa

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Username and password go to [onLoginClick] as typed; the caller owns loading and the error text.
 */
@Composable
fun LoginScreen(
    onLoginClick: (String, String) -> Unit,
    isLoading: Boolean,
    errorMessage: String?
) {
    // Both fields live in this composition's remembered state. They survive recomposition but not
    // leaving the screen or a configuration change, and in either case the typed text is lost.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("SOA Custody", fontSize = 24.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = username,
            onValueChange = { username = it },
            label = { Text("Username") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // The visual transformation only changes how the password is drawn; the string passed to
        // onLoginClick is the unmasked text.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        // A null errorMessage draws nothing, and any non-null text is shown in the theme's error
        // color.
        errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The button is disabled while isLoading, so a second tap cannot start another login
        // before the first one has returned. Empty or blank fields are still sent as they are.
        Button(
            onClick = { onLoginClick(username, password) },
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(if (isLoading) "Memproses..." else "Masuk")
        }
    }
}
