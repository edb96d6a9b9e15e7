// Stand-in for the company's gateway (see StubGateway.kt): the payroll endpoints — the caller's
// payslips by month with their item values (gross, deductions and net computed from the items),
// confirm and dispute, salary adjustments, tax deductions (list, add, edit, delete) and bank cards
// (list, add, delete).
package com.rennonex.zhiguan.stub

import com.google.gson.JsonObject

class PayItem(val code: String, val name: String, val type: String, val amount: Double)

class Payslip(
    val id: String, val employeeId: String, val month: String, val items: List<PayItem>,
    var ackStatus: String = "pending", var ackAt: String? = null,
    var objectionStatus: String? = null, var objectionReason: String? = null,
) {
    val gross: Double get() = items.filter { it.type == "earning" }.sumOf { it.amount }
    val deductions: Double get() = items.filter { it.type != "earning" }.sumOf { it.amount }
    val net: Double get() = gross - deductions
    val tax: Double get() = items.filter { it.type == "tax" }.sumOf { it.amount }
}

class TaxDeduction(
    val id: String, val employeeId: String, var taxYear: Int, var deductionType: String,
    var monthlyAmount: Double, var startMonth: Int, var endMonth: Int, var status: String = "active",
)

class BankCard(
    val id: String, val employeeId: String, val bankName: String, val accountName: String,
    val accountNo: String, var isDefault: Int, var status: String = "active",
) {
    val accountNoMask: String get() = "${accountNo.take(4)} **** **** ${accountNo.takeLast(4)}"
}

class PayrollData(state: StubState) {
    var seq = 1
    val payslips = mutableListOf<Payslip>()
    val adjustments = mutableListOf<Map<String, Any?>>()
    val taxes = mutableListOf<TaxDeduction>()
    val banks = mutableListOf<BankCard>()

    init {
        val now = state.isoTime(state.now())
        val year = now.take(4).toInt()
        val month = now.substring(5, 7).toInt()
        for (e in state.employees) {
            for (back in 1..3) {
                val m = (year * 12 + month - 1 - back).let { "%04d-%02d".format(it / 12, it % 12 + 1) }
                val base = 9000.0 + back * 100
                payslips += Payslip("ps-${e.id}-$m", e.id, m, listOf(
                    PayItem("BASE", "基本工资", "earning", base),
                    PayItem("PERF", "绩效奖金", "earning", 1500.0),
                    PayItem("SI", "社保个人", "deduction", 980.0),
                    PayItem("HF", "公积金个人", "deduction", 720.0),
                    PayItem("TAX", "个人所得税", "tax", 236.4),
                ), ackStatus = if (back == 3) "confirmed" else "pending")
            }
            adjustments += mapOf("id" to "adj-${e.id}", "employeeId" to e.id, "beforeSalary" to 8800.0, "afterSalary" to 9100.0,
                "effectiveMonth" to "$year-01", "status" to "approved")
            taxes += TaxDeduction("tx-${e.id}-1", e.id, year, "housing_rent", 1500.0, 1, 12)
            taxes += TaxDeduction("tx-${e.id}-2", e.id, year, "elderly_care", 1000.0, 1, 12)
            banks += BankCard("bk-${e.id}-1", e.id, "中国工商银行", e.name, "6222021001121234", 1)
        }
    }
}

val StubState.payroll: PayrollData get() = data { PayrollData(it) }

