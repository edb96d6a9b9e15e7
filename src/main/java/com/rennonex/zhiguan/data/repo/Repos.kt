package com.rennonex.zhiguan.data.repo

import android.content.Context
import android.net.Uri

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.DisputeBody
import com.rennonex.zhiguan.data.remote.QrLoginConfirmRequest
import com.rennonex.zhiguan.data.remote.ChangePasswordRequest
import com.rennonex.zhiguan.data.remote.ResetPasswordRequest
import com.rennonex.zhiguan.data.remote.ForgotPasswordRequest
import com.rennonex.zhiguan.data.remote.SmsCodeRequest
import com.rennonex.zhiguan.data.remote.MarkReadBody
import com.rennonex.zhiguan.data.remote.RawPreviewBody
import com.rennonex.zhiguan.data.remote.RawAppendBody
import com.rennonex.zhiguan.data.remote.ApiClient
import com.rennonex.zhiguan.data.remote.ApiException
import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.ApiService
import com.rennonex.zhiguan.data.remote.ApprovalCenterItem
import com.rennonex.zhiguan.data.remote.AttendanceMonthRecord
import com.rennonex.zhiguan.data.remote.AttendancePunchRecord
import com.rennonex.zhiguan.data.remote.AuditRecord
import com.rennonex.zhiguan.data.remote.BankPayload
import com.rennonex.zhiguan.data.remote.BusinessTripPayload
import com.rennonex.zhiguan.data.remote.CustomerContributionRecord
import com.rennonex.zhiguan.data.remote.DepartmentPerformanceRecord
import com.rennonex.zhiguan.data.remote.EmployeeBankRecord
import com.rennonex.zhiguan.data.remote.EmployeeLite
import com.rennonex.zhiguan.data.remote.EmployeePerformanceRecord
import com.rennonex.zhiguan.data.remote.EmployeeRecord
import com.rennonex.zhiguan.data.remote.ExpenseClaimRecord
import com.rennonex.zhiguan.data.remote.ExpenseCreatePayload
import com.rennonex.zhiguan.data.remote.FileUploadRecord
import com.rennonex.zhiguan.data.remote.ForgotPasswordResponse
import com.rennonex.zhiguan.data.remote.HazardOverview
import com.rennonex.zhiguan.data.remote.InboxMessage
import com.rennonex.zhiguan.data.remote.InspectionDashboardStats
import com.rennonex.zhiguan.data.remote.InspectionItem
import com.rennonex.zhiguan.data.remote.InspectionProject
import com.rennonex.zhiguan.data.remote.InspectionRecordPayload
import com.rennonex.zhiguan.data.remote.InspectionReportRecord
import com.rennonex.zhiguan.data.remote.InspectionTask
import com.rennonex.zhiguan.data.remote.LeaveBalanceRecord
import com.rennonex.zhiguan.data.remote.LeavePayload
import com.rennonex.zhiguan.data.remote.LoginData
import com.rennonex.zhiguan.data.remote.MakeupQuota
import com.rennonex.zhiguan.data.remote.MyApplicationDetail
import com.rennonex.zhiguan.data.remote.MyPayslipRecord
import com.rennonex.zhiguan.data.remote.OutTripPayload
import com.rennonex.zhiguan.data.remote.PageResult
import com.rennonex.zhiguan.data.remote.PayslipAckRecord
import com.rennonex.zhiguan.data.remote.PayslipDetailRecord
import com.rennonex.zhiguan.data.remote.PendingSignDoc
import com.rennonex.zhiguan.data.remote.ProjectCostRecord
import com.rennonex.zhiguan.data.remote.ProjectScheduleWarning
import com.rennonex.zhiguan.data.remote.ProjectSiteInputRecord
import com.rennonex.zhiguan.data.remote.ProjectTodo
import com.rennonex.zhiguan.data.remote.ProjectWorkHourRecord
import com.rennonex.zhiguan.data.remote.PunchContext
import com.rennonex.zhiguan.data.remote.PunchPayload
import com.rennonex.zhiguan.data.remote.RawDataPreview
import com.rennonex.zhiguan.data.remote.RawDataTemplate
import com.rennonex.zhiguan.data.remote.ResetPasswordResponse
import com.rennonex.zhiguan.data.remote.SalaryAdjustmentRecord
import com.rennonex.zhiguan.data.remote.SampleReceivePayload
import com.rennonex.zhiguan.data.remote.SampleTrace
import com.rennonex.zhiguan.data.remote.SignatureRecord
import com.rennonex.zhiguan.data.remote.SmsCodeResponse
import com.rennonex.zhiguan.data.remote.TaxDeductionPayload
import com.rennonex.zhiguan.data.remote.TaxDeductionRecord
import com.rennonex.zhiguan.data.remote.TenantRequiredException
import com.rennonex.zhiguan.data.remote.TestingQualityControl
import com.rennonex.zhiguan.data.remote.TestingSample
import com.rennonex.zhiguan.data.remote.TestingTask
import com.rennonex.zhiguan.data.remote.TrainingRecord
import com.rennonex.zhiguan.data.remote.UserInfo
import com.rennonex.zhiguan.data.remote.WorkHourBody
import com.rennonex.zhiguan.data.remote.WorkHourRecord
import com.rennonex.zhiguan.data.remote.WorkflowTask
import com.rennonex.zhiguan.data.remote.WorkflowTaskDetail
import com.rennonex.zhiguan.data.session.SessionStore

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import java.util.UUID

