/*
 * Keeps offline punches as one JSON list under a single key in SessionStore's raw preferences.
 * all() reads the whole list and save() rewrites it. Every change loads the list, edits a copy and
 * saves it back. Items are matched by clientSubmitId and move between pending and conflict status.
 */
package com.rennonex.zhiguan.data.local

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.PendingPunchItem
import com.rennonex.zhiguan.data.session.SessionStore

/**
 * 离线打卡待补传队列。
 * 同一员工+类型+本地日期组合重复入队会被忽略（防重复）。
 */
object PendingPunchQueue {
    private const val KEY = "pending_punch_queue"
    private val gson = Gson()
    private val type = object : TypeToken<List<PendingPunchItem>>() {}.type

    /**
     * A missing key, a null parse result or any parse exception all yield an empty list, so
     * unreadable data behaves as an empty queue.
     */
    fun all(): List<PendingPunchItem> = runCatching {
        val s = SessionStore.raw.getString(KEY, null) ?: return emptyList()
        gson.fromJson<List<PendingPunchItem>>(s, type) ?: emptyList()
    }.getOrElse { emptyList() }

    /**
     * Only pending items count; conflict items are excluded.
     */
    fun count(): Int = all().count { it.status == "pending" }

    fun enqueue(item: PendingPunchItem) {
        val list = all().toMutableList()
        // Compares the first 10 characters of punchTime across items of every status; a match
        // silently drops the new item.
        if (list.any { it.employeeId == item.employeeId && it.punchType == item.punchType && it.punchTime.take(10) == item.punchTime.take(10) }) return
        list.add(item); save(list)
    }

    fun newItem(employeeId: String, punchType: String, address: String?, lat: Double?, lng: Double?, accuracy: Double? = null, deviceId: String?, projectId: String? = null, scene: String? = null): PendingPunchItem {
        // The id joins the current millis with a random number from 1000 to 9999; both time
        // arguments take Fmt.localIso().
        return PendingPunchItem("offline-" + System.currentTimeMillis() + "-" + (1000..9999).random(), employeeId, punchType, Fmt.localIso(), Fmt.localIso(), projectId, address, lat, lng, accuracy, deviceId, scene)
    }

    fun remove(clientSubmitId: String) { save(all().filterNot { it.clientSubmitId == clientSubmitId }) }

    fun markConflict(clientSubmitId: String, reason: String) {
        save(all().map { if (it.clientSubmitId == clientSubmitId) it.copy(status = "conflict", conflictReason = reason) else it })
    }

    fun resetPending(clientSubmitId: String) {
        save(all().map { if (it.clientSubmitId == clientSubmitId) it.copy(status = "pending", conflictReason = null) else it })
    }

    fun save(list: List<PendingPunchItem>) { SessionStore.raw.edit().putString(KEY, gson.toJson(list)).apply() }
}
