/*
 * Shows four Compose screens for payroll: the payslip list, a payslip's detail with confirm and
 * dispute actions, this year's special deductions, and bank cards, the last two each with an add
 * sheet. Each screen keys its remote load on an integer tick, so a retry, a pull-to-refresh or a
 * task given the reload state changes the tick and fetches again. The resulting UiState then picks
 * a loading, error, empty or content view. Submit buttons set a busy flag before launching a task
 * in the screen's coroutine scope, handing it the state holders it needs. Both payslip screens
 * call SecureScreenEffect and lay a confidential watermark over the page.
 */
package com.rennonex.zhiguan.ui.payroll

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.ui.common.ConfidentialWatermark
import com.rennonex.zhiguan.ui.common.SecureScreenEffect
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZSecondaryButton
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.kit.ZRefreshBox
import com.rennonex.zhiguan.ui.kit.rememberZRefresh
import com.rennonex.zhiguan.ui.kit.ZLoading
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.rememberRemote
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZSheet
import com.rennonex.zhiguan.ui.kit.ZChips
import com.rennonex.zhiguan.ui.theme.TBody
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZFaint
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZPurple
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

// 工资条 / 工资条明细 / 专项附加扣除 / 银行卡管理。工资条页面启用 SecureScreenEffect + ConfidentialWatermark。

@Composable
fun PayslipScreen(nav: NavHostController) {
    // The state object is kept as reload while tick delegates to the same state, so tick++ here
    // and any holder of reload drive one counter.
    val reload = remember { mutableIntStateOf(0) }
    var tick by reload
    // rememberRemote re-runs the loader whenever tick changes, so each increment issues a fresh
    // request.
    val res by rememberRemote(tick) { Repos.Payroll.myPayslips(null) }
    val refresh = rememberZRefresh(res) { tick++ }
    val context = LocalContext.current
    // One reveal flag is shared by the top-bar action and the list, so a toggle in one is seen by
    // the other.
    val reveal = remember { mutableStateOf(false) }
    val toast = remember { mutableStateOf("") }
    // A blank display name counts as missing: with displayName "" and employeeNo "E01" the name is
    // "E01", and if both are null or blank it is "员工".
    val name = SessionStore.displayName?.takeIf { it.isNotBlank() }
        ?: SessionStore.employeeNo?.takeIf { it.isNotBlank() } ?: "员工"
    // Formatted once and remembered, so recompositions keep the same date, even if the screen
    // stays open past midnight.
    val today = remember { SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date()) }
    val follow = "$name · $today · 工资条 机密"
    SecureScreenEffect()
    // Later children of a Box draw above earlier ones, so the watermark and toast sit on top of
    // the page.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        ZPage {
            ZTopBar("我的工资条", onBack = { nav.popBackStack() }, subtitle = "机密 · 仅限本人查看") {
                // PayslipRevealAction returns a function, which is applied to the top bar's
                // receiver scope through this.
                PayslipRevealAction(context, reveal, toast)(this)
            }
            when (val s = res) {
                is UiState.Loading -> ZLoading("正在读取工资条…")
                is UiState.Failed -> ZError(s.message) { tick++ }
                is UiState.Empty -> ZEmpty("暂无工资条", "工资核算发布后可在此查看")
                is UiState.Success -> ZRefreshBox(refresh, Modifier.weight(1f)) { payslipList(s, nav, reveal) }
            }
        }
        ConfidentialWatermark(follow)
        ZToastAuto(toast.value)
    }
}

