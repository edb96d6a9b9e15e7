/*
 * Shows the success card after a sample is received, reading and writing MutableState holders
 * supplied by the caller rather than keeping its own state. Rendering happens through the invoke
 * operator inside a Column. The card shows the name and the returned number, and offers a trace
 * link only when a number exists. The continue action clears every holder.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.kit.ZKV
import com.rennonex.zhiguan.ui.kit.ZPrimaryButton
import com.rennonex.zhiguan.ui.kit.ZSecondaryButton
import com.rennonex.zhiguan.ui.theme.TH2
import com.rennonex.zhiguan.ui.theme.ZSuccess

/**
 * 「收样」成功后的卡片内容：展示样品名称与服务端返回的样品编号，可查看样品追溯或继续收样。
 */
internal class SampleReceiveContent(
    private val nav: NavHostController,
    private val sampleName: MutableState<String>,
    private val acceptedNo: MutableState<String>,
    private val received: MutableState<Boolean>,
    private val quantity: MutableState<String>,
    private val testItems: MutableState<String>,
    private val photos: MutableState<List<String>>,
) {
    /**
     * Being a ColumnScope extension operator, this is invoked from inside a Column's content
     * lambda so the children stack vertically.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Text(
            "收样成功",
            style = TH2,
            color = ZSuccess,
        )
        Spacer(Modifier.height(8.dp))
        ZKV("样品名称", sampleName.value)
        // 样品编号由服务端返回，为空时显示提示文字。
        ZKV(
            "样品编号",
            acceptedNo.value.ifBlank { "服务端未返回编号" },
        )
        Spacer(Modifier.height(12.dp))
        // Hiding the button for a blank number means no route with an empty sampleNo is ever
        // built.
        if (acceptedNo.value.isNotBlank()) {
            // The lambda reads acceptedNo.value at click time, so keying remember on nav alone
            // still navigates with the current number. For example, "S01" gives
            // "sample?sampleNo=S01".
            ZPrimaryButton("查看样品追溯", onClick = remember(nav) { { nav.navigate("sample?sampleNo=${acceptedNo.value}") } })
        }
        Spacer(Modifier.height(10.dp))
        ZSecondaryButton(
            "继续收样",
            onClick = remember { {
                    // Received becomes false, the four text holders become empty strings and
                    // photos becomes an empty list.
                    received.value = false
                    acceptedNo.value = ""
                    sampleName.value = ""
                    quantity.value = ""
                    testItems.value = ""
                    photos.value = emptyList()
                } },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
