package com.rennonex.zhiguan.ui.apply

import androidx.compose.runtime.MutableState
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.MakeupQuota
import com.rennonex.zhiguan.data.repo.Repos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ══════════════════════════════════════════════════════════════════════════
//  补卡申请
// ══════════════════════════════════════════════════════════════════════════

// Loads the current employee's makeup quota for this month; on failure the state is left unchanged.
fun punchFixScreenRefreshQuota(scope: CoroutineScope, state: MutableState<MakeupQuota?>) {
    // Returns at once; overlapping calls are not cancelled, so whichever request finishes last
    // sets the state.
    scope.launch {
        // runCatching also swallows cancellation, so a cancelled scope skips the write.
        runCatching { Repos.Apply.makeupQuota(Repos.employeeId(), Fmt.todayMonth()) }
            .onSuccess { state.value = it }
    }
}
