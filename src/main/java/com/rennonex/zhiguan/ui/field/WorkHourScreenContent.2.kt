package com.rennonex.zhiguan.ui.field

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennonex.zhiguan.ui.kit.ZRadioRow

@Composable
private fun ColumnScope.WorkHourScreenContent(
    projects: MutableState<List<ProjectOption>>,
    project: MutableState<ProjectOption?>,
    showPicker: MutableState<Boolean>
) {
    // Capped at 420dp; longer lists scroll inside this column.
    Column(
        modifier = Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val list = projects.value
        // One tap both selects the project and closes the picker.
        fun pickProject(option: ProjectOption) {
            project.value = option
            showPicker.value = false
        }

        val all = list
        for (p in all) {
            run {
                val option = p
                // Selection matches by id, so a reloaded option with the same id stays marked;
                // remember(option) reuses one click lambda per option.
                ZRadioRow(
                    label = p.name,
                    sub = p.no,
                    selected = p.id == project.value?.id,
                    onClick = remember(option) { { pickProject(option) } }
                )
            }
        }
        Spacer(Modifier.height(10.dp))
    }
}
