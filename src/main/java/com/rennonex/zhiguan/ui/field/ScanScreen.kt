/*
 * Scan entry page. A barcode scan and a typed number both lead to the sample trace route. Scan
 * results are trimmed and URL-encoded here, while the manual card gets nav and its own text state.
 */
package com.rennonex.zhiguan.ui.field

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.journeyapps.barcodescanner.ScanContract
import com.rennonex.zhiguan.ui.kit.ZCard
import com.rennonex.zhiguan.ui.kit.ZPage
import com.rennonex.zhiguan.ui.kit.ZTopBar

/** 扫码追溯：扫样品标签或手动输入样品编号，打开样品追溯。 */
@Composable
fun ScanScreen(nav: NavHostController) {
    val manual = remember { mutableStateOf("") }
    // A cancelled scan or an empty code opens nothing, like a blank manual number.
    val launcher = rememberLauncherForActivityResult(ScanContract()) { result ->
        val code = result.contents
        if (!code.isNullOrBlank()) {
            // Encoding keeps the code a single query value: "A 01&B" becomes "A%2001%26B", so "&"
            // or spaces cannot split the route.
            nav.navigate("sample?sampleNo=" + Uri.encode(code.trim()))
        }
    }
    ZPage {
        ZTopBar("扫码追溯", { nav.popBackStack() })
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp),
        ) {
            Spacer(Modifier.height(12.dp))
            // The scan card receives the launcher and starts the scanner through it.
            ZCard(content = scanBoxContent(launcher))
            Spacer(Modifier.height(16.dp))
            // The manual card gets the navigation controller and the typed text, so it can open
            // the same route itself.
            ZCard(content = manualContent(nav, manual))
            Spacer(Modifier.height(20.dp))
        }
    }
}
