/*
 * Loads project and customer id-to-label maps into two states, projects first and then customers.
 */
package com.rennonex.zhiguan.ui.profile

import androidx.compose.runtime.MutableState

import com.rennonex.zhiguan.ui.common.loadCustomerOptions
import com.rennonex.zhiguan.ui.common.loadProjectOptions

internal suspend fun loadMyApplicationsOptions(
    projectNames: MutableState<Map<String, String>>,
    customerNames: MutableState<Map<String, String>>,
) {
    // A failed load becomes an empty map, which clears the state without stopping the customer
    // load. If ids repeat, associate keeps the last label.
    val projects = runCatching { loadProjectOptions().associate { it.id to it.label } }.getOrDefault(emptyMap())
    projectNames.value = projects
    val customers = runCatching { loadCustomerOptions().associate { it.id to it.label } }.getOrDefault(emptyMap())
    customerNames.value = customers
}
