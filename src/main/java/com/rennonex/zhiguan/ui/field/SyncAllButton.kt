/*
 * Draws a tappable label that, while any shown item has status pending, syncs each pending queue
 * entry in one coroutine, counts outcomes and posts a summary to toastState.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennonex.zhiguan.data.local.PendingPunchQueue
import com.rennonex.zhiguan.data.remote.PendingPunchItem
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZPurple

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SyncAllButton(
    private val scope: CoroutineScope,
    private val itemsState: MutableState<List<PendingPunchItem>>,
    private val busyAllState: MutableState<Boolean>,
    private val toastState: MutableState<String>
) {
    @Composable
    fun RowScope.Content() {
        val items = itemsState.value
        // An empty list, or one with no pending item, draws nothing.
        if (items.any { it.status=="pending" }) {
            val s = if (busyAllState.value) "同步中…" else "全部同步"
            // Busy is set before launching, so the label disables at once and a second tap cannot
            // start another run.
            val onClick: () -> Unit = {
                busyAllState.value = true
                scope.launch {
                    var ok=0; var fail=0
                    // Entries are read fresh from PendingPunchQueue, not from the shown list, and
                    // synced one after another.
                    for (it in PendingPunchQueue.all().filter { e-> e.status=="pending" }) {
                        // Any result other than the exact success text counts as a failure, so
                        // three entries with one conflict give ok 2, fail 1.
                        if (syncOne(it)=="补传成功") ok++ else fail++
                    }
                    toastState.value = "补传完成：成功 $ok 条" + (if (fail>0) "，失败/冲突 $fail 条" else "")
                    reload(itemsState)
                    // Busy clears only after reload returns.
                    busyAllState.value = false
                }
            }
            Text(s,modifier=Modifier.clickable(enabled=!busyAllState.value,onClick=onClick).padding(6.dp),color=ZPurple,style=TSmall)
        }
    }
}
