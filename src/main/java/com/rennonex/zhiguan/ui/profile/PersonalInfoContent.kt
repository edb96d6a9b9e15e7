/*
 * Draws the personal-info screen: a top bar whose back action pops the navigation stack and whose
 * edit action is built from the shared edit states, followed by a scrolling column of three cards.
 * The cards show the avatar header, the contact details and a fixed note. The class holds the
 * caller's MutableState objects and passes the same instances to the top-bar editor and to the
 * details card, so a change made through one is read by the other on recomposition.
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
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.data.remote.UserInfo
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZTopBar
import com.rennonex.zhiguan.ui.theme.TCap
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut

/**
 * Only the caller's state objects are held here, so recreating this class on each recomposition
 * loses nothing.
 */
internal class PersonalInfoContent(
    private val nav: NavHostController,
    private val app: AppViewModel,
    private val editName: MutableState<String>,
    private val phone: MutableState<String>,
    private val editPhone: MutableState<String>,
    private val email: MutableState<String>,
    private val editEmail: MutableState<String>,
    private val editing: MutableState<Boolean>,
    private val info: UserInfo?,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        ZTopBar(
            "个人信息",
            onBack = { nav.popBackStack() },
            actions = {
                PersonalInfoTopBarEdit(
                    app = app,
                    editName = editName,
                    phone = phone,
                    editPhone = editPhone,
                    email = email,
                    editEmail = editEmail,
                    editing = editing,
                )(this)
            },
        )
        Column(
            Modifier.weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(18.dp),
        ) {
            ZCard(padding = 18.dp) { PersonalInfoAvatarHeader(app)(this) }
            Spacer(Modifier.height(12.dp))
            ZCard(padding = 16.dp) {
                PersonalInfoDetails(
                    app = app,
                    u = info,
                    phone = phone,
                    email = email,
                )(this)
            }
            Spacer(Modifier.height(16.dp))

            // PersonalInfoNote needs a ColumnScope receiver, which the ZCard content lambda
            // supplies here.
            ZCard(padding = 16.dp) { PersonalInfoNote() }
            Spacer(Modifier.height(20.dp))
        }
    }
}

/** 说明：哪些资料可自助修改。 */
@Composable
private fun ColumnScope.PersonalInfoNote() {
    Text("资料说明", style = TH3, color = ZInk)
    Spacer(Modifier.height(4.dp))
    Text(
        "点右上角「编辑」可自助修改手机号与邮箱；姓名、部门、岗位等信息如有变更，请联系人事或系统管理员处理。",
        style = TCap, color = ZMut, lineHeight = 16.sp,
    )
}
