/*
 * Renders the help page as one scrolling column: numbered getting-started steps, a four-wide grid
 * of quick links, an accordion of FAQs and two feedback rows. The content comes from the three
 * private lists below. The single piece of state, openFaq, decides which FAQ answer is shown.
 * Every tap either pops the back stack or navigates to a route string.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZDivider
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZQuickEntry
import com.rennonex.zhiguan.ui.kit.ZSection
import com.rennonex.zhiguan.ui.kit.ZSettingRow
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZInk2
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple

/** 帮助中心：新手指引、快速入口、常见问题与反馈入口。 */
@Composable
fun HelpCenterScreen(nav: NavHostController) {
    // Index of the expanded FAQ entry, -1 when all are collapsed
    var openFaq by remember { mutableStateOf(-1) }

    ZPage {
        // The top bar's back action pops the navigation back stack, returning to whichever screen
        // pushed this one.
        ZTopBar("帮助中心", { nav.popBackStack() }, "新手指引 · 常见问题")
        // The weight gives the scrolling column the space left under the top bar, so only the
        // content below the bar scrolls.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            Column(Modifier.padding(horizontal = 18.dp)) {
                Spacer(Modifier.height(12.dp))
                ZCard(padding = 16.dp) {
                    // Each title/detail pair becomes one numbered line, with numbering starting at
                    // 1: the pair at index 0 renders as "1. title：detail".
                    ZSetupNotice("新手指引", START_STEPS.mapIndexed { index, (title, detail) -> "${index + 1}. $title：$detail" })
                }
                Spacer(Modifier.height(16.dp))
                ZSection("快速入口")
                ZCard(padding = 14.dp) {
                    // Links are laid out in rows of four, so the eight entries make two full rows.
                    QUICK_LINKS.chunked(4).forEach { row ->
                        Row(Modifier.fillMaxWidth()) {
                            // The Triple supplies the glyph, label and tone to ZQuickEntry, and
                            // tapping navigates to the paired route string. Each route must exist
                            // in the nav graph.
                            row.forEach { (meta, route) -> ZQuickEntry(meta.first, meta.second, meta.third, Modifier.weight(1f)) { nav.navigate(route) } }
                            // Pads a short last row with empty weighted spacers so the cells keep
                            // equal widths. For example, a row of 3 gets 1 spacer.
                            repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
                        }
                        // A gap is added after every row, including the last one.
                        Spacer(Modifier.height(6.dp))
                    }
                }
                Spacer(Modifier.height(16.dp))
                ZSection("常见问题")
                ZCard(padding = 14.dp) {
                    FAQS.forEachIndexed { index, (question, answer) ->
                        Column(Modifier.fillMaxWidth().clickable { openFaq = if (openFaq == index) -1 else index }) {
                            Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text(question, color = ZInk, style = TBodyStrong, modifier = Modifier.weight(1f))
                                Spacer(Modifier.width(8.dp))
                                Text(if (openFaq == index) "收起" else "展开", color = ZPurple, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
                            }
                            // The answer is only composed while its entry is expanded.
                            if (openFaq == index) Text(answer, color = ZMut, lineHeight = 18.sp, style = TSmall, modifier = Modifier.padding(bottom = 12.dp))
                        }
                        // Dividers go between entries only. With seven FAQs, lastIndex is 6, so
                        // entry 6 gets no divider below it.
                        if (index < FAQS.lastIndex) ZDivider()
                    }
                }
                Spacer(Modifier.height(16.dp))
                ZSection("还没解决？")
                ZCard(padding = 14.dp) {
                    // The route strings here are plain literals and must match destinations
                    // registered elsewhere.
                    ZSettingRow(Icons.Filled.Phone, "提交工单", "问题反馈与截图") { nav.navigate("customer_service") }
                    ZDivider()
                    ZSettingRow(Icons.Filled.Email, "意见反馈", "提交问题与截图") { nav.navigate("feedback") }
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

/**
 * Step titles are paired with their explanations. The list order is the displayed numbering.
 */
private val START_STEPS = listOf(
    "完成登录" to "使用工号/手机号与密码登录；忘记密码可在登录页通过验证码重置。",
    "每天打卡" to "进入「现场」或首页「快捷打卡」，允许定位与相机权限后提交；出差、外出当天会自动关联已通过的申请。",
    "发起申请" to "「我的 → 发起申请」选择请假、加班、补卡、出差、外出或报销，填写日期与事由，并按提示上传凭证。",
    "跟踪审批" to "「待办」处理需要你审批的单据；「我的申请」查看自己提交的进度与审批意见；工资条在「我的 → 薪酬与考勤」。",
)

/**
 * Each glyph/label/tone Triple is paired with a navigation route. List order fixes grid position,
 * left to right and then top to bottom.
 */
private val QUICK_LINKS = listOf(
    Triple("勤", "考勤打卡", ZTone.Orange) to "punch",
    Triple("假", "请假", ZTone.Purple) to "leave",
    Triple("加", "加班", ZTone.Blue) to "overtime",
    Triple("补", "补卡", ZTone.Cyan) to "punch_fix",
    Triple("差", "出差", ZTone.Orange) to "trip",
    Triple("外", "外出", ZTone.Green) to "out_trip",
    Triple("销", "报销", ZTone.Green) to "expense",
    Triple("审", "待办审批", ZTone.Purple) to "todos",
)

/**
 * Question/answer pairs are identified by list position. openFaq stores that index, so inserting
 * or reordering entries shifts which one a stored index opens.
 */
private val FAQS = listOf(
    "忘记打卡了怎么办？" to "在「我的 → 发起申请 → 补卡」提交补卡申请，选择补卡日期、时间并上传打卡截图或现场证明，凭证为必填项，提交后等待主管审批。",
    "出差或外出审批通过了，打卡为什么不显示关联？" to "打卡页只关联「已通过」状态的出差/外出单。请确认审批已完成，然后回到打卡页下拉刷新或重新进入；系统会自动核对当天记录。",
    "申请被驳回了怎么办？" to "进入「我的申请」点开该条记录，在审批记录中查看驳回意见，修改后重新提交一单即可。",
    "提交按钮一直是灰色点不动？" to "请检查必填项：日期格式为 yyyy-MM-dd、事由不能为空；请假、加班、补卡、报销还需至少上传 1 个凭证附件（图片或 PDF/Word 文件）。",
    "收不到审批或考勤提醒？" to "请在手机系统设置中允许本应用发送通知，并在「我的 → 设置」中开启待办、审批、系统通知开关。",
    "如何修改手机号或邮箱？" to "进入「我的 → 个人信息」可自助修改手机号与邮箱；姓名、部门等信息如确有变更，请联系人事或系统管理员处理。",
    "打卡定位不准或提示不在范围？" to "请到开阔位置重新定位，确认手机已开启高精度定位；仍无法打卡时，可先提交补卡申请并上传现场证明，同时联系主管。",
)

/** 指引块：标题 + 逐行说明。 */
@Composable
private fun ColumnScope.ZSetupNotice(title: String, lines: List<String>) {
    Text(title, color = ZInk, style = TH3)
    Spacer(Modifier.height(8.dp))
    // Each line is its own Text with 3dp vertical padding, so long lines wrap independently
    // instead of merging into one paragraph.
    lines.forEach { line ->
        Text(line, color = ZInk2, lineHeight = 18.sp, style = TSmall, modifier = Modifier.padding(vertical = 3.dp))
    }
}
