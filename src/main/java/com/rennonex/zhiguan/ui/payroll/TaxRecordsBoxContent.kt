/*
 * Renders an already loaded list of tax deduction records as a scrolling column of cards. Each
 * card hands the shared scope, toast and reload state to TaxRecordContent, so per-record actions
 * can report messages and trigger a reload.
 */
package com.rennonex.zhiguan.ui.payroll

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.TaxDeductionRecord
import com.rennonex.zhiguan.ui.kit.ZCard

import kotlinx.coroutines.CoroutineScope

internal class TaxRecordsBoxContent(
    private val state: UiState<List<TaxDeductionRecord>>,
    private val scope: CoroutineScope,
    private val toast: MutableState<String>,
    private val reload: MutableIntState,
) {
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp),
        ) {
            Spacer(Modifier.height(12.dp))
            (state as UiState.Success).data.forEach { rec ->
                ZCard(padding = 16.dp) {
                    TaxRecordContent(scope, rec, toast, reload)
                }
                // This gap follows every card, including the last, so the bottom gap totals 10 +
                // 20 = 30 dp.
                Spacer(Modifier.height(10.dp))
            }
            Spacer(Modifier.height(20.dp))
        }
    }
}
