// Stand-in for the company's gateway (see StubGateway.kt): the business-line endpoints that the
// app's business hub reads through its generic list / detail / action calls (opportunities,
// contracts, work orders, consulting projects, purchase orders, rectification, delivery files, and
// the modules the app marks as not open: complaints, customer visits, risk alerts).
// Rows are free-form JSON objects held in BizData; an action moves a row's status on, and only from
// the status before it. A row with a tenantId is seen only in that tenant.
package com.rennonex.zhiguan.stub

/** One business table: its rows (JSON objects as ordered maps) and the actions allowed on them. */
internal class BizTable(
    val path: String,
    val statusKey: String,
    val actions: Map<String, BizTransition>,
    val rows: MutableList<MutableMap<String, Any?>>,
)

/** An action: the statuses it may start from and the status it leaves. */
internal class BizTransition(val from: Set<String>, val to: String, val refusal: String)

internal class BizData(state: StubState) {
    val tables: List<BizTable>

    init {
        fun day(daysAgo: Int) = state.isoTime(state.now() - daysAgo * 24L * 3600 * 1000).take(10)
        fun row(vararg pairs: Pair<String, Any?>): MutableMap<String, Any?> = linkedMapOf(*pairs)
        tables = listOf(
            BizTable(
                "api/zhiying/opportunities", "stage", emptyMap(),
                mutableListOf(
                    row("id" to "op-1", "opportunityNo" to "SJ-2026-001", "opportunityName" to "华东水务年度水质检测", "customerName" to "华东水务集团", "stage" to "方案报价", "ownerName" to "张伟", "amount" to "380000", "createdAt" to day(20)),
                    row("id" to "op-2", "opportunityNo" to "SJ-2026-002", "opportunityName" to "苏州工业园区土壤调查", "customerName" to "园区环保局", "stage" to "需求确认", "ownerName" to "李娜", "amount" to "560000", "createdAt" to day(12)),
                    row("id" to "op-3", "opportunityNo" to "SJ-2026-003", "opportunityName" to "食品原料农残检测框架", "customerName" to "鲜丰食品", "stage" to "商务谈判", "ownerName" to "张伟", "amount" to "150000", "createdAt" to day(4)),
                ),
            ),
            BizTable(
                "api/zhiying/contracts", "status",
                mapOf("sign" to BizTransition(setOf("待签订"), "已签订", "该合同当前不是待签订状态，不能确认签订")),
                mutableListOf(
                    row("id" to "ct-1", "contractNo" to "HT-2026-0101", "contractName" to "华东水务水质检测服务合同", "customerName" to "华东水务集团", "amount" to "380000", "status" to "待签订", "createdAt" to day(6)),
                    row("id" to "ct-2", "contractNo" to "HT-2026-0102", "contractName" to "鲜丰食品农残检测合同", "customerName" to "鲜丰食品", "amount" to "150000", "status" to "待签订", "createdAt" to day(3)),
                    row("id" to "ct-3", "contractNo" to "HT-2025-0930", "contractName" to "园区空气质量监测合同", "customerName" to "园区环保局", "amount" to "220000", "status" to "已签订", "createdAt" to day(90)),
                ),
            ),
            BizTable(
                "api/zhizao/work-orders", "status",
                mapOf(
                    "release" to BizTransition(setOf("待下达"), "已下达", "只有待下达的工单可以下达"),
                    "complete" to BizTransition(setOf("已下达"), "已完工", "工单尚未下达或已完工，不能完工确认"),
                    "close" to BizTransition(setOf("待下达", "已下达", "已完工"), "已关闭", "该工单已关闭"),
                ),
                mutableListOf(
                    row("id" to "wo-1", "workOrderNo" to "GD-2026-031", "productName" to "标准样品前处理", "planQty" to "120", "planEndDate" to day(-7), "status" to "待下达"),
                    row("id" to "wo-2", "workOrderNo" to "GD-2026-032", "productName" to "采样瓶清洗", "planQty" to "300", "planEndDate" to day(-3), "status" to "已下达"),
                ),
            ),
            BizTable(
                "api/consulting/projects", "status", emptyMap(),
                mutableListOf(
                    row("id" to "cp-1", "projectNo" to "ZX-2026-01", "projectName" to "实验室 CNAS 认可咨询", "standardType" to "ISO/IEC 17025", "consultType" to "认可咨询", "status" to "进行中"),
                    row("id" to "cp-2", "projectNo" to "ZX-2026-02", "projectName" to "质量管理体系换版辅导", "standardType" to "ISO 9001", "consultType" to "体系辅导", "status" to "已立项"),
                ),
            ),
            BizTable(
                "api/zhizao/purchase-orders", "status",
                mapOf(
                    "approve" to BizTransition(setOf("待审批"), "已审批", "只有待审批的采购单可以审批"),
                    "issue" to BizTransition(setOf("已审批"), "已下达", "采购单需先审批通过才能下达"),
                    "receipts" to BizTransition(setOf("已下达"), "已收货", "采购单尚未下达或已登记收货"),
                ),
                mutableListOf(
                    row("id" to "po-1", "orderNo" to "CG-2026-0088", "supplierName" to "国药试剂", "totalAmount" to "12860", "orderDate" to day(2), "status" to "待审批"),
                    row("id" to "po-2", "orderNo" to "CG-2026-0081", "supplierName" to "赛默飞世尔", "totalAmount" to "56000", "orderDate" to day(9), "status" to "已下达"),
                ),
            ),
            BizTable(
                "api/v1/rectification/list", "rectStatus", emptyMap(),
                mutableListOf(
                    row("id" to "rc-1", "rectNo" to "ZG-2026-07", "rectName" to "试剂柜标识不全", "rectStatus" to "整改中", "deadline" to day(-5)),
                    row("id" to "rc-2", "rectNo" to "ZG-2026-06", "rectName" to "天平校准记录缺失", "rectStatus" to "已关闭", "deadline" to day(10)),
                ),
            ),
            BizTable(
                "api/zhike/portal/files", "confirmStatus",
                mapOf(
                    "confirm" to BizTransition(setOf("待确认"), "已确认", "该文件已处理，不能再次确认"),
                    "reject" to BizTransition(setOf("待确认"), "已退回", "该文件已处理，不能退回"),
                ),
                mutableListOf(
                    row("id" to "fl-1", "fileName" to "水质检测报告-终版.pdf", "uploaderName" to "华东水务集团", "uploadedAt" to day(1), "fileSize" to "2.4 MB", "confirmStatus" to "待确认"),
                    row("id" to "fl-2", "fileName" to "委托检测合同扫描件.pdf", "uploaderName" to "鲜丰食品", "uploadedAt" to day(5), "fileSize" to "860 KB", "confirmStatus" to "已确认"),
                ),
            ),
            BizTable(
                "api/zhiying/complaints", "status", emptyMap(),
                mutableListOf(
                    row("id" to "cm-1", "tenantId" to "t-sh", "complaintNo" to "TS-2026-011", "title" to "检测报告出具延误", "customerName" to "华东水务集团", "status" to "处理中", "createdAt" to day(3)),
                    row("id" to "cm-2", "tenantId" to "t-sh", "complaintNo" to "TS-2026-008", "title" to "采样人员未按约定时间到场", "customerName" to "鲜丰食品", "status" to "已办结", "createdAt" to day(15)),
                    row("id" to "cm-3", "tenantId" to "t-sz", "complaintNo" to "TS-2026-102", "title" to "检验报告数据笔误", "customerName" to "园区建设集团", "status" to "待受理", "createdAt" to day(2)),
                ),
            ),
            BizTable(
                "api/zhiying/customer-visits", "status", emptyMap(),
                mutableListOf(
                    row("id" to "vs-1", "tenantId" to "t-sh", "customerName" to "华东水务集团", "visitTitle" to "年度检测需求沟通", "visitDate" to day(-2), "visitorName" to "张伟", "visitType" to "上门拜访", "status" to "计划中"),
                    row("id" to "vs-2", "tenantId" to "t-sh", "customerName" to "园区环保局", "visitTitle" to "土壤调查方案汇报", "visitDate" to day(6), "visitorName" to "李娜", "visitType" to "电话拜访", "status" to "已完成"),
                    row("id" to "vs-3", "tenantId" to "t-sz", "customerName" to "园区建设集团", "visitTitle" to "压力管道检验回访", "visitDate" to day(4), "visitorName" to "陈杰", "visitType" to "上门拜访", "status" to "已完成"),
                ),
            ),
            BizTable(
                "api/zhiying/risk-alerts", "level", emptyMap(),
                mutableListOf(
                    row("id" to "rk-1", "tenantId" to "t-sh", "title" to "华东水务集团回款逾期", "riskLevel" to "高", "level" to "高", "warningDate" to day(1), "status" to "待处理"),
                    row("id" to "rk-2", "tenantId" to "t-sh", "title" to "土壤调查项目成本超支", "riskLevel" to "中", "level" to "中", "warningDate" to day(7), "status" to "跟进中"),
                    row("id" to "rk-3", "tenantId" to "t-sz", "title" to "检验员持证即将到期", "riskLevel" to "低", "level" to "低", "warningDate" to day(3), "status" to "待处理"),
                ),
            ),
        )
    }
}

