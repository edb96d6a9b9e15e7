/*
 * Shows a clickable "我的签名" text in a top bar row that opens the handwriting route with kind
 * "practice", id "0" and that same text, URI-encoded, as the title.
 */
package com.rennonex.zhiguan.ui.sign

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.rennonex.zhiguan.ui.theme.TSmall
import com.rennonex.zhiguan.ui.theme.ZPurple

@Composable
internal fun RowScope.SignatureScreenTopBarAction(nav: NavHostController) {
        Text(
                "我的签名",
                color = ZPurple,
                style = TSmall,
                modifier =
                        Modifier.clickable {
                                    // clickable comes before padding, so the 6 dp padding lies
                                    // inside the touch target and enlarges it.
                                    nav.navigate(
                                            "handwriting/practice/0?title=${Uri.encode("我的签名")}"
                                    )
                                }
                                .padding(6.dp),
        )
    }
