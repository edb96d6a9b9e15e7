/*
 * Three Compose screens make up the signing flow: a queue of pending documents, a detail screen
 * for one document, and a handwriting pad. The queue loads pending documents through
 * Repos.Sign.pending(). Tapping a card passes the document's kind, id, name and number to the
 * detail route. The detail screen either seals the document at once or opens the handwriting route
 * with the same kind and id. The handwriting screen submits a PNG base64 string taken from the pad
 * or from a saved library entry. The kind string chooses the branches: "inspection", "appraisal",
 * or "practice", where practice only saves to the local SignatureLibrary. Each screen keeps its
 * own remembered state and bumps an int counter to run a remote load again.
 */
package com.rennonex.zhiguan.ui.sign

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.History
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.local.SignatureLibrary
import com.rennonex.zhiguan.data.remote.PendingSignDoc
import com.rennonex.zhiguan.data.remote.SignatureRecord
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.ui.kit.SignaturePadState
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZHandwritingPad
import com.rennonex.zhiguan.ui.kit.ZIconButton
import com.rennonex.zhiguan.ui.kit.ZIcons
import com.rennonex.zhiguan.ui.kit.ZLoading
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZRefreshBox
import com.rennonex.zhiguan.ui.kit.ZSheet
import com.rennonex.zhiguan.ui.kit.ZTag
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.kit.rememberRemote
import com.rennonex.zhiguan.ui.kit.rememberZRefresh
import com.rennonex.zhiguan.ui.nav.Routes
import com.rennonex.zhiguan.ui.theme.TBodyStrong
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.TMicro
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZBlue
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZFaint
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZInk2
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZPurple
import com.rennonex.zhiguan.ui.theme.ZPurpleSoft
import com.rennonex.zhiguan.ui.theme.ZWarn
import kotlinx.coroutines.launch

/**
 * Only "inspection" gets the inspection-report label. Every other kind, including "appraisal" and
 * "practice", falls through to the appraisal-opinion label.
 */
internal fun kindLabel(kind: String) = if (kind == "inspection") "检验报告" else "鉴定意见书"

/** 在线签名 — 待签文件队列（检验报告与鉴定意见书）。
 *  点卡片进签名详情(签章/手写)，Loading/Empty/Error。 */
@Composable
fun SignatureScreen(nav: NavHostController) {
    // Counter used as a key for rememberRemote, so each increment fetches the pending list again.
    // Both pull-to-refresh and the error retry increment it.
    var reload by remember { mutableIntStateOf(0) }
    val ui by rememberRemote(reload) { Repos.Sign.pending() }
    // The refresh state is built from the current load state. Its callback only bumps reload, so a
    // refresh runs the same load path as the first fetch.
    val refresh = rememberZRefresh(ui) { reload++ }

    ZPage {
        ZTopBar(
            title = "在线签名",
            onBack = { nav.popBackStack() },
            subtitle = "待签署文件与签章记录",
            actions = {
                ZIconButton(
                    icon = ZIcons.Chat,
                    desc = "打开聊天会话",
                    tint = ZBlue,
                    onClick = { nav.navigate(Routes.CHAT_ROOMS) },
                )
                ZIconButton(Icons.Outlined.History, "记录", { nav.navigate(Routes.SIGN_HISTORY) }, tint = ZMut, label = "查看签名历史")
                ZIconButton(Icons.Filled.Add, "手写板", { nav.navigate(Routes.signHandwriting("practice", "new")) }, tint = ZPurple, bg = ZPurpleSoft, bright = true, label = "新建手写签名")
            },
        )
        // Copies the delegated value into a local so the branches can smart-cast it. Kotlin cannot
        // smart-cast a delegated property directly.
        when (val s = ui) {
            is UiState.Loading -> ZLoading("正在读取待签文件…")
            is UiState.Failed -> ZError(s.message) { reload++ }
            is UiState.Empty -> ZEmpty("没有待签文件", "审核通过的检验报告与鉴定意见书会出现在这里")
            is UiState.Success -> ZRefreshBox(
                refresh,
                Modifier.weight(1f),
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 18.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The item key joins kind and id, so an inspection and an appraisal that share
                    // an id stay separate rows. For the route, a null id becomes "" and a null
                    // number becomes "", while a null name falls back to the kind label. For
                    // example, an appraisal with no name is opened with the appraisal label as its
                    // title.
                    items(s.data, key = { "${it.kind}-${it.report.id}" }) { d -> DocCard(d) { nav.navigate(Routes.signDetail(d.kind, d.report.id ?: "", d.report.reportName ?: kindLabel(d.kind), d.report.reportNo ?: "")) } }
                }
            }
        }
    }
}

