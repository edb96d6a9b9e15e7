/*
 * Shows the locally queued offline punches and resubmits them to the server, one at a time or all
 * in one pass. syncOne checks the server for a same-type punch on the same day, then either marks
 * the item as a conflict or submits it and removes it from the queue. The screen keeps its own
 * copy of the queue in Compose state and re-reads it after every sync. Two busy flags block every
 * other sync action while one runs.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.local.PendingPunchQueue
import com.rennonex.zhiguan.data.remote.PendingPunchItem
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZPressScale
import com.rennonex.zhiguan.ui.kit.ZStatStrip
import com.rennonex.zhiguan.ui.kit.ZSecondaryButton
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZWarn
import kotlinx.coroutines.launch

// 补传一条：先查重（同员工/日期/类型已存在则标冲突，不重复写入）→ 否则提交。
internal suspend fun syncOne(item: PendingPunchItem): String {
    val day = item.punchTime.take(10)
    // If the lookup fails, the error message is returned and the queue is left as it was, so the
    // item stays eligible for another attempt.
    val existing = try { Repos.Attendance.punches(item.employeeId, day) } catch (e: Exception) { return e.displayMessage() }
    // Any existing punch of the same type on that day counts as a duplicate. The item stays queued
    // as a conflict, and a later retry runs the same check again.
    if (existing.any { it.punchType == item.punchType }) {
        PendingPunchQueue.markConflict(item.clientSubmitId, "服务端已存在同类型打卡记录")
        return "冲突：${Fmt.punchTypeLabel(item.punchType)}已存在"
    }
    // Remote submit failures return early and leave the item queued unchanged.
    try { Repos.Attendance.punch(item.toPayload()) } catch (e: Exception) { return e.displayMessage() }
    // Removal happens only after a successful submit. If removal throws, the item stays queued,
    // and its next attempt finds the server record and marks it as a conflict.
    return try {
        PendingPunchQueue.remove(item.clientSubmitId)
        "补传成功"
    } catch (e: Exception) {
        e.displayMessage()
    }
}

/** 重新读取本地队列，写回 [itemsState]。 */
internal fun reload(itemsState: MutableState<List<PendingPunchItem>>) { itemsState.value = PendingPunchQueue.all() }

/** 离线打卡队列：展示本地 [PendingPunchQueue] 中待补传与冲突的打卡，支持补传。 */
@Composable
fun SyncCenterScreen(nav: NavHostController) {
    // The scope is tied to this composition, so coroutines still running are cancelled when the
    // screen leaves.
    val scope = rememberCoroutineScope()
    // Holds a copy of the queue read at first composition. It does not change when the persisted
    // queue changes; only reload updates it.
    var items by remember { mutableStateOf(PendingPunchQueue.all()) }
    var toast by remember { mutableStateOf("") }
    // An empty string means no single-item sync is running.
    var busy by remember { mutableStateOf("") }   // 正在补传的 id
    var busyAll by remember { mutableStateOf(false) }

    // Shadows the top-level reload and assigns straight to the delegated state, which triggers
    // recomposition.
    fun reload() { items = PendingPunchQueue.all() }

    ZPage {
        ZTopBar("待同步", { nav.popBackStack() }, "离线打卡补传与冲突处理", actions = {
            if (items.isNotEmpty()) {
                // Disabled while a pass or a single item runs, so no punch is sent twice at once.
                ZSecondaryButton(if (busyAll) "补传中…" else "全部补传", enabled = !busyAll && busy.isEmpty(), onClick = {
                    busyAll = true
                    scope.launch {
                        // Runs sequentially over the list captured at launch, including conflict
                        // items. Each result message is discarded, so only the summary toast is
                        // shown.
                        items.forEach {
                            syncOne(it)
                        }
                        // Re-reads the queue once, after the whole pass, rather than after each
                        // item.
                        reload()
                        busyAll = false
                        toast = "队列已处理"
                    }
                })
            }
        })

        Column(Modifier.fillMaxSize().padding(horizontal = 18.dp)) {
            Spacer(Modifier.height(12.dp))
            if (items.isEmpty()) {
                ZEmpty("没有待同步记录", "网络异常时的打卡会自动进入本地队列")
            } else {
                // Statuses other than pending and conflict appear only in the total count.
                val pendingN = items.count { it.status == "pending" }
                val conflictN = items.count { it.status == "conflict" }
                ZStatStrip(
                    listOf(
                        Triple(items.size.toString(), "队列总数", ZInk),
                        Triple(pendingN.toString(), "待补传", if (pendingN > 0) ZWarn else ZInk),
                        Triple(conflictN.toString(), "冲突", if (conflictN > 0) ZDanger else ZInk),
                    ),
                )
                Spacer(Modifier.height(10.dp))
                // The weight gives the list the remaining height, so it scrolls inside the page
                // instead of growing past it.
                Column(
                    Modifier.weight(1f).verticalScroll(rememberScrollState()),
                ) {
                    items.forEach { q ->
                        val isConflict = q.status == "conflict"
                        ZCard(padding = 14.dp) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text("第 ${q.retryCount} 次重试 · ${q.punchTime}", fontSize = 16.sp, color = ZInk, fontWeight = FontWeight.Medium)
                                    Text(Fmt.punchTypeLabel(q.punchType), fontSize = 12.sp, color = ZMut)
                                    // Coordinates are rounded to four decimals, for example
                                    // 31.230416 shows as 31.2304.
                                    Text(
                                        if (q.hasLocation()) "位置：${"%.4f".format(q.locationLat)}, ${"%.4f".format(q.locationLng)}" else "未定位",
                                        fontSize = 11.sp, color = ZMut,
                                    )
                                }
                                ZPressScale {
                                    Box(
                                        Modifier.clip(RoundedCornerShape(12.dp))
                                            .background(if (isConflict) ZDanger else ZInk)
                                            .clickable(enabled = busy.isEmpty() && !busyAll) {
                                                // Setting busy before the launch disables every row
                                                // and the bulk button at once, but only this row's
                                                // label changes to the in-progress text.
                                                busy = q.clientSubmitId
                                                scope.launch {
                                                    // The queue is re-read before busy is cleared, so
                                                    // the finished row's status and count update in the
                                                    // same pass as the buttons re-enable.
                                                    val msg = syncOne(q); reload(); busy = ""; toast = msg
                                                }
                                            }
                                            .padding(horizontal = 12.dp, vertical = 7.dp),
                                    ) {
                                        Text(
                                            if (busy == q.clientSubmitId) "补传中…" else if (isConflict) "重试" else "补传",
                                            color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1,
                                        )
                                    }
                                }
                            }
                            // A reason is shown only on conflict items whose reason is not null or
                            // blank.
                            if (isConflict && !q.conflictReason.isNullOrBlank()) {
                                Spacer(Modifier.height(6.dp))
                                Text("⚠ ${q.conflictReason}", fontSize = 11.sp, color = ZDanger)
                            }
                        }
                        Spacer(Modifier.height(10.dp))
                    }
                    Spacer(Modifier.height(20.dp))
                }
            }
        }
    }
    // The toast sits outside ZPage. Assigning the same text twice is not a state change under the
    // default structural equality policy.
    ZToastAuto(toast)
}
