/*
 * Submits a punch-fix request built from the form's state, refreshes the make-up quota through the
 * given scope, and then leaves the screen after a short pause. Errors are shown as a toast using
 * the exception's display message, and busy is set back to false in every outcome.
 */
package com.rennonex.zhiguan.ui.apply

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.data.remote.MakeupQuota
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** 提交补卡申请 */
internal suspend fun submitPunchFix(
    nav: NavHostController,
    date: MutableState<String>,
    time: MutableState<String>,
    type: MutableState<String>,
    reason: MutableState<String>,
    projectId: MutableState<String>,
    photos: MutableState<List<String>>,
    toast: MutableState<String>,
    scope: CoroutineScope,
    quota: MutableState<MakeupQuota?>,
    busy: MutableState<Boolean>,
) {
    try {
        // fixTime joins the date and the time with "T" and adds seconds, so time "09:30" becomes
        // "<date>T09:30:00". A blank project id and an empty photo list are both sent as null.
        Repos.Apply.punchFix(
            employeeId = Repos.employeeId(),
            fixDate = date.value,
            fixTime = "${date.value}T${time.value}:00",
            punchType = type.value,
            reason = reason.value.trim(),
            projectId = projectId.value.ifBlank { null },
            attachments = photos.value.ifEmpty { null },
        )
        toast.value = "补卡申请已提交，等待审批"
        // This line runs only after punchFix returned without throwing, so a failed submit never
        // refreshes the quota.
        refreshPunchFixQuota(scope, quota)
        // The 700 ms wait comes before popBackStack.
        delay(700); nav.popBackStack()
    } catch (e: Exception) { toast.value = e.displayMessage() } finally { busy.value = false }
}
