/*
 * Renders the contacts tab as two screens: a searchable, status-filtered employee list and a
 * single employee's profile page. The list keeps the raw keyword, a debounced submitted keyword, a
 * status filter and a reload counter. Any change to submitted, status or reload restarts the fetch
 * effect, which sets ui to Loading and then to Success or Failed. Tapping a card navigates to
 * "employee_detail/{id}"; the detail screen reads that id argument and loads the record through
 * rememberRemote, keyed on id and reload. Both screens turn backend status and employment-type
 * codes into labels with the private mapping functions at the end of the file.
 */
package com.rennonex.zhiguan.ui.contacts

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.EmployeeRecord
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZAvatar
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZChips
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZIcons
import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.kit.ZLoading
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZRefreshBox
import com.rennonex.zhiguan.ui.kit.ZSearchBar
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.kit.friendlyMessage
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZInk2
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.util.IntentUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * 通讯录 Tab 的页面：企业员工列表 [ContactListScreen] + 员工档案详情 [EmployeeDetailScreen]。
 * 数据接入：列表 [Repos.Employee.page]；详情 [Repos.Employee.detail]。
 * 状态机走 UiState + ui.kit（Loading / Failed→重试 / Empty→空态）。
 */

/**
 * 通讯录（员工列表）：搜索 + 在职状态筛选，点员工进档案。
 * 数据：Repos.Employee.page。
 */