/**
 * 各模块数据仓库。
 * 仓库聚合（按业务域）。
 */
object Repos {

    /**
     * serializeNulls makes formPairs keep null fields inside object and array values. For example,
     * {"a":1,"b":null} keeps "b" instead of dropping it.
     */
    private val gson: Gson = GsonBuilder().serializeNulls().create()

    /**
     * The getter reads ApiClient.api on every access, so calls always use the client instance that
     * is current at that moment.
     */
    internal val api: ApiService get() = ApiClient.api

    /** 稳定的设备标识（首次生成后缓存）。 */
    fun deviceId(): String {
        SessionStore.deviceId?.let { return it }
        // The id is "AND-" plus the first 8 characters of a random UUID in upper case, for example
        // "AND-1A2B3C4D". It is generated once and then read from SessionStore.
        val id = "AND-" + UUID.randomUUID().toString().take(8).uppercase()
        SessionStore.deviceId = id
        return id
    }

    /** 取当前账号关联的员工档案 id（优先用缓存）；未关联时抛出 NotFound。 */
    suspend fun employeeId(): String {
        // A blank cached id counts as absent and falls through to the network lookup, which also
        // refreshes the cache.
        SessionStore.employeeId?.takeIf { it.isNotBlank() }?.let { return it }
        return employeeProfile().id
            ?: throw ApiException(ApiException.Kind.NotFound, "当前账号未关联员工档案，请联系管理员")
    }

    /**
     * 拉取当前账号关联的员工档案并写入 Session 缓存；未关联档案时抛出 NotFound。
     */
    suspend fun employeeProfile(): EmployeeLite {
        val lite = ApiClient.call("员工档案") {
            api.myEmployee()
        }
        val eid = lite.id
        // This check runs before any SessionStore write, so a missing profile leaves every cached
        // field as it was.
        if (eid.isNullOrBlank()) {
            throw ApiException(ApiException.Kind.NotFound, "当前账号未关联员工档案，请联系管理员")
        }
        SessionStore.employeeId = eid
        SessionStore.employeeNo = lite.employeeNo
        SessionStore.orgName = lite.orgName
        // Position and phone are only overwritten with non-blank values. This keeps what me()
        // stored when the profile leaves them empty.
        if (!lite.positionName.isNullOrBlank()) SessionStore.position = lite.positionName
        if (!lite.phone.isNullOrBlank()) SessionStore.phone = lite.phone
        // The display name is filled only when none is set, so the name chosen at login or by me()
        // takes priority.
        if (SessionStore.displayName.isNullOrBlank()) SessionStore.displayName = lite.name
        return lite
    }

    /**
     * 提交手机号 / 邮箱（可选姓名）修改，成功后把返回的手机号回写 Session。
     */
    suspend fun updateMyContact(
        phone: String,
        email: String,
        name: String? = null,
    ): EmployeeLite {
        val updated = ApiClient.call("更新个人资料") {
            // A blank name is sent as null, so leaving it empty keeps the current name on the
            // server.
            updateMyContactCall(name, phone, email)
        }
        // The phone is taken from the server response, not from the input, so the session mirrors
        // what the server stored.
        SessionStore.phone = updated.phone
        return updated
    }