internal val StubState.biz: BizData get() = data { BizData(it) }

/** Each table's list, detail (path + /id) and actions (path + /id/action). */
internal fun bizRoutes(): List<StubGateway.Route> = BIZ_PATHS.flatMap { p ->
    listOf(
        StubGateway.Route("GET", Regex(p), true) { c -> bizPage(c, p) },
        StubGateway.Route("GET", Regex("$p/([^/]+)"), true) { c -> bizRow(c, p, c.params[0]) },
        StubGateway.Route("POST", Regex("$p/([^/]+)/([a-z]+)"), true) { c -> bizAction(c, p, c.params[0], c.params[1]) },
    )
}

private val BIZ_PATHS = listOf(
    "api/zhiying/opportunities", "api/zhiying/contracts", "api/zhizao/work-orders", "api/consulting/projects",
    "api/zhizao/purchase-orders", "api/v1/rectification/list", "api/zhike/portal/files",
    "api/zhiying/complaints", "api/zhiying/customer-visits", "api/zhiying/risk-alerts",
)

private fun table(c: StubGateway.Call, path: String): BizTable =
    c.state.biz.tables.firstOrNull { it.path == path } ?: throw Fail(404, "接口不存在：/$path", http = 404)

/** The table's rows that the caller's tenant sees. */
private fun rowsOf(c: StubGateway.Call, t: BizTable) = t.rows.filter { it["tenantId"].let { id -> id == null || id == c.me.tenantId } }

