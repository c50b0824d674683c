package com.mobile.soa

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.mobile.soa.session.Session
import com.mobile.soa.stub.SoaRun
import com.mobile.soa.stub.SoaRun.waitForText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class JobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun phone() = SoaRun.freshPhone()

    private fun login(user: String = "budi", password: String = "rahasia") {
        compose.onNodeWithText("Username").performTextInput(user)
        compose.onNodeWithText("Password").performTextInput(password)
        compose.onNodeWithText("Masuk").performClick()
    }

    @Test
    fun job01_openShowsLogin() {
        SoaRun.launch()
        compose.waitForText("Masuk")
        compose.onNodeWithText("Username").assertExists()
    }

    @Test
    fun job03_loginShowsDashboardAndSavesSession() {
        SoaRun.launch()
        login()
        compose.waitForText("Budi Santoso")
        assertEquals("7", Session.userId)
    }
}
