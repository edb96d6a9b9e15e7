/*
 * Checks that when ZViewModel.load is called twice on the same state holder, the later call
 * decides the result, even when the earlier call finishes last.
 */
package com.rennonex.zhiguan.ui

import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import com.rennonex.zhiguan.data.UiState
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZViewModelLoadTest {
    /**
     * A minimal subclass whose show gives load a block that waits on a deferred. The test
     * completes each deferred by hand, so it controls which load finishes first.
     */
    private class ListViewModel : ZViewModel() {
        val ui = mutableStateOf<UiState<String>>(UiState.Loading)
        fun show(answer: CompletableDeferred<String>) = load(ui) { answer.await() }
    }

    @Test
    fun aNewerLoadOnTheSameTargetWinsOverASlowerEarlierOne() {
        val vm = ListViewModel()
        val old = CompletableDeferred<String>()
        val new = CompletableDeferred<String>()
        vm.show(old)
        vm.show(new)
        // Idling the main looper runs the queued coroutine work. With neither deferred complete
        // yet, the state must still be Loading.
        shadowOf(Looper.getMainLooper()).idle()
        // The superseded load is no failure.
        assertEquals(UiState.Loading, vm.ui.value)
        new.complete("本周")
        shadowOf(Looper.getMainLooper()).idle()
        // The older load finishes last. It must not replace the Success of 本周 set by the newer
        // one.
        old.complete("上周")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(UiState.Success("本周"), vm.ui.value)
    }
}
