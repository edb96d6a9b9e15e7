/*
 * Defines a fixed table of business modules and three Compose screens that are all driven by it: a
 * two-column hub grid, a generic record list and a generic record detail page. Each module holds a
 * list endpoint, an optional detail endpoint with an `{id}` placeholder, the fields used for row
 * titles and subtitles, a not-open flag and optional confirmed actions. Every screen resolves its
 * module with `bizModuleOf` and loads data through `rememberRemote`, keyed on its inputs plus a
 * `retry` counter. Incrementing `retry` refetches the data. The JSON helpers `joStr`, `joPick` and
 * `valueOf` turn missing, null or non-scalar fields into strings or "—" instead of throwing.
 */
package com.rennonex.zhiguan.ui.biz

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZBanner
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZDialog
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZGlyphTile
import com.rennonex.zhiguan.ui.kit.ZLoading
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZRefreshBox
import com.rennonex.zhiguan.ui.kit.ZSearchBar
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.kit.rememberRemote
import com.rennonex.zhiguan.ui.kit.rememberZRefresh
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.ZFaint
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import kotlinx.coroutines.launch

/* ---------- 业务模块定义 ---------- */

val BIZ_MODULES: List<BizModule> = listOf(
    BizModule(
        "opportunity", "商机", "机", ZTone.Purple, "商机池与阶段推进",
        "/api/zhiying/opportunities", "/api/zhiying/opportunities/{id}",
        listOf("opportunityName", "name", "customerName"),
        listOf("opportunityNo", "customerName", "stage", "ownerName"),
    ),
    BizModule(
        "contract", "合同", "同", ZTone.Blue, "合同台账与签订",
        "/api/zhiying/contracts", "/api/zhiying/contracts/{id}",
        listOf("contractName", "name", "customerName"),
        listOf("contractNo", "customerName", "amount"),
        actions = listOf(BizAction("确认签订", "/sign", "确认该合同已签订？签订后进入履约流程。")),
    ),
    BizModule(
        "work-order", "工单", "单", ZTone.Cyan, "生产工单下达与完工",
        "/api/zhizao/work-orders", "/api/zhizao/work-orders/{id}",
        listOf("workOrderNo", "productName", "name"),
        listOf("productName", "planQty", "planEndDate"),
        actions = listOf(
            BizAction("下达工单", "/release", "确认下达该工单？"),
            BizAction("完工确认", "/complete", "确认该工单已完工？"),
            BizAction("关闭工单", "/close", "确认关闭该工单？关闭后不可恢复。"),
        ),
    ),
    BizModule(
        "consult", "咨询项目", "咨", ZTone.Green, "咨询项目台账",
        "/api/consulting/projects", "/api/consulting/projects/{id}",
        listOf("projectName", "name"),
        listOf("projectNo", "standardType", "consultType"),
    ),
    BizModule(
        "purchase", "采购审批", "采", ZTone.Orange, "采购单审批与下达",
        "/api/zhizao/purchase-orders", "/api/zhizao/purchase-orders/{id}",
        listOf("orderNo", "purchaseNo", "supplierName"),
        listOf("supplierName", "totalAmount", "orderDate"),
        actions = listOf(
            BizAction("审批通过", "/approve", "确认审批通过该采购单？"),
            BizAction("下达采购", "/issue", "确认向供应商下达该采购单？"),
        ),
    ),
    BizModule(
        "receipt", "收货确认", "收", ZTone.Pink, "采购到货登记",
        "/api/zhizao/purchase-orders", "/api/zhizao/purchase-orders/{id}",
        listOf("orderNo", "purchaseNo", "supplierName"),
        listOf("supplierName", "orderDate"),
        actions = listOf(BizAction("登记到货", "/receipts", "确认该采购单已到货并登记收货？")),
    ),
    BizModule(
        "rectification", "整改", "改", ZTone.Red, "整改任务跟踪",
        "/api/v1/rectification/list", null,
        listOf("rectName", "title", "content"),
        listOf("rectNo", "rectStatus", "deadline"),
    ),
    BizModule(
        "file", "文件确认", "文", ZTone.Blue, "交付文件确认与退回",
        "/api/zhike/portal/files", "/api/zhike/portal/files/{id}",
        listOf("fileName", "name"),
        listOf("uploaderName", "uploadedAt", "fileSize"),
        "confirmStatus",
        listOf(
            BizAction("确认文件", "/confirm", "确认接收该文件？"),
            BizAction("退回文件", "/reject", "确认退回该文件？请确保已与客户沟通。"),
        ),
    ),
    BizModule(
        "complaint", "投诉", "诉", ZTone.Red, "客户投诉处理",
        "/api/zhiying/complaints", "/api/zhiying/complaints/{id}",
        listOf("title", "complaintTitle", "customerName"),
        listOf("complaintNo", "customerName", "createdAt"),
        notOpen = true,
    ),
    BizModule(
        "visit", "客户拜访", "访", ZTone.Green, "拜访计划与记录",
        "/api/zhiying/customer-visits", "/api/zhiying/customer-visits/{id}",
        listOf("customerName", "visitTitle", "title"),
        listOf("visitDate", "visitorName", "visitType"),
        notOpen = true,
    ),
    BizModule(
        "risk", "风险预警", "险", ZTone.Orange, "经营风险与预警",
        "/api/zhiying/risk-alerts", "/api/zhiying/risk-alerts/{id}",
        listOf("title", "warningTitle", "riskName"),
        listOf("riskLevel", "warningDate", "status"),
        "level",
        notOpen = true,
    ),
    BizModule(
        "standard-exam", "标准宣贯", "标", ZTone.Purple, "标准学习与考核",
        "/api/zhiguan/standards/exams", null,
        listOf("examName", "title", "standardName"),
        listOf("status", "deadline"),
        notOpen = true,
    ),
)

