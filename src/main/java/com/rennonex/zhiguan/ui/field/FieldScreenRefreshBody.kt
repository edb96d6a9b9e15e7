/*
 * Renders the field-worker home screen as one scrolling column inside a Box: a punch hero, three
 * rows of quick-entry tiles, an optional pending-sync banner, and two cards previewing inspection
 * and testing tasks. Content comes from a FieldData snapshot passed in by the caller, and every
 * tap becomes a NavHostController.navigate call with a fixed or id-built route string. Apart from
 * the scroll state and the queue count read during composition, the screen holds no state of its
 * own. Both private card functions follow the same pattern: a placeholder when their list is
 * empty, otherwise at most two rows.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.local.PendingPunchQueue
import com.rennonex.zhiguan.ui.kit.ZBanner
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZSecondaryButton
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZQuickEntry
import com.rennonex.zhiguan.ui.kit.ZSection
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.theme.ZInk2

/**
 * Being a BoxScope extension, this body can only be called from inside a Box. The controller is
 * shared by every child so that all navigation goes through one back stack.
 */
@Composable
internal fun BoxScope.FieldScreenRefreshBody(
    data: FieldData,
    controller: NavHostController,
) {
    // verticalScroll comes before padding in the chain, so the 18dp side inset sits inside the
    // scrolling area rather than shrinking the scroll viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 18.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(12.dp))
        // The hero receives only data.punches, while the task lists below read other fields of the
        // same snapshot.
        PunchHero(controller, data.punches)
        Spacer(Modifier.height(16.dp))
        ZSection("快捷作业")
        // Each tile takes weight(1f), so the four tiles split the row width equally; a row with
        // fewer tiles would stretch each one wider.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            ZQuickEntry("卡", "考勤打卡", ZTone.Purple, Modifier.weight(1f)) { controller.navigate("punch") }
            ZQuickEntry("扫", "扫码追溯", ZTone.Blue, Modifier.weight(1f)) { controller.navigate("scan") }
            ZQuickEntry("检", "检验项目", ZTone.Cyan, Modifier.weight(1f)) { controller.navigate("projects") }
            ZQuickEntry("测", "检测任务", ZTone.Green, Modifier.weight(1f)) { controller.navigate("testing") }
        }
        Spacer(Modifier.height(8.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            ZQuickEntry("收", "样品接收", ZTone.Green, Modifier.weight(1f)) { controller.navigate("sample_receive") }
            ZQuickEntry("报", "检验报告", ZTone.Blue, Modifier.weight(1f)) { controller.navigate("inspection_reports") }
            ZQuickEntry("审", "审核记录", ZTone.Cyan, Modifier.weight(1f)) { controller.navigate("audit_records") }
            ZQuickEntry("签", "在线签名", ZTone.Purple, Modifier.weight(1f)) { controller.navigate("signature") }
        }
        Spacer(Modifier.height(8.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            ZQuickEntry("快", "快捷打卡", ZTone.Orange, Modifier.weight(1f)) { controller.navigate("lock_punch") }
            ZQuickEntry("勤", "月度考勤", ZTone.Pink, Modifier.weight(1f)) { controller.navigate("attendance") }
            // This tile and the banner action further down open the same sync_center route, so the
            // banner is a shortcut rather than the only way in.
            ZQuickEntry("同", "待同步", ZTone.Gray, Modifier.weight(1f)) { controller.navigate("sync_center") }
            ZQuickEntry("业", "业务应用", ZTone.Blue, Modifier.weight(1f)) { controller.navigate("biz_hub") }
        }
        // Banner only shown while offline punches are waiting to be synced
        val pendingCount = PendingPunchQueue.count()
        // With a count of 3, the number 3 is interpolated into the banner text; a count of 0 skips
        // both the spacer and the banner, so no gap is left behind.
        if (pendingCount > 0) {
            Spacer(Modifier.height(12.dp))
            ZBanner("有 $pendingCount 条离线打卡待同步", ZTone.Orange, "去处理") { controller.navigate("sync_center") }
        }
        Spacer(Modifier.height(16.dp))
        // The trailing link goes to the same projects route as the inspection tile in the first
        // row.
        ZSection("待办检验任务", "全部项目", { controller.navigate("projects") })
        ZCard(padding = 14.dp) {
            FieldTaskCard(data, controller)
        }
        Spacer(Modifier.height(16.dp))
        ZSection("检测录入任务", "全部", { controller.navigate("testing") })
        ZCard(padding = 14.dp) {
            FieldTestEntryCard(data, controller)
        }
        Spacer(Modifier.height(20.dp))
    }
}

/* ══════════════════ 待办检验任务 ══════════════════ */

@Composable
private fun FieldTaskCard(data: FieldData, controller: NavHostController) {
    // The early return after the placeholder keeps the row loop below from running, so an empty
    // list never shows an empty card body.
    if (data.inspections.isEmpty()) {
        ZEmpty(
            title = "暂无项目",
            hint = "管理端派单后会出现在这里",
            icon = null,
            action = null,
            onAction = null,
        )
        return
    }
    // take(2) keeps the first two items in list order: five inspections show two rows, and one
    // inspection shows a single row.
    data.inspections.take(2).forEach { project ->
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // A blank name falls back to the task number, so the title line is never empty.
                Text(
                    text = project.taskName.orEmpty().ifBlank { project.taskNo.orEmpty() },
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(2.dp))
                // A null taskNo becomes an empty string, so this line then starts with the
                // separator followed by the status label.
                Text(
                    text = "${project.taskNo.orEmpty()} · ${Fmt.taskStatusLabel(project.status)}",
                    fontSize = 10.sp,
                    color = ZInk2,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.width(8.dp))
            ZTag(
                text = Fmt.taskStatusLabel(project.status),
                tone = ZTone.Blue,
            )
            Spacer(Modifier.width(6.dp))
            // The button opens the general testing route rather than a per-project route, so every
            // inspection row leads to the same screen.
            ZPrimaryButton(
                text = "录入",
                modifier = Modifier.width(72.dp),
                onClick = { controller.navigate("testing") },
            )
        }
    }
}

/* ══════════════════ 检测录入任务 ══════════════════ */

@Composable
private fun FieldTestEntryCard(data: FieldData, controller: NavHostController) {
    // An empty testing list shows its own placeholder and returns early, the same way the
    // inspection card does.
    if (data.testings.isEmpty()) {
        ZEmpty(
            title = "暂无测试任务",
            hint = "等管理端分配后自动同步",
            icon = null,
            action = null,
            onAction = null,
        )
        return
    }
    data.testings.take(2).forEach { task ->
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // If both sampleNo and testItem are null, the title shows only the separator,
                // because neither value has a fallback here.
                Text(
                    text = "${task.sampleNo.orEmpty()} · ${task.testItem.orEmpty()}",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = "状态：${Fmt.taskStatusLabel(task.status)}",
                    fontSize = 10.sp,
                    color = ZInk2,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.width(8.dp))
            // The route embeds task.id, so an id of 42 navigates to testing_entry/42. Unlike the
            // fixed 72dp button in the inspection row, this button has no set width.
            ZSecondaryButton(
                text = "录入",
                onClick = { controller.navigate("testing_entry/${task.id}") },
            )
        }
    }
}
