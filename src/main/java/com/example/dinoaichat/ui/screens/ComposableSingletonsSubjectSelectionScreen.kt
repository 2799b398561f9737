package com.example.dinoaichat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds the screen's composable lambdas as shared singletons.
 */
internal object `ComposableSingletons$SubjectSelectionScreenKt` {

    /**
     * Built once with a fixed key and tracked set to false, so every caller reuses this one
     * instance instead of a new lambda per recomposition.
     */
    @Suppress("UNCHECKED_CAST")
    internal val `lambda_1`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1994325600, // key/tag
        false, // tracked
        {
            composer: Composer,
            changed: Int ->
                // Skip when the parameters are unchanged and recomposition may be skipped
                if (composer.shouldExecute((changed and 0b11) != 0b10, changed and 0b1))
                    composableSubjectSelectionScreenLambda1(composer)
                else composer.skipToGroupEnd()
        }
    ) as Function2<Composer, Int, Unit>

    @Suppress("UNCHECKED_CAST")
    internal val `lambda_2`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1645381121, // key/tag
        false, // tracked
        {
            composer: Composer,
            changed: Int ->
                if (composer.shouldExecute((changed and 0b11) != 0b10, changed and 0b1))
                    composableSubjectSelectionScreenLambda2(composer)
                else composer.skipToGroupEnd()
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * The mask is 0b10001 rather than 0b11 because the extra RowScope parameter changes which bits
     * of changed are checked. Bit 0 is still passed to shouldExecute.
     */
    @Suppress("UNCHECKED_CAST")
    internal val `lambda_3`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        333601008, // key/tag
        false, // tracked
        {
            rowScope: RowScope,
            composer: Composer,
            changed: Int ->
                if (composer.shouldExecute((changed and 0b10001) != 0b10000, changed and 0b1))
                    composableSubjectSelectionScreenLambda3RowScopeKotlinUnit(rowScope, composer)
                else composer.skipToGroupEnd()
        }
    ) as Function3<RowScope, Composer, Int, Unit>
}
