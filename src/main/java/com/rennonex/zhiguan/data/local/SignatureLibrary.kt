/*
 * Stores saved signatures as a JSON list under one key in SessionStore's raw preferences. Both
 * save and remove rewrite the whole list.
 */
package com.rennonex.zhiguan.data.local

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.session.SessionStore

/** 我的签名库：本地持久化。 */
object SignatureLibrary {
    private const val KEY = "my_signatures"
    private val gson = Gson()
    private val type = object : TypeToken<List<SavedSignature>>() {}.type

    /**
     * Missing, null or unparseable data reads as an empty library.
     */
    fun all(): List<SavedSignature> = runCatching {
        val s = SessionStore.raw.getString(KEY, null) ?: return emptyList()
        gson.fromJson<List<SavedSignature>>(s, type) ?: emptyList()
    }.getOrElse { emptyList() }

    fun save(name: String, data: String): SavedSignature {
        // A blank name falls back to 我的签名, and the new entry is appended to the end.
        val item = SavedSignature("sig-" + System.currentTimeMillis(), name.ifBlank { "我的签名" }, data, Fmt.localIso())
        SessionStore.raw.edit().putString(KEY, gson.toJson(all() + item)).apply()
        return item
    }

    fun remove(id: String) {
        SessionStore.raw.edit().putString(KEY, gson.toJson(all().filter { it.id != id })).apply()
    }
}
