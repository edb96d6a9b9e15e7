/*
 * Two near-identical Compose forms, a support ticket and a feedback form, each keep their own
 * remembered field state. Each checks the description length on the device, then posts the same
 * payload shape to /api/message/feedback from a coroutine. A successful post sets a done flag that
 * swaps the form for a success card. A failure keeps the form, shows the error as a toast, and
 * raises an orange banner when the error text contains "暂未开通". The private helpers below wrap the
 * kit's label, chips, field and photo uploader so both forms lay out the same way.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.ui.common.PhotoUploader
import com.rennonex.zhiguan.ui.kit.ZBanner
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZChips
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZTone
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import com.rennonex.zhiguan.ui.kit.friendlyMessage
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.TH2
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZFaint
import com.rennonex.zhiguan.ui.theme.ZMut
import com.rennonex.zhiguan.ui.theme.ZSuccess
import kotlinx.coroutines.launch

// 联系客服：提交工单。字段 category/content/contact/attachments 提交到 /api/message/feedback；
// 错误信息含"暂未开通"时显示"工单服务暂未开通"提示。
internal val TICKET_CATEGORIES = listOf("考勤打卡", "申请审批", "数据错误", "账号登录", "其他")

@Composable
fun CustomerServiceScreen(nav: NavHostController) {
    // Each piece of state is held with remember, so it survives recomposition but starts over when
    // this destination leaves composition; the contact field is prefilled from SessionStore.phone,
    // or left empty when that is null.
    val scope = rememberCoroutineScope()
    var category by remember { mutableStateOf(TICKET_CATEGORIES.first()) }
    var content by remember { mutableStateOf("") }
    var contact by remember { mutableStateOf(SessionStore.phone ?: "") }
    var photos by remember { mutableStateOf(listOf<String>()) }
    var busy by remember { mutableStateOf(false) }
    // toastMsg is shared by validation errors, post failures and the photo uploader's messages, so
    // the toast shows whichever was set last.
    var toastMsg by remember { mutableStateOf("") }
    var done by remember { mutableStateOf(false) }
    var notOpen by remember { mutableStateOf(false) }

    ZPage {
        ZTopBar("提交工单", { nav.popBackStack() }, "问题将转交对应同事处理")
        // weight(1f) gives the scrolling body whatever space is left under the top bar in ZPage's
        // column.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 18.dp)) {
            Spacer(Modifier.height(12.dp))
            // Once done is true, return@Column skips the rest of this column, so the form, button
            // and notice stop rendering; nothing here resets done, so the user leaves through the
            // back stack.
            if (done) {
                ZCard(padding = 18.dp) {
                    FeedbackDone(onUp = { nav.popBackStack() }, text = "工单已提交，请保持手机畅通，工作人员会尽快与您联系。", button = "返回联系客服")
                }
                Spacer(Modifier.height(20.dp))
                return@Column
            }
            // notOpen only adds the banner above the form; the fields keep their values so the
            // user can retry.
            if (notOpen) {
                ZBanner("工单服务暂未开通（接口已对接），可稍后重试。", ZTone.Orange)
                Spacer(Modifier.height(12.dp))
            }
            ZCard(padding = 16.dp) {
                FormSection("问题分类") { CategoryChips(TICKET_CATEGORIES, category) { category = it } }
                FormSection("问题描述") {
                    ZTextArea(content, { content = it }, "请简要描述您遇到的问题（至少 5 个字）", maxLength = 500)
                }
                FormSection("联系电话") {
                    ZTextFieldPad(contact, { contact = it }, "选填，便于工作人员回访", keyboardType = KeyboardType.Phone)
                }
                FormSection("上传图片", last = true) { ImageAttach(photos, { photos = it }) { toastMsg = it } }
            }
            Spacer(Modifier.height(16.dp))
            ZPrimaryButton("提交工单", enabled = !busy, loading = busy, onClick = {
            when {
                // The length check uses the trimmed text. For example, "  abcd " trims to "abcd",
                // length 4, so the toast is set and no request is sent; five characters after
                // trimming pass.
                content.trim().length < 5 -> toastMsg = "请至少填写 5 个字的问题描述"
                else -> {
                    // busy is set before the launch and disables the button, so a second tap
                    // cannot start another post while a request is running.
                    busy = true
                    scope.launch {
                        try {
                            // The payload sends the trimmed description, and a blank contact
                            // becomes null, so "   " is sent as null rather than as spaces;
                            // attachments are the strings PhotoUploader has put into photos.
                            Repos.Biz.post("/api/message/feedback", mapOf(
                                "category" to category,
                                "content" to content.trim(),
                                "contact" to contact.ifBlank { null },
                                "attachments" to photos,
                                "appVersion" to "2.1.24",
                                "sourceChannel" to "android",
                            ))
                            // These lines run only if post returns without throwing; clearing
                            // notOpen stops a banner from an earlier failed attempt lingering.
                            done = true
                            notOpen = false
                        } catch (e: Exception) {
                            val msg = e.friendlyMessage("提交工单")
                            // The banner depends only on the friendly message text: notOpen
                            // becomes true when it contains "暂未开通", and any other failure clears
                            // it.
                            notOpen = "暂未开通" in msg
                            toastMsg = msg
                        } finally {
                            // finally clears busy on success and on failure, so the button works
                            // again after an error.
                            busy = false
                        }
                    }
                }
            }
        })
        Spacer(Modifier.height(10.dp))
            Text("工单内容与附件仅用于问题处理，不会用于其他用途。", color = ZFaint, style = TCap)
            Spacer(Modifier.height(20.dp))
        }
    }
    // The toast is composed after ZPage, outside the scrolling column, so it still runs when the
    // done branch returns early from that column.
    ZToastAuto(toastMsg)
}

// 意见反馈：反馈分类 chips + 反馈内容（≥5）+ 选填联系电话 + 选填截图 → POST /api/message/feedback。
// 失败时保留原页并以 toast 显示错误；错误信息含"暂未开通"时另显示未开通提示。
@Composable
fun FeedbackScreen(nav: NavHostController) {
    val scope = rememberCoroutineScope()
    // The flow matches the ticket screen; this default is the first entry of the chip list passed
    // below.
    var category by remember { mutableStateOf("功能建议") }
    var content by remember { mutableStateOf("") }
    var contact by remember { mutableStateOf(SessionStore.phone ?: "") }
    var photos by remember { mutableStateOf(listOf<String>()) }
    var busy by remember { mutableStateOf(false) }
    var toastMsg by remember { mutableStateOf("") }
    var done by remember { mutableStateOf(false) }
    var notOpen by remember { mutableStateOf(false) }
    ZPage {
        ZTopBar("意见反馈", { nav.popBackStack() })
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 18.dp)) {
            Spacer(Modifier.height(12.dp))
            if (done) {
                ZCard(padding = 18.dp) {
                    FeedbackDone(onUp = { nav.popBackStack() }, text = "感谢您的反馈，我们会认真查看", button = "返回联系客服")
                }
                Spacer(Modifier.height(20.dp))
                // As on the ticket screen, success replaces the form with the card, and the return
                // skips the remaining content.
                return@Column
            }
            if (notOpen) {
                ZBanner("意见反馈服务暂未开通（接口已对接），可稍后重试或先提交工单。", ZTone.Orange)
                Spacer(Modifier.height(12.dp))
            }
            ZCard(padding = 16.dp) {
                FormSection("反馈分类") {
                    CategoryChips(listOf("功能建议", "体验问题", "数据问题", "其他"), category) { category = it }
                }
                FormSection("反馈内容") { ZTextArea(content, { content = it }, "请描述您的建议或遇到的问题（至少 5 个字）", maxLength = 500) }
                FormSection("联系电话") { ZTextFieldPad(contact, { contact = it }, "选填，便于进一步沟通", keyboardType = KeyboardType.Phone) }
                FormSection("截图说明", last = true) { ImageAttach(photos, { photos = it }) { toastMsg = it } }
            }
            Spacer(Modifier.height(16.dp))
            ZPrimaryButton("提交反馈", enabled = !busy, loading = busy, onClick = {
            when {
                content.trim().length < 5 -> toastMsg = "请至少填写 5 个字的反馈内容"
                else -> {
                    busy = true
                    scope.launch {
                        try {
                            Repos.Biz.post("/api/message/feedback", mapOf(
                                "category" to category,
                                "content" to content.trim(),
                                "contact" to contact.ifBlank { null },
                                "attachments" to photos,
                                "appVersion" to "2.1.24",
                                "sourceChannel" to "android",
                            ))
                            done = true
                            notOpen = false
                        } catch (e: Exception) {
                            // The label "意见反馈" is passed here instead of "提交工单", so the friendly
                            // message refers to this screen; the notOpen check is the same.
                            val msg = e.friendlyMessage("意见反馈")
                            notOpen = "暂未开通" in msg
                            toastMsg = msg
                        } finally {
                            busy = false
                        }
                    }
                }
            }
        })
        Spacer(Modifier.height(10.dp))
            Text("反馈内容与截图仅用于问题处理，不会用于其他用途。", color = ZFaint, style = TCap)
            Spacer(Modifier.height(20.dp))
        }
    }
    ZToastAuto(toastMsg)
}

/** 提交成功：标题、说明与返回按钮。 */
@Composable
private fun ColumnScope.FeedbackDone(onUp: () -> Unit, text: String, button: String) {
    // Both screens use this success card; the caller supplies the message, the button label and
    // the action, and both callers pass a back-stack pop.
    Text("提交成功", style = TH2, color = ZSuccess)
    Spacer(Modifier.height(8.dp))
    Text(text, style = TSmall, color = ZMut, lineHeight = 18.sp)
    Spacer(Modifier.height(16.dp))
    ZPrimaryButton(button, onClick = onUp)
}