internal fun payrollRoutes(): List<StubGateway.Route> = listOf(
    StubGateway.Route("GET", Regex("api/zhiguan/payroll/payslips/my"), true) { c ->
        val month = c.query["salaryMonth"]?.takeIf { it.isNotBlank() }
        c.state.payroll.payslips.filter { it.employeeId == c.employee().id && (month == null || it.month == month) }
            .sortedByDescending { it.month }.map(::payslipJson)
    },
    StubGateway.Route("GET", Regex("api/zhiguan/payroll/payslips/([^/]+)"), true) { c ->
        val p = myPayslip(c)
        mapOf(
            "ack" to ackJson(p), "item" to itemJson(p),
            "values" to p.items.mapIndexed { i, it ->
                mapOf("id" to "${p.id}-$i", "payrollItemId" to p.id, "itemCodeSnapshot" to it.code,
                    "itemNameSnapshot" to it.name, "itemType" to it.type, "amount" to it.amount)
            },
            "watermark" to "${c.employee().name} · ${c.employee().employeeNo} · 工资条 机密",
        )
    },
    StubGateway.Route("POST", Regex("api/zhiguan/payroll/payslips/([^/]+)/confirm"), true) { c ->
        val p = myPayslip(c)
        if (p.ackStatus == "confirmed") throw Fail(24001, "工资条已确认，无需重复确认")
        p.ackStatus = "confirmed"; p.ackAt = c.state.isoTime(c.state.now()); p.objectionStatus = null
        ackJson(p)
    },
    StubGateway.Route("POST", Regex("api/zhiguan/payroll/payslips/([^/]+)/dispute"), true) { c ->
        val p = myPayslip(c)
        if (p.ackStatus == "confirmed") throw Fail(24002, "工资条已确认，不能再提出异议")
        val reason = c.str("reason") ?: throw Fail(40001, "请填写异议原因")
        p.ackStatus = "objected"; p.objectionStatus = "pending"; p.objectionReason = reason
        ackJson(p)
    },
    StubGateway.Route("GET", Regex("api/zhiguan/payroll/salary-adjustments"), true) { c ->
        page(c, c.state.payroll.adjustments.filter { it["employeeId"] == c.employee().id })
    },
    StubGateway.Route("GET", Regex("api/zhiguan/payroll/tax-deduction"), true) { c ->
        val year = c.query["taxYear"]?.toIntOrNull()
        page(c, c.state.payroll.taxes.filter { it.employeeId == c.employee().id && (year == null || it.taxYear == year) }.map(::taxJson))
    },
    StubGateway.Route("POST", Regex("api/zhiguan/payroll/tax-deduction"), true) { c ->
        val d = c.state.payroll
        val t = TaxDeduction("tx-${d.seq++}", mine(c), 0, "", 0.0, 1, 12)
        fillTax(c, t)
        d.taxes += t
        taxJson(t)
    },
    StubGateway.Route("PUT", Regex("api/zhiguan/payroll/tax-deduction/([^/]+)"), true) { c -> taxJson(fillTax(c, myTax(c))) },
    StubGateway.Route("DELETE", Regex("api/zhiguan/payroll/tax-deduction/([^/]+)"), true) { c ->
        c.state.payroll.taxes.remove(myTax(c)); null
    },
    StubGateway.Route("GET", Regex("api/zhiguan/payroll/bank"), true) { c ->
        val status = c.query["status"]?.takeIf { it.isNotBlank() }
        page(c, c.state.payroll.banks.filter { it.employeeId == c.employee().id && (status == null || it.status == status) }.map(::bankJson))
    },
    StubGateway.Route("POST", Regex("api/zhiguan/payroll/bank"), true) { c ->
        val d = c.state.payroll
        val owner = mine(c)
        val bankName = c.str("bankName") ?: throw Fail(40001, "请填写开户银行")
        val accountName = c.str("accountName") ?: throw Fail(40001, "请填写开户姓名")
        val no = c.str("accountNoCipher") ?: throw Fail(40001, "请填写银行卡号")
        if (!no.all { it.isDigit() } || no.length !in 8..19) throw Fail(25001, "银行卡号格式不正确")
        if (d.banks.any { it.employeeId == owner && it.status == "active" && it.accountNo == no }) throw Fail(25002, "该银行卡已绑定")
        val isDefault = if ((c.body.get("isDefault")?.asInt ?: 0) == 1) 1 else 0
        if (isDefault == 1) d.banks.filter { it.employeeId == owner }.forEach { it.isDefault = 0 }
        val card = BankCard("bk-${d.seq++}", owner, bankName, accountName, no, isDefault)
        d.banks += card
        bankJson(card)
    },
    StubGateway.Route("DELETE", Regex("api/zhiguan/payroll/bank/([^/]+)"), true) { c ->
        val card = c.state.payroll.banks.firstOrNull { it.id == c.params[0] && it.employeeId == c.employee().id && it.status == "active" }
            ?: throw Fail(404, "银行卡不存在")
        card.status = "inactive"; card.isDefault = 0
        null
    },
)

