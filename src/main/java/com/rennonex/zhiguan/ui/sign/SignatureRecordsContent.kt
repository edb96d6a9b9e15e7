/*
 * Shows the signature record section for a sign detail screen, driven by the caller's recordsUi
 * state. Only the appraisal kind lists records. Other kinds get a fixed hint. For appraisals the
 * text follows the load state: a loading note, the failure message in danger colour, or one row
 * per record with a type tag.
 */
package com.rennonex.zhiguan.ui.sign

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.UiState
import com.rennonex.zhiguan.data.remote.SignatureRecord
import com.rennonex.zhiguan.ui.kit.ZDivider
import com.rennonex.zhiguan.ui.kit.ZListRow
import com.rennonex.zhiguan.ui.theme.TH3
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZDanger
import com.rennonex.zhiguan.ui.theme.ZInk
import com.rennonex.zhiguan.ui.theme.ZMut

@Composable
internal fun SignatureRecordsContent(kind: String, recordsUi: MutableState<UiState<List<SignatureRecord>>>) {
        Text("签署记录", style = TH3, color = ZInk)
        Spacer(Modifier.height(10.dp))
        // The kind check comes first, so non-appraisal kinds never read recordsUi; for appraisals,
        // Loading and Failed are matched before the list branch.
        when {
            kind != "appraisal" ->
                    Text("检验报告签署后请在报告详情中查看状态。", style = TSmall, color = ZMut)
            recordsUi.value is UiState.Loading ->
                    Text("正在读取签署记录…", style = TSmall, color = ZMut)
            recordsUi.value is UiState.Failed ->
                    Text((recordsUi.value as UiState.Failed).message, style = TSmall, color = ZDanger)
            else -> {
                // Any state that is not Success becomes an empty list and shows the "no records"
                // text.
                val list = (recordsUi.value as? UiState.Success)?.data ?: emptyList<SignatureRecord>()
                if (list.isEmpty()) {
                    Text("暂无签署记录", style = TSmall, color = ZMut)
                } else {
                    // Title falls back from signerName to signerRole to a fixed label; null
                    // subtitle parts are dropped before joining, so if only the role is null, two
                    // parts remain with one " · " between them.
                    list.forEachIndexed { i, s ->
                        ZListRow(
                                title = s.signerName ?: s.signerRole ?: "签署人",
                                subtitle =
                                        listOfNotNull(
                                                        s.signerRole,
                                                        signatureTypeLabel(s.signatureType),
                                                        Fmt.shortTime(s.signedAt),
                                                )
                                                .joinToString(" · "),
                                trailing = { SignatureTypeTag(s) },
                        )
                        // Dividers go only between rows: three records give two dividers, and none
                        // follows the last.
                        if (i < list.lastIndex) ZDivider()
                    }
                }
            }
        }
    }
