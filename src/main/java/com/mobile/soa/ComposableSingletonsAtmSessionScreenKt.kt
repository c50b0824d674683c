/*
 * Collects thirty composable content lambdas on one object as internal mutable properties, so
 * every reader of a given property gets the same lambda instance rather than a fresh one. Two
 * shapes appear: lambdas with a RowScope receiver, which can only be invoked inside a row scope,
 * and plain no-argument lambdas. Each property is set once, when the object is first accessed,
 * from either a top-level value or the content member of another object.
 */
package com.mobile.soa

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object ComposableSingletonsAtmSessionScreenKt {
    /**
     * Declared var, so internal code may reassign it; callers read the current value at each
     * access, so a swap affects only reads made after it.
     */
    internal var lambda_1: @Composable RowScope.() -> Unit = ComposableSingletonsAtmSessionScreenKt1.content

    internal var lambda_2: @Composable () -> Unit = ComposableSingletonsAtmSessionScreenKt12.content

    internal var lambda_3: @Composable RowScope.() -> Unit = ComposableSingletonsAtmSessionScreenKt23.content

    internal var lambda_4: @Composable () -> Unit = ComposableSingletonsAtmSessionScreenKt25.content

    internal var lambda_5: @Composable () -> Unit = ComposableSingletonsAtmSessionScreenKt26.content

    internal var lambda_6: @Composable () -> Unit = ComposableSingletonsAtmSessionScreenKt27.content

    /**
     * Refers to a top-level value that draws a black, semibold, centred heading. lambda_8 and
     * lambda_9 follow the same pattern with other text, and lambda_9 draws without centring.
     */
    internal var lambda_7: @Composable RowScope.() -> Unit = ComposableSingletonsAtmSessionScreenKt28

    internal var lambda_8: @Composable RowScope.() -> Unit = ComposableSingletonsAtmSessionScreenKt29

    internal var lambda_9: @Composable RowScope.() -> Unit = ComposableSingletonsAtmSessionScreenKt30

    internal var lambda_10: @Composable RowScope.() -> Unit = ComposableSingletonsAtmSessionScreenKt2.content

    /**
     * lambda_11 and lambda_15 both render BATAL, but they point at separate values, so they are
     * distinct instances.
     */
    internal var lambda_11: @Composable RowScope.() -> Unit = ComposableSingletonsAtmSessionScreenKt3

    /**
     * lambda_12 and lambda_13 hold the check-in confirmation title and question. lambda_16 and
     * lambda_17 hold the matching check-out pair, and lambda_14 renders YA.
     */
    internal var lambda_12: @Composable () -> Unit = ComposableSingletonsAtmSessionScreenKt4

    internal var lambda_13: @Composable () -> Unit = ComposableSingletonsAtmSessionScreenKt5

    internal var lambda_14: @Composable RowScope.() -> Unit = ComposableSingletonsAtmSessionScreenKt6

    internal var lambda_15: @Composable RowScope.() -> Unit = ComposableSingletonsAtmSessionScreenKt7

    internal var lambda_16: @Composable () -> Unit = ComposableSingletonsAtmSessionScreenKt8

    internal var lambda_17: @Composable () -> Unit = ComposableSingletonsAtmSessionScreenKt9

    internal var lambda_18: @Composable RowScope.() -> Unit = ComposableSingletonsAtmSessionScreenKt10.content

    internal var lambda_19: @Composable () -> Unit = ComposableSingletonsAtmSessionScreenKt11.content

    internal var lambda_20: @Composable RowScope.() -> Unit = ComposableSingletonsAtmSessionScreenKt13.content

    internal var lambda_21: @Composable () -> Unit = ComposableSingletonsAtmSessionScreenKt14.content

    internal var lambda_22: @Composable RowScope.() -> Unit = ComposableSingletonsAtmSessionScreenKt15.content

    internal var lambda_23: @Composable RowScope.() -> Unit = ComposableSingletonsAtmSessionScreenKt16.content

    internal var lambda_24: @Composable () -> Unit = ComposableSingletonsAtmSessionScreenKt17.content

    internal var lambda_25: @Composable RowScope.() -> Unit = ComposableSingletonsAtmSessionScreenKt18.content

    internal var lambda_26: @Composable () -> Unit = ComposableSingletonsAtmSessionScreenKt19.content

    internal var lambda_27: @Composable () -> Unit = ComposableSingletonsAtmSessionScreenKt20.content

    internal var lambda_28: @Composable RowScope.() -> Unit = ComposableSingletonsAtmSessionScreenKt21.content

    internal var lambda_29: @Composable () -> Unit = ComposableSingletonsAtmSessionScreenKt22.content

    internal var lambda_30: @Composable () -> Unit = ComposableSingletonsAtmSessionScreenKt24.content
}
