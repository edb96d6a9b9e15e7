/*
 * Syncs one item, shows its result text as the toast, passes itemsState to reload, then clears
 * busyIdState.
 */
package com.rennonex.zhiguan.ui.field

import androidx.compose.runtime.MutableState

import com.rennonex.zhiguan.data.remote.PendingPunchItem

suspend fun syncItemAndReload(
    item: PendingPunchItem,
    toastState: MutableState<String>,
    itemsState: MutableState<List<PendingPunchItem>>,
    busyIdState: MutableState<String>
) {
    toastState.value = syncOne(item)
    reload(itemsState)
    busyIdState.value = ""
}
