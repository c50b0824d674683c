/*
 * Runs the custody flow for one signed-in user and switches between three screens using a plain
 * string: "dashboard", "task_detail" and "atm_session". It keeps all task, ATM, loading and error
 * state here. Paired getter and setter states are handed to loader functions so they can update
 * that state from coroutines. On each new token it fetches today's tasks and reopens the session's
 * active task if the user is checked in. A second effect then counts ATMs per task and writes the
 * counts into a shared map that feeds the dashboard totals. Extension mappers turn API items into
 * the task and ATM models the screens use.
 */
package com.mobile.soa

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.mobile.soa.data.api.AtmByStItem
import com.mobile.soa.data.api.CrmStItem
import com.mobile.soa.data.api.SoaApiClient
import com.mobile.soa.data.api.StItem
import com.mobile.soa.session.Session
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

@Composable
fun CustodyRoot(
    userName: String,
    authToken: String
) {

    val scope = rememberCoroutineScope()
    val api = SoaApiClient.api

    // Drives the `when` below. A value other than the three handled strings renders no screen,
    // though the logout dialog can still appear.
    var screen by remember {mutableStateOf("dashboard") }
    // Pairs a read lambda with a write lambda over the same remembered state, so helpers outside
    // this composable can read and set it.
    val screenState = stateOf({ screen }) { screen = it }
    var tasks by remember { mutableStateOf(listOf<CustodyTask>()) }
    val tasksState = stateOf({ tasks }) { tasks = it }
    var taskLoading by remember { mutableStateOf(false) }
    val taskLoadingState = stateOf({ taskLoading }) { taskLoading = it }
    var taskError by remember { mutableStateOf<String?>(null) }
    val taskErrorState = stateOf({ taskError }) { taskError = it }
    var selectedTask by remember { mutableStateOf<CustodyTask?>(null) }
    var atms by remember { mutableStateOf(listOf<CustodyAtm>()) }
    val atmsState = stateOf({ atms }) { atms = it }
    var atmLoading by remember { mutableStateOf(false) }
    val atmLoadingState = stateOf({ atmLoading }) { atmLoading = it }
    var atmError by remember { mutableStateOf<String?>(null) }
    val atmErrorState = stateOf({ atmError }) { atmError = it }
    var activeAtm by remember { mutableStateOf<CustodyAtm?>(null) }
    val activeAtmState = stateOf({ activeAtm }) { activeAtm = it }
    // Written by countAtmsForTask and read back in tasksUi by trimmed stNo. As a snapshot-state
    // map, its changes trigger recomposition.
    val atmTotals = remember { mutableStateMapOf<String, Int>() }
    var slaAvgHms by remember { mutableStateOf("00:00:00") }
    val slaAvgHmsState = stateOf({ slaAvgHms }) { slaAvgHms = it }
    val context = LocalContext.current
    var showLogoutConfirm by remember { mutableStateOf(false) }



    LaunchedEffect(authToken) {
        // A blank token skips the fetch, leaving tasks empty and the loading flag false.
        if (authToken.isBlank()) return@LaunchedEffect

        taskLoading = true
        taskError = null

        try {
            val resp = api.getStToday("Bearer $authToken")
            if (resp.status) {
                // Null lists count as empty. Internal tasks come first, then CRM tasks, in server
                // order.
                val tasksInternal = (resp.data ?: emptyList()).map { it.toCustodyTask() }
                val tasksCrm = (resp.dataCrm ?: emptyList()).map { it.toCustodyTaskCrm() }
                tasks = tasksInternal + tasksCrm

                slaAvgHms = resp.slaAvgHms ?: "00:00:00"
                // Cleared so counts from an earlier list don't linger; the effect keyed on tasks
                // refills it for the new list.
                atmTotals.clear()

                // A successful response with no tasks still shows the server message, or a
                // default, as the dashboard error.
                if (tasks.isEmpty()) {
                    taskError = resp.message ?: "Tidak ada Surat Tugas hari ini."
                }
                // AUTO OPEN kalau sudah check-in
                if (Session.isCheckedIn) {
                    // If the stored active id is not in today's list, nothing opens and the user
                    // stays on the dashboard.
                    val t = tasks.firstOrNull { it.id == Session.activeTaskId }
                    if (t != null) {
                        selectedTask = t
                        screen = "task_detail"

                        val stNo = t.stNo.trim()
                        if (stNo.isNotBlank()) {
                            // load list ATM + restore activeAtm (ATM yg sedang berjalan)
                            scope.launch {
                                // Unlike the dashboard and retry loaders, this one is also given
                                // the selected-ATM and screen states, so it can act on them while
                                // restoring the running session.
                                loadAtmsForTask(
                                    taskActive = t,
                                    stNo = stNo,
                                    api = api,
                                    authToken = authToken,
                                    isLoadingAtms = atmLoadingState,
                                    atmError = atmErrorState,
                                    atmsForTask = atmsState,
                                    selectedAtm = activeAtmState,
                                    currentScreen = screenState
                                )
                            }
                        }
                    }
                }
            } else {
                // A false status clears any earlier list, so stale tasks are not shown beside the
                // error.
                tasks = emptyList()
                taskError = resp.message ?: "Gagal memuat Surat Tugas."
            }
        } catch (e: Exception) {
            tasks = emptyList()
            taskError = e.message ?: "Gagal memuat Surat Tugas."
        } finally {
            // Runs on success, failure or cancellation (a new token restarts the effect), so the
            // spinner never stays on.
            taskLoading = false
        }
    }

    LaunchedEffect(tasks, authToken) {
        if (authToken.isBlank()) return@LaunchedEffect
        if (tasks.isEmpty()) return@LaunchedEffect

        // Starts one concurrent count per task in the effect's scope. For example, 3 tasks give 3
        // parallel calls, and awaitAll suspends until all of them finish. A restart of the effect
        // cancels any that are still running.
        tasks.map { t ->
            async {
                countAtmsForTask(
                    task = t,
                    atmTotalMap = atmTotals,
                    api = api,
                    authToken = authToken
                )
            }
        }.awaitAll()
    }

    // Remembered against tasks and the counts, so it is rebuilt when either changes. Counts are
    // looked up by trimmed stNo, and a task with no entry yet gets 0.
    val tasksUi = remember(tasks, atmTotals.toMap()) {
        tasks.map { t ->
            t.copy(totalAtm = atmTotals[t.stNo.trim()] ?: 0)
        }
    }

    val todayTasks = tasksUi.size

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFFFFF1F2), Color(0xFFFFFFFF), Color(0xFFE0F2FE))
                )
            )
    ) {
        val uiScreen = screen
        when (uiScreen
        ) {
            "dashboard" -> {
                // The ATM total is the sum of all counted values, so it grows as each count
                // arrives; slaMin is always passed as 0.
                DashboardCustodyScreen(
                    userName = userName,
                    tasks = tasksUi,
                    taskTotal = todayTasks,
                    atmTotal = atmTotals.values.sum(),
                    slaMin = 0,
                    avgSlaHms = slaAvgHms,
                    isLoadingTasks = taskLoading,
                    tasksError = taskError,
                    onOpenTask = { task ->
                        selectedTask = task
                        screen = "task_detail"
                        atms = emptyList()
                        atmError = null

                        val stNo = task.stNo.trim()
                        if (stNo.isBlank()) {
                            // The ATM list and error were already reset above, so a task without
                            // an ST number shows only this error and no ATMs from the previously
                            // opened task.
                            atmError = "ST No tidak tersedia."
                            return@DashboardCustodyScreen
                        }

                        scope.launch {
                            custodyRootAtmLoader(
                                task = task,
                                stNo = stNo,
                                api = api,
                                authToken = authToken,
                                isLoadingAtms = atmLoadingState,
                                atmError = atmErrorState,
                                atmsForTask = atmsState
                            )
                        }
                    },

                    onLogout = { showLogoutConfirm = true },

                    onRefreshTasks = {
                        scope.launch {
                            // A refresh goes through this loader rather than the startup effect.
                            // Any new task list it sets restarts the counting effect, but the
                            // count map is cleared only by the startup effect.
                            custodyRootTaskLoader(
                                api = api,
                                authToken = authToken,
                                isLoadingTasks = taskLoadingState,
                                taskError = taskErrorState,
                                tasks = tasksState,
                                avgSlaHms = slaAvgHmsState
                            )
                        }
                    }
                )
            }

            "task_detail" -> {
                // selectedTask can still be null here if this screen is reached without a task
                // set; the screen receives it as nullable.
                TaskDetailScreen(
                    task = selectedTask,
                    atms = atms,
                    isLoading = atmLoading,
                    error = atmError,
                    onBack = { screen = "dashboard" },
                    onOpenAtm = { atm ->
                        activeAtm = atm
                        screen = "atm_session"
                    },
                    onRetry = {
                        val t = selectedTask ?: return@TaskDetailScreen
                        val stNo = t.stNo.trim()
                        if (stNo.isBlank()) return@TaskDetailScreen

                        scope.launch {
                            // Retry does nothing when no task is selected or its ST number is
                            // blank. Otherwise it reloads the ATM list without touching the active
                            // ATM or the screen.
                            custodyRootAtmRetryLoader(
                                task = t,
                                stNo = stNo,
                                api = api,
                                authToken = authToken,
                                isLoadingAtms = atmLoadingState,
                                atmError = atmErrorState,
                                atmsForTask = atmsState,
                            )
                        }
                    }
                )
            }

            "atm_session" -> {

                // Checkout and back both return to the task detail without reloading the ATM list.
                AtmSessionScreen(
                    task = selectedTask,
                    atm = activeAtm,
                    authToken = authToken,
                    onCheckout = {
                        screen = "task_detail"
                    },
                    onBack = { screen = "task_detail" },
                )

            }
        }

        if (showLogoutConfirm) {
            // On confirm, the session is cleared and then the activity task stack is finished. If
            // the context is not an Activity, only the session is cleared.
            AlertDialog(
                onDismissRequest = { showLogoutConfirm = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            showLogoutConfirm = false
                            Session.clear(context)
                            (context as? Activity)?.finishAffinity()
                        }
                    ) { Text("Ya") }
                },
                dismissButton = {
                    TextButton(onClick = { showLogoutConfirm = false }) { Text("Batal") }
                },
                title = { Text("Keluar dari aplikasi?") },
                text = { Text("Dengan logout, kamu harus Flying ID ulang untuk masuk.") }
            )
        }
    }
}