@Composable
fun PayslipDetailScreen(
    nav: NavHostController,
    // ZApp passes only nav: the id comes from the route's back stack entry, as PayslipDetailRoute reads it.
    id: String = (LocalViewModelStoreOwner.current as? NavBackStackEntry)?.arguments?.getString("id") ?: "",
) {
    val reload = remember { mutableIntStateOf(0) }
    var tick by reload
    // Keyed on both id and tick, so a different route id or a bumped tick reloads the detail.
    val res by rememberRemote(id, tick) { Repos.Payroll.detail(id) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val toast = remember { mutableStateOf("") }
    // One sending flag serves both confirm and dispute submit, so while either is in flight both
    // buttons show loading.
    val sending = remember { mutableStateOf(false) }
    val disputing = remember { mutableStateOf(false) }
    val text = remember { mutableStateOf("") }
    val reveal = remember { mutableStateOf(false) }
    val name = SessionStore.displayName?.takeIf { it.isNotBlank() }
        ?: SessionStore.employeeNo?.takeIf { it.isNotBlank() } ?: "员工"
    val today = remember { SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date()) }
    val follow = "$name · $today · 工资条 机密"
    // Uses the server's watermark once loaded and non-blank; during loading, on failure, or when
    // it is blank, the locally built name and date text is used.
    val watermark = (res as? UiState.Success)?.data?.watermark?.takeIf { it.isNotBlank() } ?: follow
    SecureScreenEffect()
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        ZPage {
            ZTopBar("工资条明细", onBack = { nav.popBackStack() }, subtitle = "机密 · 仅限本人查看") {
                PayslipRevealAction(context, reveal, toast)(this)
            }
            when (val s = res) {
                is UiState.Loading -> ZLoading("正在读取明细…")
                is UiState.Failed -> ZError(s.message) { tick++ }
                is UiState.Empty -> ZEmpty("工资条不存在", "")
                is UiState.Success -> {
                    val d = s.data
                    val p = d.item
                    val ack = d.ack
                    Column(
                        Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(18.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        ZCard(padding = 18.dp) { payslipItemContent(p, reveal) }
                        Spacer(Modifier.height(12.dp))
                        ZCard(padding = 16.dp) { payslipAckContent(p, ack, reveal) }
                        // A null values list is treated as empty, and then the item card and its
                        // spacer are left out.
                        val rawValues = d.values ?: emptyList()
                        if (rawValues.isNotEmpty()) {
                            Spacer(Modifier.height(12.dp))
                            ZCard(padding = 16.dp) { PayslipDetailItemsColumn(rawValues, reveal)(this) }
                        }
                        // The server watermark is also printed as a caption under the cards,
                        // besides the overlay.
                        val wm = d.watermark
                        if (!wm.isNullOrBlank()) {
                            Spacer(Modifier.height(10.dp))
                            Text(wm, color = ZFaint, style = TCap)
                        }
                        Spacer(Modifier.height(18.dp))
                        // A null ack or any status other than "confirmed" shows the dispute and
                        // confirm buttons; only "confirmed" hides them.
                        if (ack?.ackStatus != "confirmed") {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                Box(Modifier.weight(1f)) {
                                    ZSecondaryButton("提出异议", color = ZDanger) { disputing.value = true }
                                }
                                Box(Modifier.weight(1f)) {
                                    ZPrimaryButton("确认工资条", loading = sending.value) {
                                        // The flag is set before launching, so the button shows
                                        // loading at once; the task receives sending and reload to
                                        // work with.
                                        sending.value = true
                                        scope.launch { PayslipConfirmTask(id, toast, reload, sending).execute() }
                                    }
                                }
                            }
                        }
                        Spacer(Modifier.height(20.dp))
                    }
                }
            }
        }
        // Drawn after ZPage and before the toast, so it covers the content but not the toast.
        ConfidentialWatermark(watermark)
        ZToastAuto(toast.value)
    }
    // Composed outside the Box and only while disputing is true, so closing the sheet removes the
    // form from composition.
    if (disputing.value) {
        ZSheet("提出异议", onClose = { disputing.value = false }) {
            ZFormLabel("异议原因", true)
            ZField(text.value, { text.value = it }, "请说明工资条中存在的问题", singleLine = false, minHeight = 88)
            Spacer(Modifier.height(16.dp))
            ZPrimaryButton(
                "提交异议",
                enabled = text.value.isNotBlank(),
                loading = sending.value,
            ) {
                sending.value = true
                // The task gets the text, disputing and reload holders along with the toast and
                // flag rather than their current values.
                scope.launch { PayslipDisputeTask(id, text, toast, disputing, reload, sending).execute() }
            }
        }
    }
}