    // ---- 我的申请 ----
    object Apply {
        suspend fun leave(body: LeavePayload) {
            ApiClient.call("请假申请") { api.createLeave(body) }
        }
        suspend fun overtime(body: LeavePayload) {
            ApiClient.call("加班申请") { api.createLeave(body) }
        }
        suspend fun trip(body: BusinessTripPayload) {
            ApiClient.call("出差申请") { api.createBusinessTrip(body) }
        }
        suspend fun outTrip(body: OutTripPayload) {
            ApiClient.call("外出登记") { api.createOutTrip(body) }
        }
        suspend fun expense(body: ExpenseCreatePayload) {
            ApiClient.call("报销申请") { api.createExpense(body) }
        }
        suspend fun leaveBalance(employeeId: String): LeaveBalanceRecord =
            ApiClient.call("请假余额") { api.leaveBalance(employeeId) }
        /** 补卡申请。 */
        suspend fun punchFix(
            employeeId: String,
            fixDate: String,
            fixTime: String,
            punchType: String,
            reason: String,
            projectId: String? = null,
            attachments: List<String>? = null,
        ) {
            ApiClient.call("补卡申请") {
                // The employee id and the fix details go in one body. A null or blank projectId
                // and null or empty attachments are left out of it.
                applyPunchFix(employeeId, fixDate, fixTime, punchType, reason, projectId, attachments)
            }
        }
        suspend fun makeupQuota(employeeId: String, month: String): MakeupQuota =
            ApiClient.call("补卡额度") { api.makeupQuota(employeeId, month) }
    }

    // ---- 考勤（月度 + 打卡 + 原始打卡记录清单） ----
    object Attendance {
        suspend fun month(employeeId: String?, salaryMonth: String): AttendanceMonthRecord? =
            ApiClient.call("月度考勤") { api.attendanceMonth(1, 1, employeeId, salaryMonth, null) }.items.firstOrNull()
        /** 单日原始打卡记录 */
        suspend fun punches(employeeId: String?, date: String): List<AttendancePunchRecord> =
            ApiClient.call("打卡记录") { api.punchRecords(1, 50, employeeId, date, date) }.items
        /** 区间原始打卡记录 */
        suspend fun punchesRange(
            employeeId: String?,
            start: String,
            end: String,
        ): List<AttendancePunchRecord> =
            ApiClient.call("打卡记录") { api.punchRecords(1, 100, employeeId, start, end) }.items
        suspend fun punch(payload: PunchPayload): AttendancePunchRecord =
            ApiClient.call("打卡") { api.punch(payload) }
        suspend fun context(employeeId: String?, projectId: String?, lat: Double?, lng: Double?, accuracy: Float?): PunchContext =
            ApiClient.call("打卡上下文") {
                api.punchContext(employeeId, projectId, lat, lng, accuracy)
            }
        /** 确认当月考勤汇总。 */
        suspend fun confirmMonth(id: String, employeeId: String, salaryMonth: String) {
            // The record id goes in the path; the employee and month go in the body.
            ApiClient.call("确认考勤") { confirmAttendanceMonth(id, employeeId, salaryMonth) }
        }
    }

    // ---- 审核记录 ----
    object Audit {
        suspend fun records(keyword: String? = null): List<AuditRecord> =
            ApiClient.call("审核记录") { api.auditRecords(1, 50, keyword?.ifBlank { null }) }.items

        suspend fun submit(
            taskId: String,
            auditResult: String,
            auditOpinion: String,
            attachments: List<String> = emptyList(),
        ): AuditRecord =
            ApiClient.call("提交审核记录") { auditSubmit(taskId, auditResult, auditOpinion, attachments) }
    }

    // ---- 登录与账号 ----
    object Auth {
        suspend fun login(username: String, password: String, tenantId: String? = null): LoginData {
            val response: ApiResponse<LoginData> = ApiClient.loginEnvelope(username, password, tenantId)
            // 需要选择租户时带回可选租户列表
            if (response.code == 21043) {
                throw TenantRequiredException(response.data?.tenants ?: emptyList())
            }
            if (!response.isSuccess) {
                val kind = when (response.code) {
                    401 -> ApiException.Kind.Unauthorized
                    403 -> ApiException.Kind.Forbidden
                    404 -> ApiException.Kind.NotFound
                    else -> ApiException.Kind.Business
                }
                // A blank server message is replaced by one that carries the code, for example
                // "登录失败（code=500）". The code is also passed into the exception.
                val message = response.message?.takeIf { it.isNotBlank() }
                    ?: "登录失败（code=${response.code}）"
                throw ApiException(kind, message, response.code)
            }
            val data = response.data
                ?: throw ApiException(ApiException.Kind.Business, "登录失败：服务未返回数据")
            // A successful envelope can still fail here when the access token is blank. In that
            // case nothing is written to the session.
            persistLogin(data, username)
            return data
        }

        suspend fun smsLogin(
            phone: String,
            code: String,
            tenantId: String? = null,
            tenantCode: String? = null,
        ): LoginData {
            val response: ApiResponse<LoginData> = ApiClient.smsLoginEnvelope(phone, code, tenantId, tenantCode)
            // 需要选择租户时带回可选租户列表
            if (response.code == 21043) {
                throw TenantRequiredException(response.data?.tenants ?: emptyList())
            }
            if (!response.isSuccess) {
                val kind = when (response.code) {
                    401 -> ApiException.Kind.Unauthorized
                    403 -> ApiException.Kind.Forbidden
                    404 -> ApiException.Kind.NotFound
                    else -> ApiException.Kind.Business
                }
                val message = response.message?.takeIf { it.isNotBlank() }
                    ?: "登录失败（code=${response.code}）"
                throw ApiException(kind, message, response.code)
            }
            val data = response.data
                ?: throw ApiException(ApiException.Kind.Business, "登录失败：服务未返回数据")
            persistLogin(data, phone)
            return data
        }

