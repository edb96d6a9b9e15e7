/*
 * Shows the documents waiting to be signed and opens the sign_detail route when a card is tapped.
 * The view model comes from a factory fed with SignDeps, so it survives recomposition, and its
 * docs flow is collected as Compose state so that each new list redraws the column. An empty list
 * shows a placeholder in place of the cards.
 */
package com.rennonex.zhiguan.ui.sign

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.kit.ZBanner
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZTone

/**
 * 在线电签列表页。
 * 每份待签文件点击后进入 sign_detail 详情页完成签章。
 */
@Composable
fun SignatureScreen(d: SignDeps, nav: NavHostController) {
    val vm: SignatureViewModel = viewModel(factory = SignatureViewModel.factory(d))
    val docs by vm.docs.collectAsState()

    Box(modifier = Modifier.padding(top = 8.dp).fillMaxSize()) {
        // verticalScroll comes before the horizontal padding, so the scroll area spans the full
        // width while the content is inset by 18dp.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 18.dp)) {
            Spacer(Modifier.height(12.dp))
            ZBanner(
                "在线签章使用企业电子印章，手写签名可保存为「我的签名」重复使用。",
                tone = ZTone.Purple,
            )
            Spacer(Modifier.height(12.dp))

            if (docs.isEmpty()) {
                ZEmpty("没有待签文件", "审核通过的检验报告与鉴定意见书会出现在这里")
            } else {
                // Each card's handler builds sign_detail/{kind}/{id}?title=…&no=…. The id, title
                // and number go through Uri.encode, so a value such as "A/B" becomes "A%2FB" and
                // cannot split the path or the query. kind is inserted as it stands. A null id or
                // number becomes an empty segment, and a null reportName falls back to
                // kindLabel(kind).
                docs.forEach { doc ->
                    val go = {
                        val kind = doc.kind
                        val id = Uri.encode(doc.report.id ?: "")
                        val title = Uri.encode(doc.report.reportName ?: kindLabel(doc.kind))
                        val no = Uri.encode(doc.report.reportNo ?: "")
                        nav.navigate("sign_detail/$kind/$id?title=$title&no=$no")
                    }
                    DocCard(doc, onClick = go)
                    Spacer(Modifier.height(10.dp))
                }
            }
            Spacer(Modifier.height(20.dp))
        }
    }
}