/** 专项附加扣除类型：(值, 展示名) 成对。 */
private val TAX_TYPES = listOf(
    "children_education" to "子女教育",
    "continuing_education" to "继续教育",
    "housing_loan_interest" to "住房贷款利息",
    "housing_rent" to "住房租金",
    "elderly_care" to "赡养老人",
    "serious_illness" to "大病医疗",
)

/** 按值或展示名查找扣除类型的展示名；找不到时返回原值，原值为空时返回“扣除项”。 */
internal fun taxTypeLabel(code: String?): String =
    TAX_TYPES.firstOrNull { it.first == code }?.second
        ?: TAX_TYPES.firstOrNull { it.second == code }?.second
        ?: code ?: "扣除项"

/** 专项附加扣除：当前年度本人的扣除记录，可新增。 */
@Composable
fun TaxScreen(nav: NavHostController) {
    // The year is read once and remembered, so a screen left open across New Year keeps loading
    // the earlier year.
    val year = remember { Calendar.getInstance().get(Calendar.YEAR) }
    val reload = remember { mutableIntStateOf(0) }
    var tick by reload
    // Repos.employeeId() is called inside the loader, so it is read again on each reload.
    val res by rememberRemote(year, tick) { Repos.Payroll.taxes(Repos.employeeId(), year) }
    val refresh = rememberZRefresh(res) { tick++ }
    val scope = rememberCoroutineScope()
    val toast = remember { mutableStateOf("") }
    val adding = remember { mutableStateOf(false) }
    // The form opens with the first deduction code, "children_education", selected.
    val type = remember { mutableStateOf(TAX_TYPES.first().first) }
    val monthlyAmount = remember { mutableStateOf("") }
    // Months are held as text with defaults "1" and "12" and are not checked here.
    val startMonth = remember { mutableStateOf("1") }
    val endMonth = remember { mutableStateOf("12") }
    val submitting = remember { mutableStateOf(false) }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        ZPage {
            ZTopBar("专项附加扣除", onBack = { nav.popBackStack() }, subtitle = "$year 年度") { TaxAddAction(adding) }
            when (val s = res) {
                is UiState.Loading -> ZLoading("正在读取扣除信息…")
                is UiState.Failed -> ZError(s.message) { tick++ }
                is UiState.Empty -> ZEmpty("暂无专项附加扣除", "点击右上角新增")
                is UiState.Success -> ZRefreshBox(refresh, Modifier.weight(1f)) {
                    // reload is passed in, so an item action bumps it and the list reloads.
                    TaxRecordsBoxContent(s, scope, toast, reload)(this)
                }
            }
        }
        ZToastAuto(toast.value)
    }
    if (adding.value) {
        ZSheet("新增专项附加扣除", onClose = { adding.value = false }) {
            ZFormLabel("扣除类型", true)
            // Each chip is a triple of code, label and null; the selection and the callback use
            // the code, not the label.
            ZChips(TAX_TYPES.map { Triple(it.first, it.second, null) }, type.value) { type.value = it }
            Spacer(Modifier.height(12.dp))
            ZFormLabel("每月金额（元）", true)
            ZField(monthlyAmount.value, { monthlyAmount.value = it }, "如 1000", keyboardType = KeyboardType.Decimal)
            Spacer(Modifier.height(12.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Column(Modifier.weight(1f)) {
                    ZFormLabel("开始月份")
                    ZField(startMonth.value, { startMonth.value = it }, "1")
                }
                Column(Modifier.weight(1f)) {
                    ZFormLabel("结束月份")
                    ZField(endMonth.value, { endMonth.value = it }, "12")
                }
            }
            Spacer(Modifier.height(16.dp))
            // Enabled only when the amount parses as a Double: "1000" and "1000.5" pass, while ""
            // and "1,000" do not.
            ZPrimaryButton("提交", enabled = monthlyAmount.value.toDoubleOrNull() != null, loading = submitting.value) {
                submitting.value = true
                // The state holders themselves are passed, so the action reads their values when
                // it runs.
                scope.launch { AddTaxDeductionAction(year, type, monthlyAmount, startMonth, endMonth, toast, adding, reload, submitting).addTax() }
            }
        }
    }
}