/**
 * Returns the first module whose key matches, or null for an unknown key; each screen below
 * handles that null. Keys in the table are distinct, so at most one entry matches. The purchase
 * and receipt entries point at the same endpoints and differ only in their actions and subtitle
 * fields.
 */
fun bizModuleOf(key: String): BizModule? = BIZ_MODULES.firstOrNull { it.key == key }

/** 业务应用入口页 */
@Composable
fun BizHubScreen(nav: NavHostController) {
    // The hub has no remote state; all content comes from `BIZ_MODULES`.
    ZPage {
        ZTopBar("业务应用", onBack = { nav.popBackStack() }, subtitle = "各业务线移动入口")
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp),
        ) {
            Spacer(Modifier.height(12.dp))
            ZBanner(
                "部分业务模块服务端尚未开通，入口已按接口契约对接，开通后即可直接使用。",
                tone = ZTone.Blue,
            )
            Spacer(Modifier.height(14.dp))
            /* 2 列网格 */
            for (chunk in BIZ_MODULES.chunked(2)) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    for (m in chunk) {
                        // Each tile takes an equal share of the row through `weight(1f)`. Most
                        // modules open the generic list route with their key. The "standard-exam"
                        // key is diverted to a separate route.
                        BizTile(m, Modifier.weight(1f), onClick = {
                            if (m.key == "standard-exam") nav.navigate("standard_exam")
                            else nav.navigate("biz_list/${m.key}")
                        })
                        Spacer(Modifier.width(10.dp))
                    }
                    // Only reached when the module count is odd. The filler takes the missing
                    // tile's weight so a lone last tile stays half-width instead of stretching.
                    if (chunk.size == 1) Spacer(Modifier.weight(1f))
                }
                Spacer(Modifier.height(10.dp))
            }
            Spacer(Modifier.height(20.dp))
        }
    }
}

/**
 * Shows one module card with its glyph, an optional grey not-open tag, a chevron, the title and
 * the description. The whole clipped, rounded area is the click target.
 */
@Composable
private fun BizTile(m: BizModule, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Column(
        modifier
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White)
            .clickable(onClick = onClick)
            .padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ZGlyphTile(m.glyph, m.tone, size = 38.dp)
            Spacer(Modifier.weight(1f))
            // The tag is informational only. Not-open modules remain clickable and still navigate.
            if (m.notOpen) {
                ZTag("待开通", tone = ZTone.Gray)
            }
            Icon(Icons.Filled.ChevronRight, null, tint = ZFaint, modifier = Modifier.size(16.dp))
        }
        Spacer(Modifier.height(10.dp))
        Text(m.title, style = TBodyStrong, color = ZInk)
        Spacer(Modifier.height(3.dp))
        Text(m.desc, style = TCap, color = ZMut, lineHeight = 15.sp)
    }
}

