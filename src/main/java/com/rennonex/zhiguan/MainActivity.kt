/*
 * Hosts the Compose UI: the activity draws edge to edge and renders ZApp inside ZhiGuanTheme.
 */
package com.rennonex.zhiguan

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.fragment.app.FragmentActivity
import com.rennonex.zhiguan.ui.ZApp
import com.rennonex.zhiguan.ui.theme.ZhiGuanTheme

/**
 * 用 FragmentActivity（它是 ComponentActivity 的子类）。
 */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content extends behind the system bars, so composables must apply window insets to avoid
        // being covered by them.
        enableEdgeToEdge()
        setContent {
            ZhiGuanTheme { ZApp() }
        }
    }
}
