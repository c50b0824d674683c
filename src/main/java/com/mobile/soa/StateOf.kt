package com.mobile.soa

import androidx.compose.runtime.MutableState

/**
 * A holder for a screen's delegated state, so a helper that takes a MutableState reads and writes
 * that state itself.
 */
internal fun <T> stateOf(read: () -> T, write: (T) -> Unit): MutableState<T> = object : MutableState<T> {
    override var value: T
        get() = read()
        set(value) = write(value)
    override fun component1() = value
    override fun component2() = write
}