@Composable
fun ContactListScreen(nav: NavHostController) {
    // Bound to the search bar and updated on every keystroke; the query never reads it directly,
    // only through submitted.
    var keyword by remember { mutableStateOf("") }
    // Holds the key of the selected chip and is passed unchanged to the query as the status
    // parameter.
    var status by remember { mutableStateOf("") }
    // Incrementing this counter is the only way to rerun the fetch with unchanged filters; both
    // the error retry and pull-to-refresh use it.
    var reload by remember { mutableIntStateOf(0) }
    // 已生效的搜索关键字：keyword 每敲一下都会变，但只有"350ms 没再输入"才真正生效。
    // LaunchedEffect(keyword) 会在 keyword 变化时取消上一轮 delay → 实现可取消的防抖。
    var submitted by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    LaunchedEffect(keyword) {
        // keyword and submitted start out equal, so no delay is scheduled on first composition.
        // Typing back to the text already submitted also schedules nothing.
        if (keyword == submitted) return@LaunchedEffect
        // Typing "张" and then "三" 200ms later cancels the first delay. Only "张三" is submitted,
        // 350ms after the last keystroke.
        delay(350)
        submitted = keyword
    }
    var ui by remember { mutableStateOf<UiState<List<EmployeeRecord>>>(UiState.Loading) }
    // Keyed on submitted rather than keyword, so a query runs only after the debounce. A new key
    // value cancels the request still in flight.
    LaunchedEffect(submitted, status, reload) {
        // Resets to Loading before each request, so the list is replaced by the spinner until the
        // new result arrives, on refresh and retry too.
        ui = UiState.Loading
        ui = try {
            // Only the items of the returned page are kept, and the query uses the debounced
            // keyword.
            UiState.Success(Repos.Employee.page(keyword = submitted, status = status).items)
        } catch (e: CancellationException) {
            throw e   // superseded by a newer filter: not a failure
        } catch (e: Exception) {
            // Any other failure becomes Failed with a friendly message that names the contacts
            // context; the retry button on ZError bumps reload.
            UiState.Failed(e.friendlyMessage("通讯录"))
        }
    }
    // Pull-to-refresh increments the same reload counter, so it goes through the same effect as
    // retry.
    val refresh = com.rennonex.zhiguan.ui.kit.rememberZRefresh(ui) { reload++ }
    ZPage {
        ZTopBar(title = "通讯录", onBack = { nav.popBackStack() }, subtitle = "企业员工与档案")
        Column(Modifier.fillMaxSize().padding(horizontal = 18.dp)) {
            Spacer(Modifier.height(12.dp))
            ZSearchBar(value = keyword, onValueChange = { keyword = it }, placeholder = "搜索姓名 / 工号 / 手机号")
            Spacer(Modifier.height(10.dp))
            // Each Triple is key, label and null. Selecting a chip changes status, which restarts
            // the fetch at once without the debounce.
            ZChips(
                options = listOf(Triple("", "全部", null), Triple("active", "在职", null), Triple("probation", "试用", null), Triple("resigned", "离职", null)),
                selected = status,
                onSelect = { status = it },
            )
            Spacer(Modifier.height(10.dp))
            when (val s = ui) {
                is UiState.Loading -> ZLoading("正在读取通讯录…")
                is UiState.Failed -> ZError(s.message) { reload++ }
                is UiState.Empty -> ZEmpty(title = "暂无员工", hint = "换个关键词或筛选条件试试")
                is UiState.Success -> {
                    // A successful but empty result gets its own "no matching employees" message,
                    // separate from the UiState.Empty branch.
                    if (s.data.isEmpty()) ZEmpty(title = "没有匹配的员工", hint = "换个关键词或筛选条件试试")
                    else ZRefreshBox(refresh, Modifier.weight(1f)) {
                        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp), contentPadding = PaddingValues(bottom = 20.dp)) {
                            // Records with an id are keyed by it; records without one fall back to
                            // their hashCode.
                            items(s.data, key = { it.id ?: it.hashCode() }) { e ->
                                ZCard(onClick = { nav.navigate("employee_detail/${e.id}") }) {
                                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                                        // The avatar text falls back from name to username to "员";
                                        // the title below uses "—" as its last fallback instead.
                                        ZAvatar(e.name ?: e.username ?: "员", size = 42.dp)
                                        Spacer(Modifier.width(12.dp))
                                        Column(Modifier.weight(1f)) {
                                            Text(e.name ?: e.username ?: "—", fontWeight = FontWeight.Bold, fontSize = 14.5.sp, color = ZInk)
                                            Spacer(Modifier.height(2.dp))
                                            // Joins the position and the employment-type label
                                            // with " · ". For example, position "工程师" with type
                                            // "1" gives "工程师 · 全职". If the result is blank, the
                                            // org name or "—" is shown.
                                            Text(
                                                listOfNotNull(e.positionName, e.employmentType?.let { employmentTypeLabel(it) }).joinToString(" · ").ifBlank { e.orgName ?: "—" },
                                                fontSize = 11.sp, color = ZInk2,
                                                maxLines = 1, overflow = TextOverflow.Ellipsis,
                                            )
                                        }
                                        // statusLabel matches case-insensitively. An unknown
                                        // status falls back to a non-blank accountStatus, then to
                                        // the raw status, and becomes "在职" only when both are
                                        // null; for example, status "x" with accountStatus ""
                                        // gives "x". The tone comes from status alone.
                                        ZTag(statusLabel(e.status, e.accountStatus), statusTone(e.status))
                                        Icon(ZIcons.ChevR, null, tint = ZMut, modifier = Modifier.size(16.dp))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * 员工档案：基础资料 / 联系信息 / 岗位与考勤。
 * 数据：Repos.Employee.detail。
 */
@Composable
fun EmployeeDetailScreen(nav: NavHostController, id: String = nav.currentBackStackEntry?.arguments?.getString("id").orEmpty()) {
    // Bumped by the retry button; as a key of rememberRemote, it makes the same id load again.
    var reload by remember { mutableIntStateOf(0) }
    // 组合作用域的 context —— 供下面【点击调用】的打电话（IntentUtil.call）使用。
    val ctx = androidx.compose.ui.platform.LocalContext.current
    // Keyed on id and reload. Failures are rethrown as IllegalStateException carrying the friendly
    // "员工档案" message, with the original exception kept as the cause.
    val ui by com.rennonex.zhiguan.ui.kit.rememberRemote(id, reload) {
        try { Repos.Employee.detail(id) } catch (e: Exception) { throw IllegalStateException(e.friendlyMessage("员工档案"), e) }
    }
    ZPage {
        ZTopBar(title = "员工档案", onBack = { nav.popBackStack() })
        // Each UiState gets its own view; Empty is worded as a profile that may have been deleted.
        when (val s = ui) {
            is UiState.Loading -> ZLoading("正在读取档案…")
            is UiState.Failed -> ZError(s.message) { reload++ }
            is UiState.Empty -> ZEmpty(title = "未找到员工", hint = "该员工档案可能已删除")
            is UiState.Success -> {
                val e = s.data
                // weight(1f) gives the scrolling content the height left under the top bar, so
                // long profiles scroll inside the page.
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 18.dp)) {
                    Spacer(Modifier.height(12.dp))
                    ZCard(padding = 18.dp) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            ZAvatar(e.name ?: e.username ?: "员", size = 56.dp)
                            Spacer(Modifier.width(14.dp))
                            Column(Modifier.weight(1f)) {
                                Text(e.name ?: e.username ?: "—", color = ZInk, fontWeight = FontWeight.Bold, fontSize = 17.sp)
                                Spacer(Modifier.height(2.dp))
                                Text(e.positionName ?: "岗位未录入", color = ZInk2, fontSize = 12.sp)
                            }
                            ZTag(statusLabel(e.status, e.accountStatus), statusTone(e.status))
                        }
                        Spacer(Modifier.height(14.dp))
                        // Optional fields add a row only when non-null, so a sparse profile simply
                        // shows fewer rows.
                        e.employeeNo?.let { ZKV("工号", it) }
                        e.gender?.let { ZKV("性别", it) }
                        e.education?.let { ZKV("学历", it) }
                        e.hireDate?.let { ZKV("入职日期", it) }
                    }
                    Spacer(Modifier.height(12.dp))
                    ZCard(padding = 16.dp) {
                        Text("联系信息", color = ZInk2, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                        Spacer(Modifier.height(6.dp))
                        // 手机号 / 邮箱点击可复制。
                        e.phone?.let { v -> ZKV("手机号", v, onClick = { IntentUtil.copyWithToast(ctx, v, "已复制 手机号") }) }
                        // Works like the phone row: tapping copies the email and shows the given
                        // toast text.
                        e.email?.let { v -> ZKV("邮箱", v, onClick = { IntentUtil.copyWithToast(ctx, v, "已复制 邮箱") }) }
                        e.orgName?.let { ZKV("部门", it) }
                        e.siteAreaName?.let { ZKV("区域", it) }
                    }
                    Spacer(Modifier.height(12.dp))
                    ZCard(padding = 16.dp) {
                        Text("岗位与考勤", color = ZInk2, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                        Spacer(Modifier.height(6.dp))
                        // Unlike the rows around it, this row is always shown; a null type becomes
                        // "—" through employmentTypeLabel.
                        ZKV("雇佣类型", employmentTypeLabel(e.employmentType))
                        e.workLocation?.let { ZKV("工作地点", it) }
                        // The hours value gets an "h" suffix, so 8 is shown as "8h".
                        e.standardHours?.let { ZKV("标准工时", "${it}h") }
                        e.lastLoginAt?.let { ZKV("最近登录", it) }
                        Spacer(Modifier.height(10.dp))
                        // 「联系 TA」：点击拨打员工手机号。
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                            // weight(1f) stretches the button across the row. The tap hands
                            // e.phone, which may be null, straight to IntentUtil.call.
                            Row(
                                modifier = Modifier
                                    .height(36.dp)
                                    .weight(1f)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(ZPurple)
                                    .clickable { IntentUtil.call(ctx, e.phone) },
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Center,
                            ) {
                                Icon(ZIcons.Phone, null, tint = Color.White, modifier = Modifier.size(14.dp))
                                Spacer(Modifier.width(6.dp))
                                Text("联系 TA", color = Color.White, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                    Spacer(Modifier.height(20.dp))
                }
            }
        }
    }
}

// ── 映射（员工端后端原值 → 友好标签）────────────────────────

private fun statusLabel(status: String?, accountStatus: String?): String = when (status?.lowercase()) {
    "active", "normal", "1" -> "在职"
    "trial", "probation" -> "试用"
    "resigned", "left", "0" -> "离职"
    "inactive" -> "停用"
    else -> accountStatus?.ifBlank { null } ?: status ?: "在职"
}

/**
 * Matches the same status codes as statusLabel but ignores accountStatus. An unrecognised status
 * gets Blue even when its label came from accountStatus. "inactive" is labelled "停用" but shares
 * Gray with resigned.
 */
private fun statusTone(status: String?): ZTone = when (status?.lowercase()) {
    "active", "normal", "1" -> ZTone.Green
    "trial", "probation" -> ZTone.Orange
    "resigned", "left", "inactive", "0" -> ZTone.Gray
    else -> ZTone.Blue
}

/**
 * Matches case-insensitively, and also accepts the numeric codes 1 to 4. "FULL_TIME" gives "全职",
 * an unknown value such as "contract" is returned as is, and null gives "—".
 */
private fun employmentTypeLabel(raw: String?): String = when (raw?.lowercase()) {
    "full_time", "fulltime", "1" -> "全职"
    "part_time", "parttime", "2" -> "兼职"
    "intern", "3" -> "实习"
    "dispatch", "4" -> "劳务派遣"
    else -> raw ?: "—"
}
