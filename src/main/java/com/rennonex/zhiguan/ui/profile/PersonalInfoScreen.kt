/*
 * Shows the user's account and profile and edits phone and email in a sheet. Phone and email start
 * from the session values in AppViewModel, are replaced by the employee profile when it loads, and
 * are written back to the view model. The sheet edits separate copies, editPhone and editEmail.
 * Save marks busy and hands every state to PersonalInfoSaveAction in this screen's scope.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.data.repo.Repos
import com.rennonex.zhiguan.ui.kit.ZField
import com.rennonex.zhiguan.ui.kit.ZFormLabel
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZSheet
import com.rennonex.zhiguan.ui.kit.ZToastAuto
import kotlinx.coroutines.launch

/** 个人信息：账号卡片与资料；「编辑」可修改手机号与邮箱。 */
@Composable
fun PersonalInfoScreen(nav: NavHostController, app: AppViewModel) {
    // Tied to the composition, so leaving the screen cancels a save that is still running.
    val scope = rememberCoroutineScope()
    val editName = remember { mutableStateOf("") }
    // A cached number shows at once instead of a blank until the profile arrives.
    val phone = remember { mutableStateOf(app.userPhone.value) }
    // The sheet edits this copy, so closing the sheet leaves the displayed phone unchanged.
    val editPhone = remember { mutableStateOf("") }
    val email = remember { mutableStateOf(app.userEmail.value) }
    val editEmail = remember { mutableStateOf("") }
    val editing = remember { mutableStateOf(false) }
    // Null means no toast; it is passed on as "".
    val toast = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }

    // The employee record is the source of phone and email, so the page shows what the server
    // holds each time it is opened. A failed load keeps the values from the session.
    LaunchedEffect(Unit) {
        // A failure is swallowed; on success a null server value becomes "" and overwrites the
        // session value too.
        runCatching { Repos.employeeProfile() }.onSuccess { p ->
            phone.value = p.phone.orEmpty()
            email.value = p.email.orEmpty()
            // Written back so other screens reading AppViewModel see the server's values.
            app.userPhone.value = phone.value
            app.userEmail.value = email.value
        }
    }

    ZPage {
        // userInfo is read at composition and passed as a value, not as state.
        with(PersonalInfoContent(nav, app, editName, phone, editPhone, email, editEmail, editing, app.userInfo.value)) { invoke() }
    }

    if (editing.value) {
        // The name is not editable here; editName carries the current name unchanged.
        ZSheet("编辑联系方式", { editing.value = false }) {
            ZFormLabel("手机号", required = true)
            ZField(editPhone.value, { editPhone.value = it }, "11 位手机号", KeyboardType.Phone)
            ZFormLabel("邮箱")
            ZField(editEmail.value, { editEmail.value = it }, "name@example.com", KeyboardType.Email)
            Spacer(Modifier.height(16.dp))
            // busy is set before the launch so the button shows loading at once and a second tap
            // is visibly blocked.
            ZPrimaryButton("保存", loading = busy.value, onClick = {
                busy.value = true
                scope.launch {
                    PersonalInfoSaveAction(app, editName, phone, editPhone, email, editEmail, toast, editing, busy).save()
                }
            })
            Spacer(Modifier.height(12.dp))
        }
    }
    ZToastAuto(toast.value.orEmpty())
}