        /** 保存令牌与用户名 / 显示名；未返回访问令牌视为业务错误。 */
        private fun persistLogin(data: LoginData, fallbackName: String) {
            // The token is checked before any session write, so a failed login never leaves a
            // half-filled session behind.
            val token = data.accessToken?.takeIf { it.isNotBlank() }
                ?: throw ApiException(ApiException.Kind.Business, "登录成功但未返回访问令牌")
            SessionStore.token = token
            // The refresh token is overwritten even when it is null, so a refresh token from an
            // earlier login does not survive.
            SessionStore.refreshToken = data.refreshToken
            // fallbackName is whatever the user typed, which is the username for password login
            // and the phone number for SMS login.
            SessionStore.username = data.user?.username ?: fallbackName
            SessionStore.displayName = data.user?.realName
                ?: data.user?.displayName
                ?: data.user?.username
                ?: fallbackName
        }

        suspend fun sendSmsCode(phone: String, tenantId: String? = null): SmsCodeResponse =
            ApiClient.call("获取验证码", false) { api.sendSmsCode(SmsCodeRequest(phone, tenantId)) }

        suspend fun forgotPassword(account: String): ForgotPasswordResponse =
            ApiClient.call("找回密码", false) { api.forgotPassword(ForgotPasswordRequest(account)) }

        suspend fun resetPassword(
            account: String,
            code: String,
            newPassword: String,
            confirmPassword: String,
        ): ResetPasswordResponse =
            ApiClient.call("重置密码", false) {
                api.resetPassword(ResetPasswordRequest(account, code, newPassword, confirmPassword))
            }

        suspend fun me(): UserInfo {
            val info = ApiClient.call("个人信息") { api.me() }
            // Name fallback order is realName, displayName, username, and finally the name already
            // in the session. Only when all of them are null does the old value stay.
            SessionStore.displayName = info.realName
                ?: info.displayName
                ?: info.username
                ?: SessionStore.displayName
            SessionStore.username = info.username ?: SessionStore.username
            // Department, position, phone and tenantId are overwritten even with null, so fields
            // the server leaves empty are cleared locally.
            SessionStore.department = info.departmentName
            SessionStore.position = info.positionName
            SessionStore.phone = info.phone
            SessionStore.tenantId = info.tenantId
            // Null roles are stored as an empty list, so readers never see a null.
            SessionStore.roles = info.roles ?: emptyList()
            return info
        }

        suspend fun changePassword(userId: String, oldPassword: String, newPassword: String) {
            ApiClient.call("修改密码") { api.changePassword(userId, ChangePasswordRequest(oldPassword, newPassword)) }
        }

        /** 退出登录：接口失败也清空本地会话。 */
        suspend fun logout() {
            // The server call's result is ignored, and the local session is cleared whether that
            // call succeeds or fails.
            runCatching {
                ApiClient.call("退出登录") { api.logout() }
            }
            SessionStore.clear()
        }

        suspend fun qrScan(sceneId: String) {
            ApiClient.call("扫码登录") { api.qrScan(sceneId) }
        }

        suspend fun qrConfirm(sceneId: String, antiPhishingNumber: String) {
            ApiClient.call("确认扫码登录") { api.qrConfirm(sceneId, QrLoginConfirmRequest(antiPhishingNumber)) }
        }
    }

    /**
     * 通用业务接口：按 path 调 page / list / detail / post。
     */
    object Biz {
        /** 去掉 path 的前导斜杠。 */
        fun normalize(path: String): String = path.trimStart('/')

        /**
         * normalize strips leading slashes, so "/a/b" and "a/b" call the same path, for example
         * "//hr/leave" becomes "hr/leave".
         */
        suspend fun page(path: String, params: Map<String, String?> = emptyMap()): PageResult<JsonObject> =
            ApiClient.call("业务列表") { api.getRawPage(normalize(path), params) }

        suspend fun list(path: String, params: Map<String, String?> = emptyMap()): List<JsonObject> =
            ApiClient.call("业务列表") { api.getRawList(normalize(path), params) }

        suspend fun detail(path: String, params: Map<String, String?> = emptyMap()): JsonObject =
            ApiClient.call("业务详情") { api.getRaw(normalize(path), params) }