/** 银行卡管理：绑定的银行卡，支持新增。 */
@Composable
fun BankScreen(nav: NavHostController) {
    val reload = remember { mutableIntStateOf(0) }
    var tick by reload
    // Like the deduction loader, this reads the employee id on every reload.
    val res by rememberRemote(tick) { Repos.Payroll.banks(Repos.employeeId()) }
    val refresh = rememberZRefresh(res) { tick++ }
    val scope = rememberCoroutineScope()
    val toast = remember { mutableStateOf("") }
    val adding = remember { mutableStateOf(false) }
    val bankName = remember { mutableStateOf("") }
    val accountName = remember { mutableStateOf("") }
    val cardNo = remember { mutableStateOf("") }
    // Toggled by the text link in the sheet; the tag beside it shows "默认" or "普通" to match.
    val setDefault = remember { mutableStateOf(false) }
    val submitting = remember { mutableStateOf(false) }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        ZPage {
            ZTopBar("银行卡管理", onBack = { nav.popBackStack() }) { BankAddButton(adding) }
            when (val s = res) {
                is UiState.Loading -> ZLoading("正在读取银行卡…")
                is UiState.Failed -> ZError(s.message) { tick++ }
                is UiState.Empty -> ZEmpty("暂无绑定银行卡", "点击右上角新增")
                is UiState.Success -> ZRefreshBox(refresh, Modifier.weight(1f)) {
                    // The content object is built with the reload holder, so its actions can
                    // trigger a refetch, and Content() is then called on it.
                    BankScreenRefreshContent(s, scope, toast, reload).run { Content() }
                }
            }
        }
        ZToastAuto(toast.value)
    }
    if (adding.value) {
        ZSheet("新增银行卡", onClose = { adding.value = false }) {
            ZFormLabel("开户银行", true)
            ZField(bankName.value, { bankName.value = it }, "如 中国工商银行")
            Spacer(Modifier.height(12.dp))
            ZFormLabel("开户姓名", true)
            ZField(accountName.value, { accountName.value = it }, "请输入持卡人姓名")
            Spacer(Modifier.height(12.dp))
            ZFormLabel("银行卡号", true)
            // Non-digits are stripped on each edit, so typing "6222 0210" stores "62220210".
            ZField(cardNo.value, { cardNo.value = it.filter { c -> c.isDigit() } }, "请输入银行卡号", keyboardType = KeyboardType.Number)
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Text("设为默认卡", modifier = Modifier.weight(1f), color = ZInk, style = TBody)
                ZTag(if (setDefault.value) "默认" else "普通", if (setDefault.value) ZTone.Purple else ZTone.Gray)
                Spacer(Modifier.width(8.dp))
                Text(
                    if (setDefault.value) "取消" else "设为默认",
                    modifier = Modifier.clickable { setDefault.value = !setDefault.value },
                    color = ZPurple, fontSize = 12.sp,
                )
            }
            Spacer(Modifier.height(16.dp))
            ZPrimaryButton(
                "提交",
                enabled = bankName.value.isNotBlank() && accountName.value.isNotBlank() && cardNo.value.length >= 8,
                loading = submitting.value,
            ) {
                submitting.value = true
                // addBankCard is called directly inside the coroutine with the form holders,
                // toast, sheet flag, reload and busy flag.
                scope.launch { addBankCard(cardNo, bankName, accountName, setDefault, toast, adding, reload, submitting) }
            }
        }
    }
}