/** 表单分节：标签 + 内容；非最后一节在下方留白。 */
@Composable
private fun ColumnScope.FormSection(title: String, last: Boolean = false, content: @Composable ColumnScope.() -> Unit) {
    ZFormLabel(title)
    content()
    // The last section skips the trailing 6 dp, so the card's own padding closes the form.
    if (!last) Spacer(Modifier.height(6.dp))
}

/** 分类单选：每个分类既是 key 也是显示名。 */
@Composable
private fun CategoryChips(options: List<String>, selected: String, onSelect: (String) -> Unit) {
    // Each option string fills both the first and second Triple slots, so onSelect receives the
    // label itself, and category holds display text that is sent to the server as is.
    ZChips(options.map { Triple(it, it, null) }, selected, onSelect)
}

/** 多行文本框，超出 [maxLength] 的字符被截掉。 */
@Composable
private fun ZTextArea(value: String, onValueChange: (String) -> Unit, placeholder: String, maxLength: Int) {
    // singleLine = false with minHeight 110 makes this the multi-line description box; both
    // callers pass 500 as the limit.
    ZField(value, onValueChange, placeholder, singleLine = false, minHeight = 110, maxLength = maxLength)
}

/** 单行输入框。 */
@Composable
private fun ZTextFieldPad(value: String, onValueChange: (String) -> Unit, placeholder: String, keyboardType: KeyboardType) {
    // Only the keyboard type changes from ZField's defaults; both callers ask for the phone
    // keypad, but the text is not checked as a phone number here.
    ZField(value, onValueChange, placeholder, keyboardType = keyboardType)
}

/** 图片附件：上传到 feedback 业务域，提示交给 [onToast]。 */
@Composable
private fun ImageAttach(photos: List<String>, onChange: (List<String>) -> Unit, onToast: (String) -> Unit) {
    // bizDomain is fixed to "feedback", so the ticket and feedback screens upload under the same
    // domain; the uploader updates the list through onChange and reports messages through onToast.
    PhotoUploader(photos = photos, onChange = onChange, bizDomain = "feedback", onToast = onToast)
}
