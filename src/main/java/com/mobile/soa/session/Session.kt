/*
 * Holds the signed-in user's details and the current job progress as process-wide mutable fields,
 * and mirrors them to a private SharedPreferences file. Callers set fields and then call save;
 * load copies stored values back into memory, using empty strings, false and zero for missing
 * keys. Login status comes from the token alone, and clear resets in-memory fields and, given a
 * context, erases the stored file.
 */
package com.mobile.soa.session

import android.content.Context

object Session {

    /**
     * The preferences file that save, load and clear each open.
     */
    private const val PREF_NAME = "soa_session"

    /**
     * Storage keys; renaming one makes load miss values saved under the old name and return
     * defaults.
     */
    private const val KEY_USER_ID      = "user_id"
    private const val KEY_USER_NAME    = "user_name"
    private const val KEY_USER_TYPE    = "user_type"
    private const val KEY_USER_SENTRA  = "user_sentra"
    private const val KEY_TOKEN        = "token"
    private const val KEY_IS_KEY_VERIFIED = "is_key_verified"
    private const val KEY_IS_CHECKED_IN   = "is_checked_in"
    private const val KEY_CHECKIN_TIME    = "checkin_start_time"
    private const val KEY_ACTIVE_TASK     = "active_task_id"
    private const val KEY_ACTIVE_ATM      = "active_atm_id"
    private const val KEY_IS_OCR_DONE     = "is_ocr_done"
    private const val KEY_IS_ATM_PHOTO_DONE = "is_atm_photo_done"

    // ── Data ──────────────────────────────────────────────────────────────────
    var userId:        String  = ""
    var userName:      String  = ""
    var userType:      String  = ""
    var userSentra:    String  = ""
    var token:         String  = ""
    var isKeyVerified: Boolean = false

    // ── Activity state ────────────────────────────────────────────────────────
    var isCheckedIn:    Boolean = false
    var checkInStartTime: Long  = 0L
    var activeTaskId:   String  = ""
    var activeAtmId:    String  = ""

    // ── OCR state ─────────────────────────────────────────────────────────────
    var isOcrDone:      Boolean = false
    var isAtmPhotoDone: Boolean = false

    // ── Persist ───────────────────────────────────────────────────────────────
    fun save(context: Context) {
        // apply updates memory at once and writes to disk in the background, so a process kill
        // right after may lose the write.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY_USER_ID, userId)
            .putString(KEY_USER_NAME, userName)
            .putString(KEY_USER_TYPE, userType)
            .putString(KEY_USER_SENTRA, userSentra)
            .putString(KEY_TOKEN, token)
            .putBoolean(KEY_IS_KEY_VERIFIED, isKeyVerified)
            .putBoolean(KEY_IS_CHECKED_IN, isCheckedIn)
            .putLong(KEY_CHECKIN_TIME, checkInStartTime)
            .putString(KEY_ACTIVE_TASK, activeTaskId)
            .putString(KEY_ACTIVE_ATM, activeAtmId)
            .putBoolean(KEY_IS_OCR_DONE, isOcrDone)
            .putBoolean(KEY_IS_ATM_PHOTO_DONE, isAtmPhotoDone)
            .apply()
    }

    /**
     * The ?: guards cover getString's nullable return type; absent keys already yield the given
     * defaults.
     */
    fun load(context: Context) {
        val p = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        userId         = p.getString(KEY_USER_ID, "")          ?: ""
        userName       = p.getString(KEY_USER_NAME, "")        ?: ""
        userType       = p.getString(KEY_USER_TYPE, "")        ?: ""
        userSentra     = p.getString(KEY_USER_SENTRA, "")      ?: ""
        token          = p.getString(KEY_TOKEN, "")            ?: ""
        isKeyVerified  = p.getBoolean(KEY_IS_KEY_VERIFIED, false)
        isCheckedIn    = p.getBoolean(KEY_IS_CHECKED_IN, false)
        checkInStartTime = p.getLong(KEY_CHECKIN_TIME, 0L)
        activeTaskId   = p.getString(KEY_ACTIVE_TASK, "")      ?: ""
        activeAtmId    = p.getString(KEY_ACTIVE_ATM, "")       ?: ""
        isOcrDone      = p.getBoolean(KEY_IS_OCR_DONE, false)
        isAtmPhotoDone = p.getBoolean(KEY_IS_ATM_PHOTO_DONE, false)
    }

    /**
     * A token of only whitespace counts as logged out, since isNotBlank is false for it.
     */
    val isLoggedIn get() = token.isNotBlank()

    /**
     * Without a context only memory is reset and the stored values remain, so a later load
     * restores them.
     */
    fun clear(context: Context? = null) {
        userId = ""; userName = ""; userType = ""; userSentra = ""
        token = ""; isCheckedIn = false; checkInStartTime = 0L
        activeTaskId = ""; activeAtmId = ""; isKeyVerified = false
        // clear removes every key in the file, not just those listed here.
        context?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            ?.edit()?.clear()?.apply()
    }
}
