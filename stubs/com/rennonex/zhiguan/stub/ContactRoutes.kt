// Stand-in for the company's gateway (see StubGateway.kt): the employee directory of the caller's
// tenant. The people with accounts are StubState's employees (their name, phone and email are read
// live, so a contact update shows here); colleagues without an app account are kept beside them.
// Each entry also has its HR fields (employment status, gender, hire date and so on).
package com.rennonex.zhiguan.stub

internal class HrFields(
    val status: String,            // active / probation / resigned
    val gender: String,
    val education: String,
    val hireDate: String,
    val employmentType: String,
    val workLocation: String,
    val siteAreaName: String?,
    val standardHours: Int?,
)

/** A colleague in the directory who has no app account. */
internal class Colleague(
    val id: String,
    val tenantId: String,
    val employeeNo: String,
    val name: String,
    val departmentId: String,
    val positionId: String,
    val phone: String?,
    val email: String?,
)

internal class ContactData {
    val colleagues = listOf(
        Colleague("e-sh-004", "t-sh", "SH0004", "赵磊", "d-sh-lab", "p-sh-eng", "13900139004", "zhaolei@rennonex.example"),
        Colleague("e-sh-005", "t-sh", "SH0005", "孙敏", "d-sh-qa", "p-sh-qm", "13900139005", null),
        Colleague("e-sh-006", "t-sh", "SH0006", "周强", "d-sh-lab", "p-sh-eng", null, "zhouqiang@rennonex.example"),
        Colleague("e-sz-003", "t-sz", "SZ0003", "吴婷", "d-sz-insp", "p-sz-insp", "13900139013", null),
    )
    val hr = mapOf(
        "e-sh-001" to HrFields("active", "男", "硕士", "2019-07-01", "full_time", "上海实验室", "浦东园区", 8),
        "e-sh-002" to HrFields("active", "女", "本科", "2017-03-15", "full_time", "上海实验室", "浦东园区", 8),
        "e-sh-003" to HrFields("active", "女", "本科", "2021-09-01", "full_time", "上海总部", null, 8),
        "e-sh-004" to HrFields("probation", "男", "本科", "2026-02-16", "full_time", "上海实验室", "浦东园区", 8),
        "e-sh-005" to HrFields("resigned", "女", "大专", "2018-05-20", "part_time", "上海实验室", null, 4),
        "e-sh-006" to HrFields("active", "男", "本科", "2020-11-02", "dispatch", "客户现场", "嘉定现场", null),
        "e-sz-001" to HrFields("active", "女", "本科", "2022-04-01", "full_time", "苏州办公室", null, 8),
        "e-sz-002" to HrFields("active", "男", "大专", "2020-06-08", "full_time", "苏州实验室", "工业园区", 8),
        "e-sz-003" to HrFields("probation", "女", "本科", "2026-03-01", "intern", "苏州实验室", "工业园区", 6),
    )
}

internal val StubState.contacts: ContactData get() = data { ContactData() }

internal fun contactRoutes(): List<StubGateway.Route> = listOf(
    StubGateway.Route("GET", Regex("api/zhiguan/employees"), true, ::directory),
    StubGateway.Route("GET", Regex("api/zhiguan/employees/([^/]+)"), true) { c ->
        entries(c).firstOrNull { it["id"] == c.params[0] } ?: throw Fail(404, "员工档案不存在或已删除")
    },
)

/** Everyone in the caller's tenant, as the app's EmployeeRecord. */
private fun entries(c: StubGateway.Call): List<Map<String, Any?>> {
    val s = c.state
    val tenant = c.me.tenantId
    fun entry(id: String, no: String, name: String, dept: String, pos: String, phone: String?, email: String?, account: Account?): Map<String, Any?> {
        val hr = s.contacts.hr[id]
        return mapOf(
            "id" to id, "employeeNo" to no, "name" to name, "username" to account?.username,
            "orgId" to dept, "orgName" to s.departments.first { it.id == dept }.name,
            "positionId" to pos, "positionName" to s.positions.first { it.id == pos }.name,
            "phone" to phone, "email" to email, "hireDate" to hr?.hireDate, "employmentType" to hr?.employmentType,
            "workLocation" to hr?.workLocation, "title" to null, "education" to hr?.education, "status" to hr?.status,
            "accountStatus" to if (account != null) "enabled" else "none", "photoUrl" to null, "directManagerId" to null,
            "gender" to hr?.gender, "siteAreaName" to hr?.siteAreaName, "standardHours" to hr?.standardHours,
            "lastLoginAt" to account?.lastLoginAt,
        )
    }
    val withAccounts = s.employees.filter { it.tenantId == tenant }.map { e ->
        entry(e.id, e.employeeNo, e.name, e.departmentId, e.positionId, e.phone, e.email, s.accounts.firstOrNull { it.id == e.accountId })
    }
    val others = s.contacts.colleagues.filter { it.tenantId == tenant }.map { o ->
        entry(o.id, o.employeeNo, o.name, o.departmentId, o.positionId, o.phone, o.email, null)
    }
    return (withAccounts + others).sortedBy { it["employeeNo"] as String }
}

/** Keyword matches name, employee number or phone; status and orgId filter exactly. */
private fun directory(c: StubGateway.Call): Any {
    val page = c.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
    val size = c.query["size"]?.toIntOrNull()?.coerceIn(1, 200) ?: 20
    val keyword = c.query["keyword"]?.trim()?.takeIf { it.isNotEmpty() }
    val status = c.query["status"]?.takeIf { it.isNotBlank() }
    val orgId = c.query["orgId"]?.takeIf { it.isNotBlank() }
    val rows = entries(c)
        .filter { r -> keyword == null || listOf("name", "employeeNo", "phone").any { (r[it] as String?)?.contains(keyword) == true } }
        .filter { status == null || it["status"] == status }
        .filter { orgId == null || it["orgId"] == orgId }
    return mapOf("list" to rows.drop((page - 1) * size).take(size), "total" to rows.size, "page" to page, "size" to size)
}