        suspend fun post(path: String, body: Map<String, Any?> = emptyMap()): JsonObject =
            ApiClient.call("业务操作") { api.postRaw(normalize(path), body) }

        /** 业务操作：对 path（详情路径 + 操作后缀）发空 body 的 POST。 */
        suspend fun action(path: String): JsonObject = post(path)
    }

    // ---- 我的通讯录 ----
    object Employee {
        suspend fun page(keyword: String? = null, status: String? = null,
                         pageNum: Int = 1, size: Int = 50): PageResult<EmployeeRecord> =
            ApiClient.call("通讯录") { api.employees(pageNum, size, keyword, null, status) }
        /** 员工档案详情 */
        suspend fun detail(id: String): EmployeeRecord =
            ApiClient.call("员工档案") { api.employee(id) }
    }

    // ---- 绩效 ----
    object Performance {
        suspend fun mine(employeeId: String?, period: String): List<EmployeePerformanceRecord> =
            ApiClient.call("绩效数据") { api.employeePerformance(1, 50, period.ifBlank { null }, employeeId) }.items
        /** 部门业绩排行 */
        suspend fun departments(period: String): List<DepartmentPerformanceRecord> =
            ApiClient.call("部门业绩") { api.departmentPerformance(1, 50, period.ifBlank { null }, null) }.items
    }

    // ---- 工资条 ----
    object Payroll {
        suspend fun myPayslips(month: String?): List<MyPayslipRecord> =
            ApiClient.call("工资条") { api.myPayslips(month) }
        /** 工资条明细 */
        suspend fun detail(id: String): PayslipDetailRecord =
            ApiClient.call("工资条明细") { api.payslipDetail(id) }
        suspend fun confirm(id: String): PayslipAckRecord =
            ApiClient.call("确认工资条") { api.confirmPayslip(id) }
        suspend fun dispute(id: String, reason: String): PayslipAckRecord =
            ApiClient.call("工资条异议") { api.disputePayslip(id, DisputeBody(reason)) }
        /** 调薪单 */
        suspend fun adjustments(employeeId: String?): List<SalaryAdjustmentRecord> =
            ApiClient.call("调薪单") { api.salaryAdjustments(1, 20, employeeId, null) }.items
        /** 专项附加扣除 */
        suspend fun taxes(employeeId: String?, year: Int): List<TaxDeductionRecord> =
            ApiClient.call("专项附加扣除") { api.taxDeductions(1, 100, employeeId, year, null) }.items
        suspend fun createTax(body: TaxDeductionPayload): TaxDeductionRecord =
            ApiClient.call("新增专项扣除") { api.createTaxDeduction(body) }
        suspend fun deleteTax(id: String) {
            ApiClient.call("删除专项扣除") { api.deleteTaxDeduction(id) }
        }
        /** 员工银行卡 */
        suspend fun banks(employeeId: String?): List<EmployeeBankRecord> =
            ApiClient.call("银行卡") { api.bankCards(1, 50, employeeId, "active") }.items
        suspend fun createBank(body: BankPayload): EmployeeBankRecord =
            ApiClient.call("新增银行卡") { api.createBankCard(body) }
        suspend fun deleteBank(id: String) {
            ApiClient.call("解绑银行卡") { api.deleteBankCard(id) }
        }
    }

    // ---- 公告消息收件箱 ----
    object Message {
        suspend fun inbox(pageNum: Int = 1, size: Int = 20, category: String? = null, readFlag: String? = null): PageResult<InboxMessage> =
            ApiClient.call("消息列表") { api.inbox(pageNum, size, category, readFlag, null) }

        /** 批量标记已读；空列表不发请求。 */
        suspend fun markRead(ids: List<String>) {
            // An empty id list returns at once without a request.
            if (ids.isEmpty()) return
            ApiClient.call("标记已读") { api.markRead(MarkReadBody(ids)) }
        }

        suspend fun detail(id: String): InboxMessage =
            ApiClient.call("消息详情") { api.inboxDetail(id) }

        suspend fun unreadCount(): Long =
            ApiClient.call("未读消息") { api.unreadCount() }.count ?: 0L
    }

    // ---- 财务·报销 ----
    object Expense {
        suspend fun page(employeeId: String, status: String? = null, pageNum: Int = 1, size: Int = 50): PageResult<ExpenseClaimRecord> =
            ApiClient.call("报销记录") { api.expenses(pageNum, size, status, null, employeeId) }
        suspend fun detail(id: String): ExpenseClaimRecord =
            ApiClient.call("报销详情") { api.expense(id) }
    }