/**
 * Card for one pending document. The whole card is tappable through onClick, and the trailing "go
 * sign" text is only a visual cue.
 */
@Composable
internal fun DocCard(doc: PendingSignDoc, onClick: () -> Unit) {
    ZCard(padding = 14.dp, onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(doc.report.reportName ?: kindLabel(doc.kind), style = TBodyStrong, color = ZInk)
                Spacer(Modifier.height(4.dp))
                // Joins whichever of number, project name and formatted creation time are
                // non-null, separated by " · ". If the joined result is blank, a dash is shown
                // instead. For example, number A, no project and time T give "A · T".
                Text(listOfNotNull(doc.report.reportNo, doc.report.projectName, Fmt.shortTime(doc.report.createdAt)).joinToString(" · ").ifBlank { "—" }, style = TSmall, color = ZMut)
            }
            // Inspection documents get a blue tag and all other kinds a cyan one.
            ZTag(kindLabel(doc.kind), if (doc.kind == "inspection") ZTone.Blue else ZTone.Cyan)
        }
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("待签署", style = TCap, color = ZWarn)
            Spacer(Modifier.weight(1f))
            Text("去签署 ›", color = ZPurple, style = TSmall, fontWeight = FontWeight.Bold)
        }
    }
}

/* ── 签署详情（签章 / 手写） ── */
@Composable
fun SignDetailScreen(nav: NavHostController, kind: String, id: String, title: String, reportNo: String) {
    // Composition-bound scope for the seal request, so the coroutine is cancelled if this screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Set while a seal request runs. It blocks repeat taps and shows the "signing…" status.
    var busy by remember { mutableStateOf(false) }
    var toast by remember { mutableStateOf("") }
    // Incremented after a successful seal so the signed-records card loads again.
    var recReload by remember { mutableIntStateOf(0) }
    // Becomes true only after a seal succeeds on this screen. It is not derived from the loaded
    // records.
    var signed by remember { mutableStateOf(false) }
    // 已签记录只有鉴定意见书才读取
    val recUi by rememberRemote(kind, id, recReload) {
        // Non-appraisal kinds get an empty list without a request, so the records card never shows
        // server data for inspections.
        if (kind == "appraisal") Repos.Sign.records(id) else emptyList<SignatureRecord>()
    }
    // 签署人姓名与职务取当前登录会话
    val myName = SessionStore.displayName ?: SessionStore.username ?: "员工"
    val myPos = SessionStore.position ?: "签署人"

    // 在线签章：检验报告直接签署，鉴定意见书按签章方式提交
    fun seal() {
        // Guard against starting a second request while one is in flight. busy is set before
        // launch, so a second tap in the same frame already sees it.
        if (busy) return
        busy = true
        scope.launch {
            try {
                // Inspections are signed with the id alone. Any other kind goes through
                // signAppraisal with no image and type "seal".
                if (kind == "inspection") Repos.Sign.signInspection(id)
                else Repos.Sign.signAppraisal(id, myPos, myName, null, "seal")
                // Success path order: mark signed, show the toast, then bump recReload to refetch
                // records. On an exception signed stays false and only the error toast appears.
                signed = true
                toast = "签名成功"
                recReload++
            } catch (e: Exception) {
                toast = e.displayMessage()
            } finally {
                // Cleared on both success and failure, so the seal option works again after an
                // error.
                busy = false
            }
        }
    }

    ZPage {
        // Positional arguments: title, back action, then the kind label as subtitle.
        ZTopBar("签署文件", { nav.popBackStack() }, kindLabel(kind))
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 18.dp)) {
            Spacer(Modifier.height(12.dp))
            ZCard(padding = 16.dp) {
                Text(title, style = TBodyStrong, color = ZInk)
                Spacer(Modifier.height(4.dp))
                // The report number is appended only when non-blank, e.g. the kind label followed
                // by " · A".
                Text("${kindLabel(kind)}${if (reportNo.isNotBlank()) " · $reportNo" else ""}", style = TSmall, color = ZMut)
                Spacer(Modifier.height(12.dp))
                Text("签署人：$myName · $myPos", style = TSmall, color = ZInk2)
                if (kind == "appraisal") {
                    Spacer(Modifier.height(12.dp))
                    Text("鉴定意见书待签署区", style = TMicro, color = ZFaint)
                }
            }
            Spacer(Modifier.height(12.dp))
            ZCard(padding = 16.dp) {
                Text("签章类型", style = TMicro, color = ZPurple)
                Spacer(Modifier.height(10.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each option is a (tid, name) pair. tid picks the background, text colour and
                    // tap action: handwriting navigates to the pad with this kind and id, and seal
                    // calls seal() straight away with no confirmation.
                    listOf("seal" to "在线签章", "handwriting" to "手写签名").forEach { (tid, name) ->
                        Column(
                            Modifier.weight(1f).clip(RoundedCornerShape(10.dp))
                                .background(if (tid == "seal") ZPurpleSoft else Color(0xFFF1F3F9))
                                .clickable {
                                    if (tid == "handwriting") nav.navigate(Routes.signHandwriting(kind, id))
                                    else seal()
                                }
                                .padding(vertical = 14.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) { Text(name, style = TCap, color = if (tid == "seal") ZPurple else ZInk2, fontWeight = FontWeight.Bold) }
                    }
                }
                // Status line shown while busy or after success. signed takes priority, so after
                // success it reads "signed" even if busy were set again.
                if (signed || busy) {
                    Spacer(Modifier.height(8.dp))
                    Text(if (signed) "已签署" else "正在签署…", style = TSmall, color = ZMut)
                }
            }
            Spacer(Modifier.height(12.dp))
            ZCard(padding = 16.dp) {
                Text("已签记录", style = TMicro, color = ZPurple)
                Spacer(Modifier.height(10.dp))
                // Another local copy so the record state can be smart-cast per branch.
                when (val ra = recUi) {
                    is UiState.Loading -> ZLoading("正在读取签名记录…")
                    is UiState.Failed -> Text("加载失败:${ra.message}", style = TSmall, color = ZDanger)
                    is UiState.Empty -> Text("暂无签名记录（签名后出现在这里）", style = TSmall, color = ZMut)
                    is UiState.Success -> {
                        val recs = ra.data
                        Column { recs.forEach { r ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    // A missing signer name shows a default label. The raw
                                    // signature type is mapped through signatureTypeLabel, which
                                    // the tag next to it also uses.
                                    Text("${r.signerName ?: "签署人"}  ${signatureTypeLabel(r.signatureType)}", style = TBodyStrong, color = ZInk)
                                    // Drops null and blank parts, then joins the role and
                                    // formatted time with two spaces.
                                    Text(listOfNotNull(r.signerRole, Fmt.shortTime(r.signedAt)).filter { it.isNotBlank() }.joinToString("  "), style = TCap, color = ZMut)
                                }
                                ZTag(signatureTypeLabel(r.signatureType), ZTone.Cyan)
                            }
                            Spacer(Modifier.height(6.dp))
                        } }
                    }
                }
            }
            Spacer(Modifier.height(20.dp))
        }
    }
    ZToastAuto(toast)
}

