/*
 * One inspection item of a project, with its code, name, method, standard reference, unit and
 * result, each a nullable string defaulting to null.
 */
package com.rennonex.zhiguan.data.remote

data class InspectionItem(
    val id: String? = null,
    val projectId: String? = null,
    val itemCode: String? = null,
    val itemName: String? = null,
    val method: String? = null,
    val standardRef: String? = null,
    val unit: String? = null,
    val result: String? = null
)