/* ---------- 通用业务列表（通用容错渲染） ---------- */

/** 读 JsonObject 字段为字符串（缺失或 null 为空串，非标量回退 toString） */
internal fun JsonObject.joStr(key: String): String {
    // A missing key and a JSON null both read as the empty string, so callers only need to test
    // for blank.
    val e = get(key) ?: return ""
    // On a primitive, Gson's `asString` yields its text, e.g. 5 becomes "5". On an object, or on
    // an array with more than one element, it throws, and the fallback returns the raw JSON text,
    // e.g. `["a","b"]`.
    return if (e.isJsonNull) "" else runCatching { e.asString }.getOrElse { e.toString() }
}

/** 取首个非空字段值 */
internal fun JsonObject.joPick(keys: List<String>): String {
    // Keys are tried in list order. With contract keys `contractName`, `name`, `customerName`, a
    // row whose first two are missing or blank shows the customer name.
    for (k in keys) {
        val v = joStr(k)
        // Whitespace-only values count as missing and fall through to the next key.
        if (v.isNotBlank()) return v
    }
    // Returns the empty string when no key has a non-blank value; callers substitute their own
    // placeholder.
    return ""
}

@Composable
fun BizListScreen(nav: NavHostController, moduleKey: String) {
    val module = bizModuleOf(moduleKey)
    // `keyword` is the text shown in the search bar. `searchTrigger` is the value that actually
    // feeds the request and is one of the load keys.
    var keyword by remember { mutableStateOf("") }
    var searchTrigger by remember { mutableStateOf("") }
    // Bumped by the error retry button and by pull-to-refresh. As a load key, every change re-runs
    // the fetch.
    var retry by remember { mutableIntStateOf(0) }

    // The fetch re-runs whenever the module key, the search text or `retry` changes.
    val state = rememberRemote(moduleKey, searchTrigger, retry) {
        // An unknown module resolves to an empty list without calling the repository; the screen
        // body then shows the unknown-module message.
        if (module == null) emptyList<JsonObject>()
        else Repos.Biz.page(
            module.listPath,
            buildMap {
                // Only the first page of up to 50 records is requested; this screen never requests
                // further pages.
                put("page", "1")
                put("size", "50")
                // A blank search omits the `keyword` parameter entirely rather than sending an
                // empty value.
                if (searchTrigger.isNotBlank()) put("keyword", searchTrigger)
            },
        ).items
    }
    // Pull-to-refresh only bumps `retry`; the reload itself happens through `rememberRemote`.
    val refresh = rememberZRefresh(state.value) { retry++ }

    ZPage {
        ZTopBar(
            title = module?.title ?: "业务列表",
            onBack = { nav.popBackStack() },
            subtitle = module?.desc,
        )
        Column(Modifier.fillMaxSize().padding(horizontal = 18.dp)) {
            Spacer(Modifier.height(12.dp))
            // The early `return@Column` skips the search bar and list for unknown keys, but the
            // top bar above is still drawn with fallback text.
            if (module == null) {
                ZEmpty("未知模块", "请返回业务应用重新选择")
                return@Column
            }
            if (module.notOpen) {
                ZBanner("${module.title}服务暂未开通，接口已完成对接。", tone = ZTone.Orange)
                Spacer(Modifier.height(10.dp))
            }
            // `onValueChange` sets both `keyword` and `searchTrigger`, so each keystroke changes a
            // load key and triggers a new request.
            ZSearchBar(
                value = keyword,
                onValueChange = { keyword = it; searchTrigger = it },
                placeholder = "搜索${module.title}",
            )
            Spacer(Modifier.height(10.dp))
            when (val s = state.value) {
                is UiState.Loading -> ZLoading("正在读取${module.title}…")
                is UiState.Failed -> ZError(s.message) { retry++ }
                is UiState.Empty ->
                    ZEmpty("暂无${module.title}", "当前没有相关记录")
                is UiState.Success -> {
                    val rows = s.data
                    // A successful but empty list shows the same message as the `Empty` state.
                    if (rows.isEmpty()) {
                        ZEmpty("暂无${module.title}", "当前没有相关记录")
                    } else {
                        // `weight(1f)` gives the refreshable list the height left under the search
                        // bar, which the lazy list needs to scroll.
                        ZRefreshBox(refresh, Modifier.weight(1f)) {
                            LazyColumn(Modifier.fillMaxSize()) {
                                // The subtitle joins the module's `subKeys` values with " · " and
                                // skips blanks. For example, a contract row with `contractNo`
                                // "C1", a blank `customerName` and `amount` 100 gives "C1 · 100".
                                items(rows) { row ->
                                    val rowId = row.joStr("id")
                                    /* 副标题：按模块配置的字段依次取值，空值跳过 */
                                    val sub = module.subKeys
                                        .map { row.joStr(it) }
                                        .filter { it.isNotBlank() }
                                        .joinToString(" · ")
                                    // A row is clickable only when the module has a detail path
                                    // and the row has a non-blank `id`. Otherwise it renders as
                                    // static text.
                                    Column(
                                        Modifier
                                            .fillMaxWidth()
                                            .padding(bottom = 10.dp)
                                            .clip(RoundedCornerShape(16.dp))
                                            .background(Color.White)
                                            .clickable(enabled = module.detailPath != null && rowId.isNotBlank()) {
                                                // The route carries the module key and raw id; the
                                                // detail screen substitutes the id into
                                                // `detailPath`.
                                                nav.navigate("biz_detail/${module.key}/$rowId")
                                            }
                                            .padding(14.dp),
                                    ) {
                                        // Falls back to "—" when none of the title keys has a
                                        // value.
                                        Text(row.joPick(module.titleKeys).ifBlank { "—" }, style = TBodyStrong, color = ZInk)
                                        if (sub.isNotBlank()) {
                                            Spacer(Modifier.height(3.dp))
                                            Text(sub, style = TCap, color = ZMut)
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
}

/* ---------- 通用业务详情（字段名 → 中文标签映射） ---------- */

/** 字段名 → 中文标签；未命中的字段以原字段名展示 */
private val FIELD_LABELS = linkedMapOf(
    "id" to "记录 ID", "name" to "名称", "title" to "标题", "no" to "编号", "code" to "编码",
    "status" to "状态", "customerName" to "客户", "supplierName" to "供应商",
    "opportunityName" to "商机名称", "contractName" to "合同名称", "contractNo" to "合同编号",
    "projectName" to "项目名称", "projectNo" to "项目编号", "orderNo" to "单据编号",
    "workOrderNo" to "工单编号", "amount" to "金额", "totalAmount" to "金额合计",
    "planQty" to "计划数量", "planEndDate" to "计划完成", "orderDate" to "单据日期",
    "deadline" to "截止时间", "createdAt" to "创建时间", "updatedAt" to "更新时间",
    "ownerName" to "负责人", "stage" to "阶段", "fileSize" to "文件大小",
    "uploadedAt" to "上传时间", "uploaderName" to "上传人", "confirmStatus" to "确认状态",
    "riskLevel" to "风险等级", "warningDate" to "预警日期", "remark" to "备注",
    "content" to "内容", "description" to "描述",
)

/**
 * Unmapped field names are shown as-is, so new server fields still appear, just unlabelled.
 */
private fun labelOf(key: String): String = FIELD_LABELS[key] ?: key

/** 字段值统一格式化（标量 → 字符串；数组 → 顿号拼接；null 及其他 → 「—」） */
private fun valueOf(el: JsonElement): String = when {
    // JSON null is shown as "—", unlike `joStr`, which returns an empty string.
    el.isJsonNull -> "—"
    // Primitives become their text. `getOrDefault` evaluates `el.toString()` up front even when
    // `asString` succeeds.
    el.isJsonPrimitive -> runCatching { el.asString }.getOrDefault(el.toString())
    el.isJsonArray -> runCatching {
        // Only primitive elements are kept; nested objects, arrays and nulls are dropped. For
        // example, `[1,"a",{}]` becomes "1、a", and an empty array becomes an empty string, not
        // "—".
        el.asJsonArray.mapNotNull { if (it.isJsonPrimitive) it.asString else null }.joinToString("、")
    }.getOrDefault("—")
    else -> "—"
}

@Composable
fun BizDetailScreen(nav: NavHostController, moduleKey: String, id: String) {
    val module = bizModuleOf(moduleKey)
    // This scope is tied to the composition, so a running action is cancelled if the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    var retry by remember { mutableIntStateOf(0) }
    // When non-null, the confirmation dialog below is shown for this action. Pressing a button
    // only sets it; nothing is sent until the user confirms.
    var pendingAction by remember { mutableStateOf<BizAction?>(null) }
    var toast by remember { mutableStateOf("") }
    // Holds the suffix of the action currently running, or blank when idle. All action buttons are
    // disabled while it is non-blank.
    var busy by remember { mutableStateOf("") }

    // Keyed on `retry` so a successful action can force a reload of the record.
    val detail = rememberRemote(moduleKey, id, retry) {
        // When the module is unknown or has no detail path, `error` throws inside the loader
        // instead of requesting a path that still contains `{id}`.
        val path = module?.detailPath?.replace("{id}", id)
            ?: error("该模块未提供详情接口")
        Repos.Biz.detail(path)
    }

    ZPage {
        ZTopBar(title = module?.title ?: "详情", onBack = { nav.popBackStack() })
        when (val s = detail.value) {
            is UiState.Loading -> ZLoading("正在读取详情…")
            is UiState.Failed -> ZError(s.message) { retry++ }
            is UiState.Empty ->
                ZEmpty("暂无详情", "该记录可能已被删除")
            is UiState.Success -> {
                // `row` is iterated with `entrySet()`, so fields appear in the order the returned
                // object holds them.
                val row = s.data
                Column(
                    Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 18.dp),
                ) {
                    Spacer(Modifier.height(12.dp))
                    ZCard(padding = 16.dp) {
                        // Every returned field is listed, labelled through `labelOf` and formatted
                        // through `valueOf`.
                        for ((key, el) in row.entrySet()) {
                            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                                Text(labelOf(key), style = TCap, color = ZMut)
                                Spacer(Modifier.weight(1f))
                                Text(valueOf(el), style = TCap, color = ZInk)
                            }
                        }
                    }
                    // The action buttons appear only for modules with configured actions, and only
                    // once the detail has loaded successfully.
                    if (module != null && module.actions.isNotEmpty()) {
                        Spacer(Modifier.height(16.dp))
                        for (a in module.actions) {
                            // The spinner shows on the button whose suffix equals `busy`. Suffixes
                            // are distinct within each module, so only one button spins.
                            ZPrimaryButton(
                                a.label,
                                enabled = busy.isBlank(),
                                loading = busy == a.suffix,
                            ) { pendingAction = a }
                            Spacer(Modifier.height(10.dp))
                        }
                    }
                    Spacer(Modifier.height(20.dp))
                }
            }
        }
    }

    /* 业务操作二次确认 */
    pendingAction?.let { act ->
        ZDialog(
            title = act.label,
            message = act.confirm,
            confirmText = "确认",
            onConfirm = {
                pendingAction = null
                val url = module?.detailPath?.replace("{id}", id)?.plus(act.suffix)
                if (url == null) {
                    // This branch runs when the module or its detail path is missing. No request
                    // is made, and `busy` stays blank.
                    toast = "该模块未提供操作接口"
                } else {
                    // `busy` is set before launching, so the buttons are disabled from the moment
                    // of confirmation.
                    busy = act.suffix
                    // The action URL is the resolved detail path plus the suffix. For example,
                    // contract id 42 with "/sign" gives "/api/zhiying/contracts/42/sign".
                    scope.launch {
                        // `runCatching` turns any exception from the call into the failure branch,
                        // so a failed action only shows a toast.
                        runCatching { Repos.Biz.action(url) }
                            .onSuccess {
                                toast = "${act.label}成功"
                                busy = ""
                                // Bumping `retry` reloads the detail so the record shows its state
                                // after the action.
                                retry++
                            }
                            .onFailure {
                                // Uses the exception message when there is one, otherwise a
                                // generic failure text.
                                toast = it.message ?: "操作失败"
                                // On failure the loaded detail is kept and only `busy` is cleared,
                                // which re-enables the buttons.
                                busy = ""
                            }
                    }
                }
            },
            onDismiss = { pendingAction = null },
        )
    }
    // Shows whatever text the action flow last set in `toast`.
    ZToastAuto(toast)
}
