// Stand-in for the company's gateway (see StubGateway.kt): the online-signature endpoints. It holds
// inspection and appraisal reports (the app lists the approved ones as documents pending
// signature), signs an inspection report (approved -> signed), and keeps each appraisal report's
// signature records: a seal or a handwritten image, stored with the signer and the time. One
// account signs a report once.
package com.rennonex.zhiguan.stub

internal class SignReport(
    val id: String,
    val reportNo: String,
    val reportName: String,
    val projectNo: String,
    val projectName: String,
    val reportType: String,
    var status: String,
    var signStatus: String,
    val creator: String,
    val createdAt: String,
    val approvedAt: String?,
)

internal class SignatureRow(
    val id: String,
    val reportId: String,
    val accountId: String,
    val signerRole: String?,
    val signerName: String,
    val signatureData: String?,
    val signatureType: String,
    val signedAt: String,
)

internal class SignData(state: StubState) {
    val inspections = mutableListOf<SignReport>()
    val appraisals = mutableListOf<SignReport>()
    val signatures = mutableListOf<SignatureRow>()
    var nextId = 1

    init {
        fun at(daysAgo: Int) = state.isoTime(state.now() - daysAgo * 24L * 3600 * 1000)
        fun report(list: MutableList<SignReport>, id: String, no: String, name: String, projectNo: String, project: String, type: String, status: String, days: Int) {
            list += SignReport(id, no, name, projectNo, project, type, status, if (status == "signed") "signed" else "unsigned", "张伟", at(days + 3), if (status == "draft") null else at(days))
        }
        report(inspections, "ir-1", "JC-2026-0415", "华东水务出厂水水质检测报告", "XM-2026-011", "华东水务年度水质检测", "inspection", "approved", 1)
        report(inspections, "ir-2", "JC-2026-0416", "鲜丰食品原料农残检测报告", "XM-2026-014", "食品原料农残检测", "inspection", "approved", 2)
        report(inspections, "ir-3", "JC-2026-0402", "园区空气质量季度监测报告", "XM-2026-006", "园区空气质量监测", "inspection", "signed", 10)
        report(inspections, "ir-4", "JC-2026-0420", "实验室废水排放检测报告", "XM-2026-015", "实验室废水检测", "inspection", "draft", 0)
        report(appraisals, "ap-1", "JD-2026-021", "厂房结构安全鉴定意见书", "XM-2026-009", "厂房结构安全鉴定", "appraisal", "approved", 1)
        report(appraisals, "ap-2", "JD-2026-022", "锅炉压力容器鉴定意见书", "XM-2026-012", "锅炉定期检验", "appraisal", "approved", 3)
        report(appraisals, "ap-3", "JD-2026-023", "桥梁承载力鉴定意见书", "XM-2026-013", "桥梁承载力评估", "appraisal", "approved", 4)
        report(appraisals, "ap-4", "JD-2026-019", "住宅楼裂缝成因鉴定意见书", "XM-2026-004", "住宅楼裂缝鉴定", "appraisal", "submitted", 6)
        // 李娜 (u-1002) has already sealed the first appraisal as its reviewer.
        signatures += SignatureRow("sg-${nextId++}", "ap-1", "u-1002", "质量主管", "李娜", null, "seal", at(1))
    }
}

internal val StubState.sign: SignData get() = data { SignData(it) }

internal fun signRoutes(): List<StubGateway.Route> = listOf(
    StubGateway.Route("GET", Regex("api/inspection/reports"), true) { c -> reportPage(c, c.state.sign.inspections) },
    StubGateway.Route("GET", Regex("api/appraisal/reports"), true) { c -> reportPage(c, c.state.sign.appraisals) },
    StubGateway.Route("POST", Regex("api/inspection/reports/([^/]+)/sign"), true) { c -> signInspection(c, c.params[0]) },
    StubGateway.Route("GET", Regex("api/appraisal/reports/([^/]+)/signatures"), true) { c ->
        val r = findReport(c.state.sign.appraisals, c.params[0], "鉴定意见书")
        c.state.sign.signatures.filter { it.reportId == r.id }.map(::record)
    },
    StubGateway.Route("POST", Regex("api/appraisal/reports/([^/]+)/signatures"), true) { c -> signAppraisal(c, c.params[0]) },
)

private fun reportJson(r: SignReport) = mapOf(
    "id" to r.id, "reportNo" to r.reportNo, "reportName" to r.reportName, "projectId" to null, "projectNo" to r.projectNo,
    "projectName" to r.projectName, "reportType" to r.reportType, "status" to r.status, "signStatus" to r.signStatus,
    "creator" to r.creator, "createdAt" to r.createdAt, "approvedAt" to r.approvedAt, "deliveredAt" to null,
)

private fun record(s: SignatureRow) = mapOf(
    "id" to s.id, "reportId" to s.reportId, "signerRole" to s.signerRole, "signerName" to s.signerName,
    "signatureData" to s.signatureData, "signatureType" to s.signatureType, "signedAt" to s.signedAt,
)

/** A page of reports, filtered by status and by a keyword in the number, name or project. */
private fun reportPage(c: StubGateway.Call, all: List<SignReport>): Any {
    val page = c.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
    val size = c.query["size"]?.toIntOrNull()?.coerceIn(1, 100) ?: 20
    val status = c.query["status"]?.takeIf { it.isNotBlank() }
    val keyword = c.query["keyword"]?.trim()?.takeIf { it.isNotBlank() }
    val rows = all.filter { status == null || it.status == status }
        .filter { keyword == null || listOf(it.reportNo, it.reportName, it.projectName).any { f -> f.contains(keyword) } }
        .sortedByDescending { it.createdAt }
    return mapOf("list" to rows.drop((page - 1) * size).take(size).map(::reportJson), "total" to rows.size, "page" to page, "size" to size)
}

private fun findReport(list: List<SignReport>, id: String, what: String) =
    list.firstOrNull { it.id == id } ?: throw Fail(404, "${what}不存在或已删除")

private fun signInspection(c: StubGateway.Call, id: String): Any? {
    val r = findReport(c.state.sign.inspections, id, "检验报告")
    if (r.status != "approved") throw Fail(40902, if (r.status == "signed") "该报告已签署" else "报告尚未审核通过，不能签署")
    r.status = "signed"
    r.signStatus = "signed"
    return null
}

private fun signAppraisal(c: StubGateway.Call, id: String): Any {
    val data = c.state.sign
    val r = findReport(data.appraisals, id, "鉴定意见书")
    if (r.status != "approved") throw Fail(40902, "鉴定意见书尚未审核通过，不能签署")
    val type = c.str("signatureType") ?: throw Fail(40001, "请选择签章类型")
    if (type != "seal" && type != "handwriting") throw Fail(40002, "不支持的签章类型")
    val image = c.str("signatureData")
    if (type == "handwriting" && image == null) throw Fail(40001, "请先手写签名")
    if (data.signatures.any { it.reportId == r.id && it.accountId == c.me.accountId }) throw Fail(40903, "你已签署过该文件")
    val account = c.state.accounts.first { it.id == c.me.accountId }
    val row = SignatureRow(
        "sg-${data.nextId++}", r.id, account.id, c.str("signerRole"), c.str("signerName") ?: account.realName,
        if (type == "handwriting") image else null, type, c.state.isoTime(c.state.now()),
    )
    data.signatures += row
    r.signStatus = "signed"
    return record(row)
}
