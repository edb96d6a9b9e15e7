/*
 * Fetches projects, customers and contracts from the repositories, turns each record into a
 * LinkOption, and shows them in a picker sheet. Each public field composable starts its load once,
 * on first composition, and keeps the options and a loading flag in remembered state. It passes
 * both to LinkField, which draws a select row and opens a sheet of radio rows. Picking an option
 * calls back with it and closes the sheet. A failed load yields an empty list rather than an
 * error, so the field shows its empty text.
 */
package com.rennonex.zhiguan.ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZRadioRow
import com.rennonex.zhiguan.ui.kit.ZSelectRow
import com.rennonex.zhiguan.ui.kit.ZSheet
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZMut

/**
 * id is the value handed back to callers; label is shown and also decides which row looks
 * selected; sub is a secondary line, empty by default.
 */
data class LinkOption(val id: String, val label: String, val sub: String = "")

// 接口字段名不统一；按顺序取第一个非空的字符串值，兼容 projectId/id、name/projectName 等。
private fun joStr(o: JsonObject, vararg keys: String): String {
    for (k in keys) {
        val value = o.get(k) ?: continue
        if (value.isJsonNull) continue
        // asString can throw for elements that are not plain values, and runCatching turns that
        // into null so the key is skipped. For example, {"projectId": null, "id": "p7"} read with
        // projectId, id returns "p7".
        val text = runCatching { value.asString }.getOrNull()
        if (!text.isNullOrBlank()) return text
    }
    return ""
}

suspend fun loadProjectOptions(): List<LinkOption> {
    val out = buildList {
        // Each source is wrapped on its own, so if one request fails the other source's projects
        // are still listed. Records with neither projectId nor id are dropped.
        runCatching { Repos.Inspection.projects(null).items }.getOrNull()?.forEach { project ->
            val id = project.projectId ?: project.id ?: return@forEach
            add(
                LinkOption(
                    id = id,
                    label = project.projectName ?: "未命名项目",
                    sub = listOfNotNull(project.projectNo, project.customerName).joinToString(" · "),
                ),
            )
        }
        // Work-hour projects arrive as raw JSON objects, so their fields are read by joStr with
        // fallback keys.
        runCatching { Repos.WorkHour.projects().items }.getOrNull()?.forEach { project ->
            val id = joStr(project, "projectId", "id")
            if (id.isNotBlank()) {
                add(
                    LinkOption(
                        id = id,
                        label = joStr(project, "projectName", "name").ifBlank { "咨询项目" },
                        sub = joStr(project, "projectNo", "code"),
                    ),
                )
            }
        }
    }
    // distinctBy keeps the first occurrence, so an inspection project wins over a work-hour
    // project with the same id.
    return out.distinctBy { it.id }
}

suspend fun loadCustomerOptions(): List<LinkOption> {
    return runCatching {
        // Only the first page of at most 100 customers is requested. Any failure, in the request
        // or in mapping, gives an empty list.
        Repos.Biz.page("/api/zhiying/customers", mapOf("page" to "1", "size" to "100")).items.mapNotNull { customer ->
            val id = joStr(customer, "id", "customerId")
            if (id.isBlank()) return@mapNotNull null
            LinkOption(
                id = id,
                label = joStr(customer, "name", "customerName").ifBlank { "未命名客户" },
                sub = joStr(customer, "customerNo"),
            )
        }
    }.getOrDefault(emptyList())
}

private suspend fun loadContractOptions(): List<LinkOption> {
    return runCatching {
        Repos.Biz.page("/api/zhiying/contracts", mapOf("page" to "1", "size" to "100")).items.mapNotNull { contract ->
            val id = joStr(contract, "id", "contractId")
            if (id.isBlank()) return@mapNotNull null
            LinkOption(
                id = id,
                label = joStr(contract, "contractName", "name", "title").ifBlank { "未命名合同" },
                sub = listOfNotNull(
                    joStr(contract, "contractNo", "contractCode").ifBlank { null },
                    joStr(contract, "customerName").ifBlank { null },
                ).joinToString(" · "),
            )
        }
    }.getOrDefault(emptyList())
}

@Composable
private fun LinkField(
    label: String,
    emptyText: String,
    selectedLabel: String,
    options: List<LinkOption>,
    loading: Boolean,
    onPick: (LinkOption) -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    // Loading is checked first, so while the list is still empty during loading the field reads as
    // loading, not as empty.
    val placeholder = when {
        loading -> "正在读取…"
        options.isEmpty() -> emptyText
        else -> "请选择$label"
    }
    ZSelectRow(label, selectedLabel, placeholder) {
        // The tap is ignored while there are no options, which includes the whole loading period.
        if (options.isNotEmpty()) open = true
    }
    if (open) {
        ZSheet("选择$label", { open = false }) {
            Column(
                modifier = Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()),
            ) {
                options.forEach { option ->
                    ZRadioRow(option.label, option.sub, selected = option.label == selectedLabel, onClick = {
                        onPick(option)
                        open = false
                    })
                }
                if (options.isEmpty()) {
                    Text("暂无可选$label", style = TSmall, color = ZMut)
                }
                Spacer(Modifier.height(10.dp))
            }
        }
    }
}

@Composable
fun ProjectLinkField(selectedId: String, selectedLabel: String, onSelect: (LinkOption) -> Unit) {
    val options = remember { mutableStateOf<List<LinkOption>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    // The Unit key runs the load only once for as long as the field stays composed. The loaders
    // catch their own failures, so loading is always cleared afterwards.
    LaunchedEffect(Unit) {
        options.value = loadProjectOptions()
        loading.value = false
    }
    LinkField("项目", "暂无可选项目", selectedLabel, options.value, loading.value, { onSelect(it) })
}

@Composable
fun CustomerLinkField(selectedLabel: String, onSelect: (LinkOption) -> Unit) {
    val options = remember { mutableStateOf<List<LinkOption>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    LaunchedEffect(Unit) {
        options.value = loadCustomerOptions()
        loading.value = false
    }
    LinkField("客户", "暂无可选客户", selectedLabel, options.value, loading.value, { onSelect(it) })
}

@Composable
fun ContractLinkField(selectedLabel: String, onSelect: (LinkOption) -> Unit) {
    val options = remember { mutableStateOf<List<LinkOption>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    LaunchedEffect(Unit) {
        options.value = loadContractOptions()
        loading.value = false
    }
    LinkField("合同", "暂无可选合同", selectedLabel, options.value, loading.value, { onSelect(it) })
}
