/*
 * Draws the edit link in the profile top bar. Tapping it copies the current name, phone and email
 * into the edit states, then sets editing to true. Because the caller shares these MutableState
 * holders with the edit form, the form opens already filled with the current values.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZPurple

internal class PersonalInfoTopBarEdit(
    private val app: AppViewModel,
    private val editName: MutableState<String>,
    private val phone: MutableState<String>,
    private val editPhone: MutableState<String>,
    private val email: MutableState<String>,
    private val editEmail: MutableState<String>,
    private val editing: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // The lambda is remembered per app instance. It reads the state values only when it runs,
        // so it copies the latest values even though it is not rebuilt when they change.
        val onStartEdit = remember(app) {
            {
                editName.value = app.userName.value
                editPhone.value = phone.value
                editEmail.value = email.value
                // Set after the copies so that anything reacting to editing finds the edit fields
                // already filled.
                editing.value = true
            }
        }
        Text(
            "编辑",
            style = TSmall,
            color = ZPurple,
            modifier = Modifier
                .clickable(onClick = onStartEdit)
                .padding(horizontal = 6.dp, vertical = 4.dp),
        )
    }
}
