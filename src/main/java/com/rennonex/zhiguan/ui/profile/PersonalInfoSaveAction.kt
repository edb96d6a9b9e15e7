/*
 * Saves the edited contact fields by sending the edit buffers to Repos.updateMyContact, then
 * copies the returned phone and email into the screen states and the app-wide view model. On
 * success it shows a toast and leaves edit mode; on any exception it shows the error message and
 * stays in edit mode.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.runtime.MutableState

import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.data.remote.displayMessage
import com.rennonex.zhiguan.data.repo.Repos

internal class PersonalInfoSaveAction(
    private val app: AppViewModel,
    private val editName: MutableState<String>,
    private val phone: MutableState<String>,
    private val editPhone: MutableState<String>,
    private val email: MutableState<String>,
    private val editEmail: MutableState<String>,
    private val toast: MutableState<String?>,
    private val editing: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
) {
    suspend fun save() {
        try {
            val p = Repos.updateMyContact(
                phone = editPhone.value,
                email = editEmail.value,
                name = editName.value,
            )
            // orEmpty turns a null phone or email from the server into an empty string.
            phone.value = p.phone.orEmpty()
            email.value = p.email.orEmpty()
            // The view model receives the values already normalized above, not the raw edit
            // buffers.
            app.userPhone.value = phone.value
            app.userEmail.value = email.value
            // A null or blank returned name keeps the current app name.
            p.name?.takeIf { it.isNotBlank() }?.let { app.userName.value = it }
            toast.value = "个人资料已更新"
            editing.value = false
        } catch (e: Exception) {
            toast.value = e.displayMessage()
        } finally {
            // busy is cleared on both the success and the failure path.
            busy.value = false
        }
    }
}
