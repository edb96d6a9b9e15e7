/*
 * Implements a sample-intake form. It loads commission records from Repos.Testing, lets the user
 * pick one in a bottom sheet, collects the sample details and photos, and submits them as a
 * SampleReceivePayload. All form state lives in remembered MutableState holders inside
 * SampleReceiveScreen. submitReceive reads and writes those same holders, so a write there
 * recomposes the screen. Commission JSON is reduced to (id, label) pairs through joStr, which
 * accepts several alternative key names. After a successful submit, the form is replaced by a
 * confirmation view driven by received.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.google.gson.JsonObject
import com.rennonex.zhiguan.data.remote.SampleReceivePayload
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.common.PhotoUploader
import com.rennonex.zhiguan.ui.kit.ZChips
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.kit.ZIconButton
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZSecondaryButton
import com.rennonex.zhiguan.ui.kit.ZSheet
import com.rennonex.zhiguan.ui.kit.ZRadioRow
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.kit.filterPrice
import com.rennonex.zhiguan.ui.kit.friendlyMessage
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZSuccess
import kotlinx.coroutines.launch

/**
 * Everything shown comes from remembered state and Repos.Testing. nav is used only to pop back and
 * to open the sample trace route.
 */
@Composable
fun SampleReceiveScreen(nav: NavHostController) {
    val scope = rememberCoroutineScope()
    // commissionId is the value that gets submitted, while commissionLabel is only the text shown
    // in the read-only field. The picker sheet always sets both together.
    val commissionId = remember { mutableStateOf("") }
    val commissionLabel = remember { mutableStateOf("") }
    // Each pair is (id, display label) from the mapping below. The id is also used as the sub-text
    // and as the selection key in the picker.
    val commissions = remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    // Starts true so the first frame already shows the loading text, before LaunchedEffect has
    // run.
    val loadingCommissions = remember { mutableStateOf(true) }
    val commissionsError = remember { mutableStateOf("") }
    val showCommissionPicker = remember { mutableStateOf(false) }

    val sampleName = remember { mutableStateOf("") }
    // These initial values must match the reset values in the continue handler. "water" is also
    // the first key of sampleTypeOptions.
    val sampleType = remember { mutableStateOf("water") }
    val quantity = remember { mutableStateOf("") }
    val unit = remember { mutableStateOf("件") }
    val testItems = remember { mutableStateOf("") }
    val testStandards = remember { mutableStateOf("") }
    val location = remember { mutableStateOf("") }
    val storageCondition = remember { mutableStateOf("常温") }
    val photos = remember { mutableStateOf<List<String>>(emptyList()) }

    // received switches the whole body between the form and the confirmation view. Only a
    // successful submit sets it, and only the continue button clears it.
    val received = remember { mutableStateOf(false) }
    val acceptedNo = remember { mutableStateOf("") }
    val toast = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }

    // The first value of each pair is the key sent to the server; the second is the chip caption.
    val sampleTypeOptions = listOf(
        "water" to "水样", "soil" to "土壤", "metal" to "金属",
        "food" to "食品", "gas" to "气体", "material" to "材料"
    )

    // Keyed on Unit, so it runs once when the screen enters composition and not on each
    // recomposition. The same load-and-map block is repeated for the refresh and retry buttons, so
    // a change to the mapping has to be made in all three places.
    LaunchedEffect(Unit) {
        loadingCommissions.value = true
        commissionsError.value = ""
        try {
            val arr = Repos.Testing.commissions()
            // mapNotNull drops records without a usable id, so the picker never lists an entry
            // that would fail the commission check at submit.
            commissions.value = arr.mapNotNull { o ->
                val id = joStr(o, "id", "commissionId")
                if (id.isBlank()) return@mapNotNull null
                val no = joStr(o, "commissionNo", "no", "code")
                val name = joStr(o, "clientName", "customerName", "commissionName")
                // Blank parts are filtered out before joining. For example, no "A17" with name
                // "Lab" gives "A17 · Lab", no "A17" alone gives "A17", and when both are blank the
                // id itself becomes the label.
                val label = listOfNotNull(no, name).filter { it.isNotBlank() }.joinToString(" · ").ifBlank { id }
                id to label
            }
        } catch (e: Exception) {
            // commissions is assigned only on success, so a failed load keeps any earlier list.
            // The non-blank error switches the row below to show the retry button.
            commissionsError.value = e.friendlyMessage("委托单")
        } finally {
            // Cleared in finally so the loading text goes away after both success and failure.
            loadingCommissions.value = false
        }
    }

    ZPage {
        ZTopBar(
            title = "样品接收",
            onBack = { nav.popBackStack() },
            actions = {
                ZIconButton(Icons.AutoMirrored.Filled.ArrowBack, "刷新", onClick = {
                    scope.launch {
                        // Repeats the initial load in the screen's coroutine scope, which is
                        // cancelled when the screen leaves composition.
                        loadingCommissions.value = true
                        commissionsError.value = ""
                        try {
                            val arr = Repos.Testing.commissions()
                            commissions.value = arr.mapNotNull { o ->
                                val id = joStr(o, "id", "commissionId")
                                if (id.isBlank()) return@mapNotNull null
                                val no = joStr(o, "commissionNo", "no", "code")
                                val name = joStr(o, "clientName", "customerName", "commissionName")
                                val label = listOfNotNull(no, name).filter { it.isNotBlank() }.joinToString(" · ").ifBlank { id }
                                id to label
                            }
                        } catch (e: Exception) {
                            commissionsError.value = e.friendlyMessage("委托单")
                        } finally {
                            loadingCommissions.value = false
                        }
                    }
                })
            },
        )

        if (received.value) {
            Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                Box(modifier = Modifier.size(96.dp).clip(RoundedCornerShape(50)).background(ZSuccess).padding(14.dp)) { Icon(Icons.Filled.VerifiedUser, null, Modifier.size(44.dp), tint = Color.White) }
                Spacer(Modifier.height(16.dp))
                Text(text = "样品接收成功", fontSize = 20.sp, fontWeight = FontWeight.Black, color = ZInk)
                Spacer(Modifier.height(8.dp))
                Text(text = "样品编号：${acceptedNo.value}", fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = ZMut)
                Spacer(Modifier.height(20.dp))
                // At submit time, a null sampleNo from the server becomes an empty string. This
                // hides the trace button instead of navigating with an empty query value.
                if (acceptedNo.value.isNotBlank()) {
                    ZSecondaryButton(text = "查看样品追溯", onClick = { nav.navigate("sample?sampleNo=${acceptedNo.value}") }, modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.height(10.dp))
                }
                // Restores the sample fields to their initial defaults. commissionId and
                // commissionLabel are not touched, so the next sample keeps the same commission
                // unless the user picks another.
                ZPrimaryButton(text = "继续接收", onClick = {
                    received.value = false
                    acceptedNo.value = ""
                    sampleName.value = ""
                    quantity.value = ""
                    sampleType.value = "water"
                    unit.value = "件"
                    testItems.value = ""
                    testStandards.value = ""
                    location.value = ""
                    storageCondition.value = "常温"
                    photos.value = emptyList()
                    toast.value = ""
                }, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(10.dp))
                ZSecondaryButton(text = "返回", onClick = { nav.popBackStack() }, modifier = Modifier.fillMaxWidth())
            }
        } else {
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                ZFormLabel("委托单"); Column {
                    // onValueChange ignores input, so this field only displays the picked label.
                    // Selection happens through the buttons below it.
                    ZFormLabel("委托单 *"); ZField(
                        value = commissionLabel.value,
                        onValueChange = {},
                        placeholder = if (loadingCommissions.value) "加载中..." else "选择关联委托单",
                        singleLine = true,
                    )
                    Spacer(Modifier.height(6.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // After a failed load, the row offers two buttons. One picks from any list
                        // kept from an earlier successful load; the other retries.
                        if (commissionsError.value.isNotBlank()) {
                            ZSecondaryButton(
                                text = "选择委托单",
                                onClick = { if (commissions.value.isNotEmpty()) showCommissionPicker.value = true },
                                modifier = Modifier.weight(1f),
                            )
                            Spacer(Modifier.width(8.dp))
                            // Same load-and-map sequence as the initial LaunchedEffect. It clears
                            // the error first, so the row switches back to the single button while
                            // the reload runs.
                            ZSecondaryButton(text = "重试", onClick = {
                                scope.launch {
                                    loadingCommissions.value = true
                                    commissionsError.value = ""
                                    try {
                                        val arr = Repos.Testing.commissions()
                                        commissions.value = arr.mapNotNull { o ->
                                            val id = joStr(o, "id", "commissionId")
                                            if (id.isBlank()) return@mapNotNull null
                                            val no = joStr(o, "commissionNo", "no", "code")
                                            val name = joStr(o, "clientName", "customerName", "commissionName")
                                            val label = listOfNotNull(no, name).filter { it.isNotBlank() }.joinToString(" · ").ifBlank { id }
                                            id to label
                                        }
                                    } catch (e: Exception) {
                                        commissionsError.value = e.friendlyMessage("委托单")
                                    } finally {
                                        loadingCommissions.value = false
                                    }
                                }
                            }, modifier = Modifier.weight(1f))
                        } else {
                            ZSecondaryButton(
                                text = when {
                                    loadingCommissions.value -> "加载委托单中..."
                                    commissions.value.isEmpty() -> "暂无委托单"
                                    else -> "选择委托单"
                                },
                                onClick = { if (commissions.value.isNotEmpty()) showCommissionPicker.value = true },
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                }
                ZFormLabel("样品名称 *"); ZField(value = sampleName.value, onValueChange = { sampleName.value = it }, placeholder = "给样品命个名", singleLine = true)

                ZFormLabel("样品类型"); Column {
                    ZChips(
                        options = sampleTypeOptions.map { Triple(it.first, it.second, null) },
                        selected = sampleTypeOptions[sampleTypeOptions.map { it.first }.indexOf(sampleType.value).coerceAtLeast(0)].first,
                        onSelect = { k -> sampleType.value = k },
                    )
                }

                ZFormLabel("数量"); Column {
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                        Column(Modifier.weight(1f)) { ZFormLabel("数量"); ZField(value = quantity.value, onValueChange = { quantity.value = filterPrice(it) }, placeholder = "0", singleLine = true, keyboardType = KeyboardType.Number) }
                        Spacer(Modifier.width(8.dp))
                        Column(Modifier.weight(0.4f)) { ZFormLabel("单位"); ZField(value = unit.value, onValueChange = { unit.value = it }, placeholder = "件", singleLine = true) }
                    }
                }

                ZFormLabel("检测项目"); ZField(value = testItems.value, onValueChange = { testItems.value = it }, placeholder = "要检测的项目", singleLine = true)
                ZFormLabel("检测标准"); ZField(value = testStandards.value, onValueChange = { testStandards.value = it }, placeholder = "适用的标准规范", singleLine = true)
                ZFormLabel("存放位置"); ZField(value = location.value, onValueChange = { location.value = it }, placeholder = "仓库或区域", singleLine = true)

                ZFormLabel("保存条件"); Column {
                    val conditionOptions = listOf("常温", "冷藏", "冷冻", "避光", "其他")
                    ZChips(
                        options = conditionOptions.map { Triple(it, it, null) },
                        selected = conditionOptions[conditionOptions.indexOf(storageCondition.value).coerceAtLeast(0)],
                        onSelect = { k -> storageCondition.value = k },
                    )
                }

                // PhotoUploader reports the whole new list through onChange, and maxCount is
                // passed as 9. The strings are sent unchanged as attachments.
                ZFormLabel("样品照片"); PhotoUploader(photos = photos.value, onChange = { photos.value = it }, maxCount = 9)

                Spacer(Modifier.height(8.dp))
                ZPrimaryButton(
                    text = if (busy.value) "提交中..." else "确认接收",
                    onClick = { submitReceive(scope, commissionId, toast, sampleName, busy, sampleType, quantity, unit, testItems, testStandards, location, storageCondition, photos, acceptedNo, received) },
                    enabled = !busy.value,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(20.dp))
            }
        }
    }

    // Placed after ZPage in the composition, so the sheet is drawn over the page content.
    if (showCommissionPicker.value) {
        ZSheet(title = "选择委托单", onClose = { showCommissionPicker.value = false }) {
            Column(modifier = Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                for ((id, label) in commissions.value) {
                    // selected marks the row whose id matches the current choice. A click stores
                    // the id and label together and closes the sheet.
                    ZRadioRow(label = label, sub = id, selected = id == commissionId.value, onClick = {
                        commissionId.value = id
                        commissionLabel.value = label
                        showCommissionPicker.value = false
                    })
                }
                Spacer(Modifier.height(10.dp))
            }
        }
    }

    // Shows whatever message was written last, whether it came from validation, from submit
    // success, or from a submit failure.
    ZToastAuto(message = toast.value)
}