/**
 * Maps an internal ST item by position. A null or blank date becomes "Hari ini", the label is
 * "Sentra" plus the sentra value, a null barcode becomes "", and stNo fills two slots. The false
 * flag is true in the CRM mapper.
 */
internal fun StItem.toCustodyTask(): CustodyTask = CustodyTask(
    stId,
    stNo,
    stDate?.takeIf { it.isNotBlank() } ?: "Hari ini",
    "Sentra $stSentra",
    0,
    0,
    stBarcode ?: "",
    stNo,
    false,
    null
)

/**
 * The CRM mapper fills the same positions but puts crmStNo where the internal mapper puts the
 * barcode, passes true instead of false, and adds segelBank and petugas.
 */
internal fun CrmStItem.toCustodyTaskCrm(): CustodyTask = CustodyTask(
    crmStId,
    crmStNo,
    crmStDate?.takeIf { it.isNotBlank() } ?: "Hari ini",
    "Sentra $crmStSentra",
    0,
    0,
    crmStNo,
    crmStNo,
    true,
    segelBank,
    petugas
)

/**
 * The name falls back to segelAtm when atmName is null or blank. Every ATM starts as NotStarted
 * whatever the server sent.
 */
internal fun AtmByStItem.toCustodyAtm(): CustodyAtm = CustodyAtm(
    segelAtm,
    atmName?.takeIf { it.isNotBlank() } ?: segelAtm,
    buildString {
        // Each null part prints as "-", giving for example "Bank: - • Owner: X • Total: 5".
        append("Bank: ${segelBank ?: "-"}")
        append(" \u2022 Owner: ${atmOwner ?: "-"}")
        append(" \u2022 Total: ${segelTotal ?: "-"}")
    },
    "",
    AtmStatus.NotStarted,
    atmCoordinateLatitude?.toDoubleOrNull(),
    atmCoordinateLongitude?.toDoubleOrNull(),
    segelNo,
    segelDate,
    segelNominal,
    segelPecahan,
    segelTotal,
    segelBarcodeUrl,
    atmsession
)

/**
 * The CRM mapper interpolates its fields directly without "-" fallbacks, passes coordinates
 * through unchanged, and leaves the seal fields to CustodyAtm's defaults by naming only
 * atmsession.
 */
internal fun CrmAtmDto.toCustodyAtmCrm(): CustodyAtm = CustodyAtm(
    segel_atm,
    atm_name.takeIf { it.isNotBlank() } ?: segel_atm,
    buildString {
        append("Owner: $atm_owner")
        append(" \u2022 Total: $segel_total")
        append(" \u2022 No ST: $segel_nost")
    },
    "",
    AtmStatus.NotStarted,
    latitude,
    longitude,
    atmsession = atmsession
)
