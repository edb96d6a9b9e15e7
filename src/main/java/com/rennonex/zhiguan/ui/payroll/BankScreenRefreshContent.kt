/*
 * Renders the loaded list of bound bank cards as a vertically scrolling, horizontally padded
 * column. Each record sits in its own ZCard, and BankCardContent draws it. That call receives the
 * shared coroutine scope, toast state and reload counter, so actions on a card run in that scope
 * and can report through the same toast. The class only holds its constructor values. The content
 * is emitted inside a BoxScope supplied by the caller.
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
import com.rennonex.zhiguan.data.remote.EmployeeBankRecord
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZEmpty

import kotlinx.coroutines.CoroutineScope

internal class BankScreenRefreshContent(
    private val s: UiState<List<EmployeeBankRecord>>,
    private val scope: CoroutineScope,
    private val toast: MutableState<String>,
    private val reload: MutableIntState,
) {
    @Composable
    fun BoxScope.Content() {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp),
        ) {
            Spacer(Modifier.height(12.dp))
            // The cast assumes the caller composes this only once loading has succeeded. Any other
            // UiState throws ClassCastException here.
            val data = (s as UiState.Success).data
            // With an empty list the placeholder shows and the loop below draws nothing. The top
            // and bottom spacers still frame it.
            if (data.isEmpty()) ZEmpty("暂无绑定银行卡", "点击右上角新增")
            // Every card, the last one included, is followed by a 10dp gap, and a 20dp spacer then
            // closes the list.
            data.forEach { b ->
                ZCard(padding = 16.dp) {
                    BankCardContent(scope, b, toast, reload)
                }
                Spacer(Modifier.height(10.dp))
            }
            Spacer(Modifier.height(20.dp))
        }
    }
}