    // ---- 文件上传 ----
    object Files {
        /** 读取所选文件内容并以 multipart 上传；取不到文件名时按时间戳命名。 */
        suspend fun upload(context: Context, uri: Uri, bizDomain: String = "employee"): FileUploadRecord {
            val resolver = context.contentResolver
            // Any failure in the name query, or a null column, falls back to "upload_" followed by
            // the current time in milliseconds.
            val fileName = runCatching {
                resolver.query(uri, arrayOf("_display_name"), null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getString(0) else null
                }
            }.getOrNull() ?: "upload_${System.currentTimeMillis()}"
            // When the resolver cannot tell the type, the part is sent as a generic binary stream.
            val type = resolver.getType(uri) ?: "application/octet-stream"
            // The whole file is read into memory before upload. A null stream is reported as
            // NotFound.
            val bytes = resolver.openInputStream(uri)?.use { it.readBytes() }
                ?: throw ApiException(ApiException.Kind.NotFound, "无法读取所选文件")
            val part = MultipartBody.Part.createFormData(
                "file",
                fileName,
                bytes.toRequestBody(type.toMediaTypeOrNull()),
            )
            // The file is sent under the form field "file", tagged with bizDomain, which defaults
            // to "employee".
            return ApiClient.call("上传文件") { api.uploadFile(part, bizDomain) }
        }
    }

    // ---- 隐患 ----
    object Hazard {
        suspend fun overview(): HazardOverview =
            ApiClient.call("隐患统计") { api.hazardOverview() }
    }

    // ---- 检测·检测主管 ----
    object Testing {
        suspend fun tasks(status: String? = null, pageNum: Int = 1, size: Int = 10): PageResult<TestingTask> =
            ApiClient.call("检测任务") { api.testingTasks(pageNum, size, null, status) }
        /** 任务总数：取分页 total（未传 status = 全部任务）。 */
        suspend fun taskCount(status: String? = null): Long =
            ApiClient.call("检测任务统计") { api.testingTasks(1, 1, null, status) }.total ?: 0L
        /** 开始检测任务 */
        suspend fun startTask(id: String): TestingTask =
            ApiClient.call("开始检测") { api.startTestingTask(id) }
        /** 样品追溯 */
        suspend fun sampleTrace(sampleNo: String): SampleTrace =
            ApiClient.call("样品追溯") { api.sampleTrace(sampleNo) }
        /** 质控记录列表（按检测项 testItem 取；第 1 页，每页 100 条） */
        suspend fun qualityControls(testItem: String? = null): PageResult<TestingQualityControl> =
            ApiClient.call("质控记录") { api.qualityControls(1, 100, testItem) }
        /** 录入模板 */
        suspend fun template(taskId: String): RawDataTemplate =
            ApiClient.call("录入模板") { api.rawDataTemplate(taskId) }
        /** 提交前预判 */
        suspend fun preview(taskId: String, dataJson: String): RawDataPreview =
            ApiClient.call("数据预判") { api.previewRawData(RawPreviewBody(taskId, dataJson)) }
        /** 提交检测数据行（dataJson 为键值对 JSON 字符串） */
        suspend fun append(taskId: String, dataJson: String) {
            ApiClient.call("提交检测数据") { api.appendRawData(RawAppendBody(taskId, dataJson)) }
        }
        /** 样品接收 */
        suspend fun receiveSample(body: SampleReceivePayload): TestingSample =
            ApiClient.call("样品接收") { api.receiveSample(body) }
        /** 委托单列表（第 1 页，每页 50 条；关键字为空白时不过滤） */
        suspend fun commissions(keyword: String? = null): List<JsonObject> =
            ApiClient.call("委托单") { api.testingCommissions(1, 50, keyword?.takeIf { it.isNotBlank() }) }.items
    }

    // ---- 检验检测 ----
    object Inspection {
        suspend fun dashboard(): InspectionDashboardStats =
            ApiClient.call("检验看板") { api.inspectionDashboard() }
        suspend fun tasks(status: String? = null, page: Int = 1,
                          size: Int = 10, assignedTo: String? = null): PageResult<InspectionTask> =
            ApiClient.call("检验任务") { api.inspectionTasks(page, size, null, status, null, assignedTo) }
        suspend fun projects(keyword: String? = null): PageResult<InspectionProject> =
            ApiClient.call("检验项目") { api.inspectionProjects(keyword = keyword) }
        /** 项目详情 */
        suspend fun project(id: String): InspectionProject =
            ApiClient.call("检验项目详情") { api.inspectionProject(id) }
        /** 检验项 */
        suspend fun items(projectId: String): PageResult<InspectionItem> =
            ApiClient.call("检验项") { api.inspectionItems(projectId = projectId) }
        /** 登记检验记录 */
        suspend fun createRecord(body: InspectionRecordPayload) {
            ApiClient.call("提交检验记录") { api.createInspectionRecord(body) }
        }
    }

