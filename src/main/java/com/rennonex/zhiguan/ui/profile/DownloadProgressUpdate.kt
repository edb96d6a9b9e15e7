/*
 * Stores a download progress value in shared Compose state for its readers.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.runtime.MutableIntState

// 下载过程中更新进度
internal fun updateDownloadProgress(progress: MutableIntState, p: Int) {
    progress.intValue = p
}
