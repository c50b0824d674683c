/*
 * Keeps five composable lambdas as singletons, each built once by composableLambdaInstance when
 * the object is first used and then returned unchanged on every later read. The bodies come from
 * ComposableSingletons.OcrBillScreenKt. lambda_1 takes no receiver, lambda_4 takes a ColumnScope
 * and the other three take a RowScope.
 */
package com.mobile.soa

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// The lambda bodies live in ComposableSingletons.OcrBillScreenKt.
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsOcrBillScreenKt {
    /**
     * Passing false marks the lambda as untracked. The cast to a generic function type is
     * unchecked, and the Suppress annotation on the object silences that warning.
     */
    val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(196034538,
        false, ComposableSingletons.OcrBillScreenKt.`lambda-1`) as Function2<Composer, Int, Unit>
    val lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-172709645,
        false, ComposableSingletons.OcrBillScreenKt.`lambda-2`) as Function3<RowScope, Composer, Int, Unit>
    val lambda_3: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1716602148,
        false, ComposableSingletons.OcrBillScreenKt.`lambda-3`) as Function3<RowScope, Composer, Int, Unit>
    val lambda_4: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(1651306265,
        false, ComposableSingletons.OcrBillScreenKt.`lambda-4`) as Function3<ColumnScope, Composer, Int, Unit>
    val lambda_5: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-907745276,
        false, ComposableSingletons.OcrBillScreenKt.`lambda-5`) as Function3<RowScope, Composer, Int, Unit>
}