    /** 跨模块读接口：项目工时 / 排期预警 / 现场投入 / 项目成本 / 客户贡献。 */
    object Interop {
        /** 项目工时 */
        suspend fun workHours(projectId: String, month: String? = null): List<ProjectWorkHourRecord> =
            ApiClient.call("项目工时") { api.interopWorkHours(projectId = projectId, page = 1, size = 50, month = month) }.items
        /** 排期预警 */
        suspend fun scheduleWarnings(projectId: String): List<ProjectScheduleWarning> =
            ApiClient.call("排期预警") { api.interopScheduleWarnings(1, 20, projectId, null) }.items
        /** 现场投入 */
        suspend fun siteInputs(projectId: String): List<ProjectSiteInputRecord> =
            ApiClient.call("现场投入") { api.interopSiteInputs(projectId = projectId, page = 1, size = 20) }.items
        /** 项目成本（取首条）。 */
        suspend fun projectCost(projectId: String): ProjectCostRecord? =
            ApiClient.call("项目成本") { api.interopProjectCosts(projectId = projectId, page = 1, size = 1) }.items.firstOrNull()
        /** 客户贡献 */
        suspend fun customerContributions(customerId: String? = null): List<CustomerContributionRecord> =
            ApiClient.call("客户贡献") { api.interopCustomerContributions(customerId = customerId, page = 1, size = 50) }.items
    }

    // ---- 检验报告 / 鉴定意见书 ----
    object Reports {
        suspend fun page(status: String? = null, keyword: String? = null): PageResult<InspectionReportRecord> =
            ApiClient.call("检验报告") { api.inspectionReports(1, 50, status.takeUnless { it.isNullOrBlank() }, keyword.takeUnless { it.isNullOrBlank() }) }
        suspend fun detail(id: String): InspectionReportRecord =
            ApiClient.call("报告详情") { api.inspectionReport(id) }
        suspend fun submit(id: String) {
            ApiClient.call("提交审核") { api.submitInspectionReport(id) }
        }
        suspend fun approve(id: String) {
            ApiClient.call("审核通过") { api.approveInspectionReport(id) }
        }
        suspend fun sign(id: String) {
            ApiClient.call("签署报告") { api.signInspectionReport(id) }
        }
        suspend fun deliver(id: String) {
            ApiClient.call("交付确认") { api.deliverInspectionReport(id) }
        }
        suspend fun appraisalPage(status: String? = null, keyword: String? = null): PageResult<InspectionReportRecord> =
            ApiClient.call("鉴定意见书") { api.appraisalReports(1, 50, status.takeUnless { it.isNullOrBlank() }, keyword.takeUnless { it.isNullOrBlank() }) }
    }

    // ---- 签章 ----
    object Sign {
        /**
         * 待签文档：合并已审核的检验报告与鉴定意见书。
         * 两路都失败且无结果时抛出首个错误；有任一结果则忽略错误。
         */
        suspend fun pending(): List<PendingSignDoc> {
            // Both report lists are fetched one after the other and merged into one list,
            // inspection reports first and then appraisal reports. A failure in one list does not
            // stop the other.
            val docs = mutableListOf<PendingSignDoc>()
            var failure: Exception? = null

            val inspections = runCatching { Reports.page("approved") }
            if (inspections.isSuccess) {
                for (record in inspections.getOrThrow().items) {
                    docs.add(PendingSignDoc("inspection", record))
                }
            }
            val inspectionError = inspections.exceptionOrNull()
            if (inspectionError != null) {
                // Only the first error is kept. An appraisal error is recorded only when the
                // inspection call succeeded. A Throwable that is not an Exception becomes null
                // here, so it is never rethrown.
                failure = inspectionError as? Exception
            }

            val appraisals = runCatching { Reports.appraisalPage("approved") }
            if (appraisals.isSuccess) {
                for (record in appraisals.getOrThrow().items) {
                    docs.add(PendingSignDoc("appraisal", record))
                }
            }
            val appraisalError = appraisals.exceptionOrNull()
            if (appraisalError != null && failure == null) {
                failure = appraisalError as? Exception
            }

            // The call throws only when nothing was collected. If either list has items, any error
            // is dropped and the partial list is returned. If both lists succeed but are empty,
            // the result is an empty list, not an error.
            if (docs.isEmpty() && failure != null) {
                throw failure
            }
            return docs
        }

        /** 检验报告签核 */
        suspend fun signInspection(id: String) {
            ApiClient.call("在线签章") { api.signInspectionReport(id) }
        }