/**
 * Matching ignores case because the type is lowercased first, e.g. "ESIGN" becomes "esign" and
 * maps to the online-seal label. A null or unknown type gets the generic label.
 */
internal fun signatureTypeLabel(type: String?): String = when (type?.lowercase()) {
    "handwriting", "draw", "hand" -> "手写签名"
    "seal", "esign", "electronic" -> "在线签章"
    else -> "签名"
}

/* ── 手写签字板 ── */
@Composable
fun HandwritingScreen(nav: NavHostController, kind: String, id: String, title: String) {
    val scope = rememberCoroutineScope()
    // In practice mode there is no document. The main button saves the drawing to the local
    // library instead of submitting it.
    val practice = kind == "practice"        // practice=自管手写板,存到本地签名库
    // The default of 5 equals the middle option in the pen selector, so that option starts
    // highlighted.
    var strokeWidth by remember { mutableFloatStateOf(5f) }
    // Pad state survives recomposition. It holds the strokes that toPngBase64() exports and
    // clear() removes.
    val pad = remember { SignaturePadState() }
    var busy by remember { mutableStateOf(false) }
    var toast by remember { mutableStateOf("") }
    // 手写板协作: 保存到本地签名库 / 从签名库取已存签名
    var showSave by remember { mutableStateOf(false) }
    var showLibrary by remember { mutableStateOf(false) }
    var saveName by remember { mutableStateOf("我的签名") }
    // Snapshot of the library list. It is reassigned after every save or delete, since nothing
    // here observes the library.
    var saved by remember { mutableStateOf(SignatureLibrary.all()) }
    // When non-null, the main button submits this stored data instead of the pad drawing, and the
    // empty-pad hint is hidden.
    var selectedSaved by remember { mutableStateOf<String?>(null) }   // 已选中的库内签名 base64
    val myName = SessionStore.displayName ?: SessionStore.username ?: "员工"
    val myPos = SessionStore.position ?: "签署人"
    val configuration = LocalConfiguration.current
    val landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Pad height is 52% of the screen height and is used only in portrait, e.g. an 800dp screen
    // gives about 416dp.
    val padHeight = (configuration.screenHeightDp * 0.52f).dp

    // 提交签名：检验报告直接签署，鉴定意见书带上手写签名图片
    fun submit(data: String?) {
        // A null or blank image stops here with a toast and no request. busy is not checked in
        // this function; the buttons check it before calling.
        if (data.isNullOrBlank()) { toast = "请先手写签名"; return }
        busy = true
        scope.launch {
            try {
                // Inspections are signed by id only, so the handwritten data is not sent for them.
                // Appraisals send the data with type "handwriting".
                if (kind == "inspection") {
                    Repos.Sign.signInspection(id)
                } else {
                    Repos.Sign.signAppraisal(id, myPos, myName, data, "handwriting")
                }
                toast = "签名已提交"
                // Leaves the screen after a successful submit. On failure the screen stays open
                // with the error toast and the drawing kept.
                nav.popBackStack()
            } catch (e: Exception) {
                toast = e.displayMessage()
            } finally {
                busy = false
            }
        }
    }

    // 线宽选择
    val penSelector: @Composable () -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("笔迹", style = TCap, color = ZMut)
            Spacer(Modifier.width(8.dp))
            // Three fixed widths. The exact float comparison works because strokeWidth is only
            // ever assigned one of these same literals.
            listOf(3f to "细", 5f to "中", 8f to "粗").forEach { (w, label) ->
                val sel = strokeWidth == w
                Box(Modifier.padding(end = 6.dp).clip(RoundedCornerShape(50)).background(if (sel) ZPurpleSoft else Color(0xFFF1F3F9)).clickable { strokeWidth = w }.padding(horizontal = 12.dp, vertical = 6.dp)) { Text(label, color = if (sel) ZPurple else ZInk2, fontSize = 11.5.sp, fontWeight = if (sel) FontWeight.Bold else FontWeight.Medium) }
            }
        }
    }

    // 操作列表
    val actionPanel: @Composable () -> Unit = {
        if (!practice) ZCard(padding = 0.dp) {
            Row(Modifier.fillMaxWidth().clickable { showSave = true }.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) { Text("保存到我的签名", style = TBodyStrong, color = ZInk); Text("存入本地签名库，签署时可直接复用", style = TCap, color = ZMut) }
                Text("›", color = ZFaint, fontSize = 20.sp)
            }
            Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0xFFF1F3F9)))
            Row(Modifier.fillMaxWidth().clickable { showLibrary = true }.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                // The library row's text and colour change once a library signature has been
                // chosen.
                Column(Modifier.weight(1f)) { Text(if (selectedSaved != null) "已选中「从签名库读取」" else "从签名库读取", style = TBodyStrong, color = if (selectedSaved != null) ZPurple else ZInk); Text("使用已保存的签名", style = TCap, color = ZMut) }
                Text("›", color = ZFaint, fontSize = 20.sp)
            }
        }
        Spacer(Modifier.height(14.dp))
        when {
            practice -> ZPrimaryButton("保存到我的签名") {
                if (pad.isEmpty()) toast = "请先手写签名" else showSave = true
            }
            selectedSaved != null -> ZPrimaryButton("用库内签名签署") {
                if (!busy) submit(selectedSaved)
            }
            else -> ZPrimaryButton("确认签署") {
                // An empty pad may export null or blank data, which submit() rejects with a toast.
                if (!busy) submit(pad.toPngBase64())
            }
        }
    }

    ZPage {
        // The library action appears in every mode. In practice mode, choosing an entry sets
        // selectedSaved but the main button still saves the pad.
        ZTopBar(if (practice) "我的签名" else "手写签名", { nav.popBackStack() }, if (practice) "手写并保存，供签署时复用" else title.ifBlank { kindLabel(kind) }, actions = { ZIconButton(ZIcons.Book, "从我的签名库读取", { showLibrary = true }, tint = ZPurple, label = "读取我的签名") })

        // Landscape puts the canvas on the left, taking the remaining width, and the pen and
        // action controls in a fixed 300dp scrolling column.
        if (landscape) {
            // 横屏：左侧画布，右侧笔迹与操作
            Row(Modifier.weight(1f).padding(horizontal = 18.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Box(Modifier.weight(1f).fillMaxHeight().clip(RoundedCornerShape(12.dp))) {
                    ZHandwritingPad(pad, Modifier.fillMaxSize(), strokeWidth)
                    // The hint shows only when there are no strokes and no library signature is
                    // selected.
                    if (pad.isEmpty() && selectedSaved == null) Text("请在框内签名", modifier = Modifier.align(Alignment.Center), style = TSmall, color = ZFaint)
                }
                Column(Modifier.width(300.dp).fillMaxHeight().verticalScroll(rememberScrollState())) {
                    ZCard(padding = 12.dp) { penSelector() }
                    Spacer(Modifier.height(12.dp))
                    actionPanel()
                    Spacer(Modifier.height(12.dp))
                }
            }
        } else {
            // Portrait stacks the pen selector, the pad at padHeight and the actions in one
            // scrolling column.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 18.dp)) {
                Spacer(Modifier.height(12.dp))
                // 手写签名面板，高度随屏幕高度
                ZCard(padding = 12.dp) {
                    penSelector()
                    Spacer(Modifier.height(10.dp))
                    Box(Modifier.fillMaxWidth().height(padHeight).clip(RoundedCornerShape(12.dp))) {
                        ZHandwritingPad(pad, Modifier.fillMaxSize(), strokeWidth)
                        if (pad.isEmpty() && selectedSaved == null) Text("请在框内签名", modifier = Modifier.align(Alignment.Center), style = TSmall, color = ZFaint)
                    }
                }
                Spacer(Modifier.height(12.dp))
                actionPanel()
                Spacer(Modifier.height(20.dp))
            }
        }
    }

    // 保存到我的签名
    if (showSave) {
        // The pad is exported when Save is tapped, not when the sheet opens, so strokes drawn
        // before that tap are included.
        ZSheet("保存签名", { showSave = false }) {
            Text("为这枚签名起一个名称，下次签署可直接复用。", style = TSmall, color = ZMut)
            Spacer(Modifier.height(12.dp))
            ZField(saveName, { saveName = it }, "签名名称")
            Spacer(Modifier.height(16.dp))
            ZPrimaryButton("保存") {
                val data = pad.toPngBase64()
                // With no strokes, the sheet stays open and only a toast appears. On success the
                // entry is stored under saveName, the snapshot is refreshed and the sheet closes.
                if (data.isNullOrBlank()) toast = "请先手写签名"
                else { SignatureLibrary.save(saveName, data); saved = SignatureLibrary.all(); showSave = false; toast = "已保存到我的签名" }
            }
            Spacer(Modifier.height(12.dp))
        }
    }
    // 从我的签名读取
    if (showLibrary) {
        ZSheet("我的签名", { showLibrary = false }) {
            if (saved.isEmpty()) { Text("还没有保存过签名，先手写并「保存到我的签名」。", style = TSmall, color = ZMut); Spacer(Modifier.height(12.dp)) }
            else {
                // A row is highlighted by comparing data strings, so two entries with identical
                // image data would both appear selected.
                saved.forEach { s ->
                    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(if (selectedSaved == s.data) ZPurpleSoft else Color.Transparent).clickable { selectedSaved = s.data; pad.clear(); showLibrary = false }.padding(horizontal = 8.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) { Text(s.name, style = TBodyStrong, color = ZInk); Text(Fmt.shortTime(s.createdAt), style = TCap, color = ZMut) }
                        // The inner clickable handles the delete tap, so the row's select action
                        // does not run. The entry is removed by id, the snapshot is refreshed, and
                        // the selection is dropped if it held this entry's data.
                        Text("删除", color = ZDanger, fontSize = 12.sp, modifier = Modifier.clickable { SignatureLibrary.remove(s.id); saved = SignatureLibrary.all(); if (selectedSaved == s.data) selectedSaved = null }.padding(horizontal = 8.dp, vertical = 4.dp))
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            Text("选中后返回画布，再次点击「确认签署」即可使用该签名。", color = ZFaint, style = TCap)
            Spacer(Modifier.height(12.dp))
        }
    }
    // Shown after the sheets are declared, and it reads the same toast state that submit, save and
    // the pad checks write to.
    ZToastAuto(toast)
}
