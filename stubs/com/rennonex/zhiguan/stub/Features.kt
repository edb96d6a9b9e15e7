// Stand-in for the company's gateway (see StubGateway.kt): the registry of the feature files'
// endpoints. Each feature keeps its endpoints in its own <Feature>Routes.kt, as a function that
// returns List<StubGateway.Route>, and its seeded data in a class reached through StubState.data,
// e.g. `val StubState.payroll get() = data { PayrollData(it) }`.
package com.rennonex.zhiguan.stub

internal fun featureRoutes(): List<StubGateway.Route> = listOf<List<StubGateway.Route>>(
    // one line a feature, e.g. payrollRoutes(),
    inspectionRoutes(), testingRoutes(), // first: their api/inspection/projects answers the apply pickers too (same ids)
    applyRoutes(), payrollRoutes(),
    bizRoutes(), signRoutes(),
    profileRoutes(), workHourRoutes(), contactRoutes(),
    fieldRoutes(),
    todoRoutes(),
).flatten()

/** The caller's employee record in the tenant of its session. */
internal fun StubGateway.Call.employee(): Employee =
    state.employeeOf(me.accountId, me.tenantId) ?: throw Fail(404, "当前账号未关联员工档案，请联系管理员")