        suspend fun signAppraisal(
            id: String,
            signerRole: String,
            signerName: String,
            signatureData: String?,
            signatureType: String,
        ): SignatureRecord =
            // 鉴定报告电子签名（附带本地时间）
            ApiClient.call("提交签名") {
                api.signAppraisalReport(
                    id,
                    mapOf(
                        "signerRole" to signerRole,
                        "signerName" to signerName,
                        "signatureData" to signatureData,
                        "signatureType" to signatureType,
                        "clientTime" to Fmt.localIso(),
                    ),
                )
            }

        /** 查鉴定报告的签名记录 */
        suspend fun records(id: String): List<SignatureRecord> =
            ApiClient.call("签署记录") { api.appraisalSignatures(id) }
    }

    // ---- 我的待办 ----
    object Todo {
        /**
         * The default status is "pending", so callers without a status only get open items.
         */
        suspend fun page(status: String = "pending", pageNum: Int = 1, size: Int = 20,
                         overdue: Int? = null, keyword: String? = null): PageResult<ProjectTodo> =
            ApiClient.call("待办列表") { api.todos(page = pageNum, size = size, status = status, overdue = overdue, keyword = keyword) }
        suspend fun detail(id: String): ProjectTodo =
            ApiClient.call("待办详情") { api.todo(id) }
        /** 办结(空白备注按 null 提交) */
        suspend fun complete(id: String, remark: String): ProjectTodo =
            ApiClient.call("完成待办") { api.completeTodo(id, if (remark.isNullOrBlank()) null else remark) }
        /** 审批中心分类条目 */
        suspend fun approvals(type: String, pageNum: Int = 1, size: Int = 20, keyword: String? = null): PageResult<ApprovalCenterItem> =
            ApiClient.call("审批中心") { api.approvalCenter(type, pageNum, size, null, keyword) }
        /** 审批详情 */
        suspend fun taskDetail(taskId: String): WorkflowTaskDetail =
            ApiClient.call("审批详情") { api.taskDetail(taskId) }
        /** 申请详情 */
        suspend fun applicationDetail(instanceId: String): MyApplicationDetail =
            ApiClient.call("申请详情") { api.applicationDetail(instanceId) }
        /** 审批通过(空白意见按 null 提交) */
        suspend fun approve(taskId: String, comment: String): WorkflowTask? =
            ApiClient.call("审批通过") { api.completeTask(taskId, mapOf("comment" to (if (comment.isNullOrBlank()) null else comment))) }
        /** 审批驳回 */
        suspend fun reject(taskId: String, comment: String): WorkflowTask? =
            ApiClient.call("审批驳回") { api.rejectTask(taskId, mapOf("comment" to comment)) }
        /** 转办 */
        suspend fun transfer(taskId: String, toAssignee: String): WorkflowTask? =
            ApiClient.call("转办") { api.transferTask(taskId, mapOf("toAssignee" to toAssignee)) }
        /** 加签(指定候选审批人) */
        suspend fun addSign(taskId: String, candidate: String): WorkflowTask? =
            ApiClient.call("加签") { api.addSignTask(taskId, mapOf("candidateUsers" to listOf(candidate))) }

        /** formData 扁平键值，k→v 字符串通用渲染；对象/数组值以紧凑 JSON 文本展示，避免丢数据。 */
        fun formPairs(formData: JsonObject?): List<Pair<String, String>> {
            if (formData == null) return emptyList()
            // Pairs follow the entry order of the JsonObject, and there is exactly one pair per
            // key.
            return formData.entrySet().map { (key, value) ->
                val text = when {
                    // Both a missing value and a JSON null are shown as "—". A primitive uses its
                    // raw string, so a JSON string appears without quotes.
                    value == null || value.isJsonNull -> "—"
                    value.isJsonPrimitive -> value.asString
                    else -> gson.toJson(value)
                }
                key to text
            }
        }
    }

    // ---- 培训课程列表 ----
    object Training {
        suspend fun page(employeeId: String?, keyword: String? = null, pageNum: Int = 1, size: Int = 30): PageResult<TrainingRecord> =
            ApiClient.call("培训课程") { api.trainings(pageNum, size, keyword?.takeIf { it.isNotBlank() }, employeeId, null) }
    }

    // ---- 我的工时 ----
    object WorkHour {
        suspend fun projects(keyword: String? = null, pageNum: Int = 1, size: Int = 50): PageResult<JsonObject> =
            ApiClient.call("咨询项目") { api.consultProjects(pageNum, size, keyword?.takeIf { it.isNotBlank() }, null) }
        suspend fun list(projectId: String, employeeId: String, month: String): List<WorkHourRecord> =
            ApiClient.call("我的工时") { api.workHours(projectId, employeeId, month) }
        suspend fun create(projectId: String, body: WorkHourBody): WorkHourRecord =
            ApiClient.call("填报工时") { api.createWorkHour(projectId, body) }
    }

}
