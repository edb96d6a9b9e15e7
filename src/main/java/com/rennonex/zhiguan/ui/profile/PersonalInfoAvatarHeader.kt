/*
 * Draws the profile header: an avatar next to the user's name, with a subtitle made from
 * department and position below it. Every value is read from the view model's state each time this
 * composes, and each blank value is swapped for a placeholder so no text slot is ever drawn empty.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.ui.kit.ZAvatar
import com.rennonex.zhiguan.ui.theme.TH2
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut

internal class PersonalInfoAvatarHeader(
    private val app: AppViewModel,
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A blank name becomes a single-character placeholder, so the avatar always gets
            // non-blank text.
            ZAvatar(app.userName.value.ifBlank { "员" }, 54.dp)
            Spacer(Modifier.width(14.dp))
            Column {
                Text(app.userName.value.ifBlank { "未命名" }, style = TH2, color = ZInk)
                Spacer(Modifier.height(4.dp))
                // Blank parts are removed before joining, so department "Sales" with a blank
                // position gives just "Sales" and no trailing " · ". If both are blank, the empty
                // result becomes a dash on the next Text.
                val subtitle = listOf(app.userDept.value, app.userPos.value)
                    .filter { it.isNotBlank() }
                    .joinToString(" · ")
                Text(subtitle.ifBlank { "—" }, style = TSmall, color = ZMut)
            }
        }
    }
}