/** A page of rows; keyword matches any field's text. */
private fun bizPage(c: StubGateway.Call, path: String): Any {
    val t = table(c, path)
    val page = c.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
    val size = c.query["size"]?.toIntOrNull()?.coerceIn(1, 200) ?: 20
    val keyword = c.query["keyword"]?.trim()?.takeIf { it.isNotEmpty() }
    val rows = rowsOf(c, t).filter { r -> keyword == null || r.values.any { it?.toString()?.contains(keyword, ignoreCase = true) == true } }
    return mapOf("list" to rows.drop((page - 1) * size).take(size), "total" to rows.size, "page" to page, "size" to size)
}

private fun bizRow(c: StubGateway.Call, path: String, id: String): Any =
    rowsOf(c, table(c, path)).firstOrNull { it["id"] == id } ?: throw Fail(404, "记录不存在或已删除")

/** Moves the row's status on when the action is allowed from its present status. */
private fun bizAction(c: StubGateway.Call, path: String, id: String, action: String): Any {
    val t = table(c, path)
    val move = t.actions[action] ?: throw Fail(404, "接口不存在：POST /$path/$id/$action", http = 404)
    val row = rowsOf(c, t).firstOrNull { it["id"] == id } ?: throw Fail(404, "记录不存在或已删除")
    if (row[t.statusKey] !in move.from) throw Fail(40901, move.refusal)
    row[t.statusKey] = move.to
    row["updatedAt"] = c.state.isoTime(c.state.now())
    return row
}