private fun mine(c: StubGateway.Call): String {
    val e = c.employee()
    val asked = c.str("employeeId")
    if (asked != null && asked != e.id) throw Fail(403, "只能维护本人的数据")
    return e.id
}

private fun page(c: StubGateway.Call, all: List<Any>): Any {
    val page = c.query["page"]?.toIntOrNull() ?: 1
    val size = c.query["size"]?.toIntOrNull() ?: 50
    return mapOf("list" to all.drop((page - 1) * size).take(size), "total" to all.size, "page" to page, "size" to size)
}

private fun myPayslip(c: StubGateway.Call): Payslip =
    c.state.payroll.payslips.firstOrNull { it.id == c.params[0] && it.employeeId == c.employee().id }
        ?: throw Fail(404, "工资条不存在")

private fun myTax(c: StubGateway.Call): TaxDeduction =
    c.state.payroll.taxes.firstOrNull { it.id == c.params[0] && it.employeeId == c.employee().id }
        ?: throw Fail(404, "扣除记录不存在")

private fun JsonObject.int(name: String): Int? = get(name)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asInt }.getOrNull() }

private fun fillTax(c: StubGateway.Call, t: TaxDeduction): TaxDeduction {
    val type = c.str("deductionType") ?: throw Fail(40001, "请选择扣除类型")
    val amount = c.body.get("monthlyAmount")?.takeIf { it.isJsonPrimitive }?.asDouble
    if (amount == null || amount <= 0) throw Fail(40001, "每月金额必须大于 0")
    val start = c.body.int("startMonth") ?: 1
    val end = c.body.int("endMonth") ?: 12
    if (start !in 1..12 || end !in 1..12 || end < start) throw Fail(40002, "起止月份应在 1-12 之间且结束不早于开始")
    t.taxYear = c.body.int("taxYear") ?: throw Fail(40001, "请填写年度")
    t.deductionType = type; t.monthlyAmount = amount; t.startMonth = start; t.endMonth = end
    c.str("status")?.let { t.status = it }
    return t
}

private fun payslipJson(p: Payslip) = mapOf(
    "id" to p.id, "payrollItemId" to p.id, "employeeId" to p.employeeId, "salaryMonth" to p.month,
    "grossSalary" to p.gross, "deductionTotal" to p.deductions, "netSalary" to p.net,
    "ackStatus" to p.ackStatus, "ackAt" to p.ackAt, "objectionStatus" to p.objectionStatus,
    "objectionReason" to p.objectionReason, "status" to "published",
)

private fun itemJson(p: Payslip) = mapOf(
    "id" to p.id, "employeeId" to p.employeeId, "salaryMonth" to p.month, "shouldAttendDays" to 22.0,
    "actualAttendDays" to 22.0, "grossSalary" to p.gross, "deductionTotal" to p.deductions, "netSalary" to p.net,
    "taxAmount" to p.tax, "status" to "published",
)

private fun ackJson(p: Payslip) = mapOf(
    "id" to "ack-${p.id}", "payrollItemId" to p.id, "employeeId" to p.employeeId, "ackStatus" to p.ackStatus,
    "ackAt" to p.ackAt, "objectionStatus" to p.objectionStatus, "objectionReason" to p.objectionReason,
)

private fun taxJson(t: TaxDeduction) = mapOf(
    "id" to t.id, "employeeId" to t.employeeId, "taxYear" to t.taxYear, "deductionType" to t.deductionType,
    "monthlyAmount" to t.monthlyAmount, "startMonth" to t.startMonth, "endMonth" to t.endMonth, "status" to t.status,
)

private fun bankJson(b: BankCard) = mapOf(
    "id" to b.id, "employeeId" to b.employeeId, "bankName" to b.bankName, "accountName" to b.accountName,
    "accountNoMask" to b.accountNoMask, "isDefault" to b.isDefault, "status" to b.status,
)
