/*
 * Renders the project list screen body as a scrollable column with a search field and a section
 * chosen by the current load state. The code here fetches nothing and filters nothing. It only
 * writes the typed keyword, increments the reload counter from the error view and navigates when a
 * project card is tapped. The caller acts on those states.
 */
package com.rennonex.zhiguan.ui.project

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.InspectionProject
import com.rennonex.zhiguan.ui.kit.ZSearchBar
import com.rennonex.zhiguan.ui.kit.ZEmpty
import com.rennonex.zhiguan.ui.kit.ZError
import com.rennonex.zhiguan.ui.kit.ZLoading

@Composable
private fun BoxScope.ProjectListBoxContent(
    keyword: MutableState<String>,
    ui: MutableState<UiState<List<InspectionProject>>>,
    reload: MutableIntState,
    nav: NavHostController,
) {
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 18.dp),
    ) {
        Spacer(Modifier.height(12.dp))
        // Each keystroke is written straight into the keyword state, so the caller's state holds
        // the field's text.
        ZSearchBar(keyword.value, { keyword.value = it }, "搜索项目名称 / 编号")
        Spacer(Modifier.height(12.dp))
        // Binding the state to s gives a stable value that the Failed and Success branches can
        // smart-cast to read message and data.
        when (val s = ui.value) {
            is UiState.Loading -> ZLoading("正在读取项目…")
            // Bumping the counter triggers a reload
            is UiState.Failed -> ZError(s.message) { reload.intValue++ }
            is UiState.Empty -> ZEmpty("暂无检验项目", "当前账号没有可见的检验项目")
            is UiState.Success -> {
                // A Success with an empty list shows the same empty message as UiState.Empty. Each
                // card navigates to project_detail/<id>, so id 42 gives project_detail/42. Every
                // card is followed by a 10dp spacer.
                if (s.data.isEmpty()) ZEmpty("暂无检验项目", "当前账号没有可见的检验项目")
                else s.data.forEach { p -> ProjectCard(p) { nav.navigate("project_detail/${p.id}") }; Spacer(Modifier.height(10.dp)) }
                Spacer(Modifier.height(20.dp))
            }
        }
    }
}