/**
 * Works on the caller's MutableState holders directly, so every write here recomposes
 * SampleReceiveScreen. Validation runs synchronously, before any coroutine starts.
 */
internal fun submitReceive(
    scope: kotlinx.coroutines.CoroutineScope,
    commissionId: androidx.compose.runtime.MutableState<String>,
    toast: androidx.compose.runtime.MutableState<String>,
    sampleName: androidx.compose.runtime.MutableState<String>,
    busy: androidx.compose.runtime.MutableState<Boolean>,
    sampleType: androidx.compose.runtime.MutableState<String>,
    quantity: androidx.compose.runtime.MutableState<String>,
    unit: androidx.compose.runtime.MutableState<String>,
    testItems: androidx.compose.runtime.MutableState<String>,
    testStandards: androidx.compose.runtime.MutableState<String>,
    location: androidx.compose.runtime.MutableState<String>,
    storageCondition: androidx.compose.runtime.MutableState<String>,
    photos: androidx.compose.runtime.MutableState<List<String>>,
    acceptedNo: androidx.compose.runtime.MutableState<String>,
    received: androidx.compose.runtime.MutableState<Boolean>,
) {
    // The checks run in this order and stop at the first failure. With both fields missing, only
    // the commission message shows. A name made only of spaces counts as blank.
    if (commissionId.value.isBlank()) { toast.value = "请先选择委托单"; return }
    if (sampleName.value.isBlank()) { toast.value = "请填写样品名称"; return }
    // Set before launch so the button is already disabled when the click handler returns.
    busy.value = true
    scope.launch {
        // On an exception, the entered form stays untouched and received stays false. Only the
        // toast changes.
        try {
            // Optional fields are sent as null when blank. For example, quantity "12.5" becomes
            // 12.5, while "" or text that does not parse becomes null. An empty photo list also
            // becomes null. Only sampleName is trimmed.
            val sample = Repos.Testing.receiveSample(
                SampleReceivePayload(
                    commissionId = commissionId.value.ifBlank { null },
                    sampleName = sampleName.value.trim(),
                    sampleType = sampleType.value,
                    quantity = quantity.value.toDoubleOrNull(),
                    unit = unit.value.ifBlank { null },
                    testItems = testItems.value.ifBlank { null },
                    testStandards = testStandards.value.ifBlank { null },
                    location = location.value.ifBlank { null },
                    storageCondition = storageCondition.value.ifBlank { null },
                    attachments = photos.value.ifEmpty { null },
                ),
            )
            // acceptedNo is written before received, so the confirmation view already has the
            // number on its first frame.
            acceptedNo.value = sample.sampleNo ?: ""
            received.value = true
            toast.value = "样品接收成功"
        } catch (e: Exception) { toast.value = e.friendlyMessage("样品接收") }
        finally { busy.value = false }
    }
}

/**
 * Returns the first non-blank string found among the keys, checked in the given order, or "" if
 * none qualifies. For example, with {"id": null, "commissionId": 42}, the JSON null is skipped and
 * "42" is returned.
 */
private fun joStr(obj: JsonObject, vararg keys: String): String {
    for (k in keys) {
        val v = obj[k] ?: continue
        if (v.isJsonNull) continue
        // Gson's asString throws for objects and for arrays that do not hold exactly one element.
        // runCatching turns the throw into null, so the loop moves on to the next key.
        val s = runCatching { v.asString }.getOrNull()
        if (!s.isNullOrBlank()) return s
    }
    return ""
}
