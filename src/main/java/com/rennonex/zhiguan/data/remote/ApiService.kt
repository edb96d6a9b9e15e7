/*
 * Declares the HTTP endpoints the app calls as a Retrofit interface: Retrofit generates the
 * implementation at runtime, and each suspend method sends one request and returns the decoded
 * body wrapped in ApiResponse. Every fixed path is relative, with no leading slash, so it resolves
 * under the base URL's path, and that base URL must end in "/". The methods cover authentication,
 * then records for payroll, attendance, messages, workflow, inspection, testing, consulting and
 * files. Four raw methods let callers supply the URL and parameters themselves. A @Query argument
 * that is null is left out of the URL, so optional filters only narrow a request when they are
 * set.
 */
package com.rennonex.zhiguan.data.remote

import com.google.gson.JsonObject

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * All methods are suspend, so they must be called from a coroutine. Because each returns a body
 * type rather than Response, a non-2xx HTTP status is thrown as HttpException, and ApiResponse is
 * only decoded from successful replies.
 */
interface ApiService {

    /**
     * login and smsLogin both decode into LoginData, so code that handles a signed-in session can
     * treat the password route and the SMS route the same way.
     */
    @POST("api/auth/login")
    suspend fun login(@Body body: LoginRequest): ApiResponse<LoginData>

    /**
     * qrScan and qrConfirm address the same scene through the sceneId path segment, which Retrofit
     * URL-encodes. Their results are typed Any, so the data is not bound to a model.
     */
    @POST("api/auth/qrlogin/{sceneId}/scan")
    suspend fun qrScan(@Path("sceneId") sceneId: String): ApiResponse<Any>

    @POST("api/auth/qrlogin/{sceneId}/confirm")
    suspend fun qrConfirm(@Path("sceneId") sceneId: String, @Body body: QrLoginConfirmRequest): ApiResponse<Any>

    @POST("api/auth/sms/code")
    suspend fun sendSmsCode(@Body body: SmsCodeRequest): ApiResponse<SmsCodeResponse>

    @POST("api/auth/login/sms")
    suspend fun smsLogin(@Body body: SmsLoginRequest): ApiResponse<LoginData>

    /**
     * forgotPassword and resetPassword are separate calls with their own request and response
     * types; nothing in these signatures passes state from one to the other.
     */
    @POST("api/auth/password/forgot")
    suspend fun forgotPassword(@Body body: ForgotPasswordRequest): ApiResponse<ForgotPasswordResponse>

    @POST("api/auth/password/reset")
    suspend fun resetPassword(@Body body: ResetPasswordRequest): ApiResponse<ResetPasswordResponse>

    @POST("api/auth/logout")
    suspend fun logout(): ApiResponse<Any>

    @GET("api/auth/me")
    suspend fun me(): ApiResponse<UserInfo>

    /**
     * The user id is put into the path and encoded there, while the password fields travel in the
     * JSON body.
     */
    @POST("api/auth/users/{id}/change-password")
    suspend fun changePassword(@Path("id") id: String, @Body body: ChangePasswordRequest): ApiResponse<Any>

    // 编程式 API 入口：按传入的完整路径发起请求。
    @GET
    suspend fun getRaw(@Url url: String, @QueryMap params: Map<String, String?>): ApiResponse<JsonObject>

    @GET
    suspend fun getRawList(@Url url: String, @QueryMap params: Map<String, String?>): ApiResponse<List<JsonObject>>

    @GET
    suspend fun getRawPage(@Url url: String, @QueryMap params: Map<String, String?>): ApiResponse<PageResult<JsonObject>>

    @POST
    suspend fun postRaw(@Url url: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResponse<JsonObject>

    @GET("api/zhiguan/employees/me")
    suspend fun myEmployee(): ApiResponse<EmployeeLite>

    /**
     * The PUT returns the same EmployeeLite shape as myEmployee, so the caller gets the updated
     * record back without a second GET.
     */
    @PUT("api/zhiguan/employees/me/contact")
    suspend fun updateMyContact(@Body body: EmployeeContactPayload): ApiResponse<EmployeeLite>

    @GET("api/message/unread/count")
    suspend fun unreadCount(): ApiResponse<UnreadCount>

    /**
     * Kotlin defaults apply only when the caller omits an argument. For example, inbox(keyword =
     * "x") sends page=1&size=20&keyword=x and leaves out category and readFlag.
     */
    @GET("api/message/inbox")
    suspend fun inbox(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20,
        @Query("category") category: String? = null,
        @Query("readFlag") readFlag: String? = null,
        @Query("keyword") keyword: String? = null
    ): ApiResponse<PageResult<InboxMessage>>

    @GET("api/message/inbox/{id}")
    suspend fun inboxDetail(@Path("id") id: String): ApiResponse<InboxMessage>

    @POST("api/message/unread/mark-read")
    suspend fun markRead(@Body body: MarkReadBody): ApiResponse<Any>

    /**
     * Looks the record up by workflow instance id, which is not the task id that taskDetail
     * expects.
     */
    @GET("api/workflow/approvals/detail/{instanceId}")
    suspend fun applicationDetail(@Path("instanceId") instanceId: String): ApiResponse<MyApplicationDetail>

    /**
     * employeeId has no default, so callers must pass it, though null is allowed and then omitted.
     * Each location field is sent only when set: passing latitude without longitude adds only
     * latitude to the query.
     */
    @GET("api/zhiguan/payroll/attendance/punch/context")
    suspend fun punchContext(
        @Query("employeeId") employeeId: String?,
        @Query("projectId") projectId: String? = null,
        @Query("latitude") latitude: Double? = null,
        @Query("longitude") longitude: Double? = null,
        @Query("accuracy") accuracy: Float? = null
    ): ApiResponse<PunchContext>

    /**
     * Same path as punchRecords; only the HTTP method separates creating a punch (POST) from
     * listing punches (GET).
     */
    @POST("api/zhiguan/payroll/attendance/punch")
    suspend fun punch(@Body body: PunchPayload): ApiResponse<AttendancePunchRecord>

    /**
     * employeeId has no default but follows defaulted parameters, so callers pass it by name or
     * must also pass page and size.
     */
    @GET("api/zhiguan/payroll/attendance/punch")
    suspend fun punchRecords(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20,
        @Query("employeeId") employeeId: String?,
        @Query("startDate") startDate: String? = null,
        @Query("endDate") endDate: String? = null
    ): ApiResponse<PageResult<AttendancePunchRecord>>

    /**
     * size defaults to 1, so a call that omits it returns at most the first matching month record
     * on page 1.
     */
    @GET("api/zhiguan/payroll/attendance-month")
    suspend fun attendanceMonth(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 1,
        @Query("employeeId") employeeId: String?,
        @Query("salaryMonth") salaryMonth: String? = null,
        @Query("status") status: String? = null
    ): ApiResponse<PageResult<AttendanceMonthRecord>>

    /**
     * The confirmation body is a free-form map, so its keys are not checked at compile time.
     */
    @POST("api/zhiguan/payroll/attendance-month/{id}/confirm")
    suspend fun confirmAttendanceMonth(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResponse<Any>

    @GET("api/zhiguan/payroll/punch-fix/quota")
    suspend fun makeupQuota(
        @Query("employeeId") employeeId: String?,
        @Query("month") month: String? = null
    ): ApiResponse<MakeupQuota>

    /**
     * Takes an untyped map body, while the trip and leave calls below send typed payloads.
     */
    @POST("api/zhiguan/payroll/punch-fix")
    suspend fun createPunchFix(@Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResponse<Any>

    @POST("api/zhiguan/business-trips")
    suspend fun createBusinessTrip(@Body body: BusinessTripPayload): ApiResponse<Any>

    @POST("api/zhiguan/out-trips")
    suspend fun createOutTrip(@Body body: OutTripPayload): ApiResponse<Any>

    @GET("api/zhiguan/leaves/balance")
    suspend fun leaveBalance(@Query("employeeId") employeeId: String?): ApiResponse<LeaveBalanceRecord>

    @POST("api/zhiguan/leaves")
    suspend fun createLeave(@Body body: LeavePayload): ApiResponse<Any>

    /**
     * Returns a plain list rather than a PageResult. A null salaryMonth sends no month filter.
     */
    @GET("api/zhiguan/payroll/payslips/my")
    suspend fun myPayslips(@Query("salaryMonth") salaryMonth: String? = null): ApiResponse<List<MyPayslipRecord>>

    @GET("api/zhiguan/payroll/payslips/{id}")
    suspend fun payslipDetail(@Path("id") id: String): ApiResponse<PayslipDetailRecord>

    /**
     * confirmPayslip sends no body, while disputePayslip sends a DisputeBody; both decode into
     * PayslipAckRecord.
     */
    @POST("api/zhiguan/payroll/payslips/{id}/confirm")
    suspend fun confirmPayslip(@Path("id") id: String): ApiResponse<PayslipAckRecord>

    @POST("api/zhiguan/payroll/payslips/{id}/dispute")
    suspend fun disputePayslip(@Path("id") id: String, @Body body: DisputeBody): ApiResponse<PayslipAckRecord>

    /**
     * status defaults to "active", so leaving it out filters to active cards. To send no status
     * filter, the caller must pass null explicitly.
     */
    @GET("api/zhiguan/payroll/bank")
    suspend fun bankCards(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 50,
        @Query("employeeId") employeeId: String?,
        @Query("status") status: String? = "active"
    ): ApiResponse<PageResult<EmployeeBankRecord>>

    @POST("api/zhiguan/payroll/bank")
    suspend fun createBankCard(@Body body: BankPayload): ApiResponse<EmployeeBankRecord>

    @DELETE("api/zhiguan/payroll/bank/{id}")
    suspend fun deleteBankCard(@Path("id") id: String): ApiResponse<Any>

    /**
     * taxYear is a non-null Int with no default, so every call sends a year. size defaults to 100.
     */
    @GET("api/zhiguan/payroll/tax-deduction")
    suspend fun taxDeductions(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 100,
        @Query("employeeId") employeeId: String?,
        @Query("taxYear") taxYear: Int,
        @Query("deductionType") deductionType: String? = null
    ): ApiResponse<PageResult<TaxDeductionRecord>>

    @POST("api/zhiguan/payroll/tax-deduction")
    suspend fun createTaxDeduction(@Body body: TaxDeductionPayload): ApiResponse<TaxDeductionRecord>

    /**
     * Uses the same TaxDeductionPayload as the create call; the PUT targets an existing record
     * through the id in its path.
     */
    @PUT("api/zhiguan/payroll/tax-deduction/{id}")
    suspend fun updateTaxDeduction(@Path("id") id: String, @Body body: TaxDeductionPayload): ApiResponse<TaxDeductionRecord>

    @DELETE("api/zhiguan/payroll/tax-deduction/{id}")
    suspend fun deleteTaxDeduction(@Path("id") id: String): ApiResponse<Any>

    @GET("api/zhiguan/payroll/salary-adjustments")
    suspend fun salaryAdjustments(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20,
        @Query("employeeId") employeeId: String?,
        @Query("status") status: String? = null
    ): ApiResponse<PageResult<SalaryAdjustmentRecord>>

    /**
     * Every parameter must be given, since none has a default; the nullable filters are still
     * dropped from the URL when null.
     */
    @GET("api/zhiguan/employees")
    suspend fun employees(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("keyword") keyword: String?,
        @Query("orgId") orgId: String?,
        @Query("status") status: String?
    ): ApiResponse<PageResult<EmployeeRecord>>

    @GET("api/zhiguan/employees/{id}")
    suspend fun employee(@Path("id") id: String): ApiResponse<EmployeeRecord>

    @GET("api/zhiguan/trainings")
    suspend fun trainings(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("keyword") keyword: String?,
        @Query("employeeId") employeeId: String?,
        @Query("trainingType") trainingType: String?
    ): ApiResponse<PageResult<TrainingRecord>>

    @GET("api/zhiguan/expenses")
    suspend fun expenses(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("status") status: String?,
        @Query("category") category: String?,
        @Query("employeeId") employeeId: String?
    ): ApiResponse<PageResult<ExpenseClaimRecord>>

    @GET("api/zhiguan/expenses/{id}")
    suspend fun expense(@Path("id") id: String): ApiResponse<ExpenseClaimRecord>

    @POST("api/zhiguan/expenses")
    suspend fun createExpense(@Body body: ExpenseCreatePayload): ApiResponse<Any>

    @GET("api/zhigong/hazards/statistics/overview")
    suspend fun hazardOverview(): ApiResponse<HazardOverview>

    @GET("api/zhiguan/performance/employees")
    suspend fun employeePerformance(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("period") period: String?,
        @Query("employeeId") employeeId: String?
    ): ApiResponse<PageResult<EmployeePerformanceRecord>>

    @GET("api/zhiguan/performance/departments")
    suspend fun departmentPerformance(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("period") period: String?,
        @Query("departmentId") departmentId: String?
    ): ApiResponse<PageResult<DepartmentPerformanceRecord>>

    /**
     * overdue is sent as a number only when set, and the other filters are omitted when null.
     */
    @GET("api/zhiying/todos")
    suspend fun todos(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20,
        @Query("status") status: String? = null,
        @Query("overdue") overdue: Int? = null,
        @Query("keyword") keyword: String? = null
    ): ApiResponse<PageResult<ProjectTodo>>

    @GET("api/zhiying/todos/{id}")
    suspend fun todo(@Path("id") id: String): ApiResponse<ProjectTodo>

    /**
     * The remark goes into the query string, URL-encoded, not into a body; a null remark sends
     * none.
     */
    @POST("api/zhiying/todos/{id}/complete")
    suspend fun completeTodo(@Path("id") id: String, @Query("remark") remark: String? = null): ApiResponse<ProjectTodo>

    @GET("api/workflow/approvals/center")
    suspend fun approvalCenter(
        @Query("type") type: String = "todo",
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20,
        @Query("businessLine") businessLine: String? = null,
        @Query("keyword") keyword: String? = null
    ): ApiResponse<PageResult<ApprovalCenterItem>>

    /**
     * taskDetail reads a single task. The four actions that follow each post a free-form map to
     * their own sub-path of the same task id and decode into WorkflowTask.
     */
    @GET("api/workflow/tasks/{id}")
    suspend fun taskDetail(@Path("id") id: String): ApiResponse<WorkflowTaskDetail>

    @POST("api/workflow/tasks/{id}/complete")
    suspend fun completeTask(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResponse<WorkflowTask>

    @POST("api/workflow/tasks/{id}/reject")
    suspend fun rejectTask(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResponse<WorkflowTask>

    @POST("api/workflow/tasks/{id}/transfer")
    suspend fun transferTask(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResponse<WorkflowTask>

    @POST("api/workflow/tasks/{id}/add-sign")
    suspend fun addSignTask(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResponse<WorkflowTask>

    /**
     * size defaults to 100, and projectId has no default, so callers name it.
     */
    @GET("api/inspection/items")
    suspend fun inspectionItems(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 100,
        @Query("projectId") projectId: String?,
        @Query("keyword") keyword: String? = null
    ): ApiResponse<PageResult<InspectionItem>>

    /**
     * assignedTo, like the other filters, is only added to the query when it is non-null.
     */
    @GET("api/inspection/tasks")
    suspend fun inspectionTasks(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 10,
        @Query("keyword") keyword: String? = null,
        @Query("status") status: String? = null,
        @Query("projectId") projectId: String? = null,
        @Query("assignedTo") assignedTo: String? = null
    ): ApiResponse<PageResult<InspectionTask>>

    @GET("api/inspection/reports")
    suspend fun inspectionReports(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("status") status: String?,
        @Query("keyword") keyword: String?
    ): ApiResponse<PageResult<InspectionReportRecord>>

    @GET("api/inspection/reports/{id}")
    suspend fun inspectionReport(@Path("id") id: String): ApiResponse<InspectionReportRecord>

    @POST("api/inspection/records")
    suspend fun createInspectionRecord(@Body body: InspectionRecordPayload): ApiResponse<Any>

    @GET("api/inspection/projects")
    suspend fun inspectionProjects(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 50,
        @Query("keyword") keyword: String? = null,
        @Query("status") status: String? = null
    ): ApiResponse<PageResult<InspectionProject>>

    @GET("api/inspection/projects/{id}")
    suspend fun inspectionProject(@Path("id") id: String): ApiResponse<InspectionProject>

    @GET("api/inspection/stats/dashboard")
    suspend fun inspectionDashboard(): ApiResponse<InspectionDashboardStats>

    @POST("api/inspection/reports/{id}/deliver")
    suspend fun deliverInspectionReport(@Path("id") id: String): ApiResponse<Any>

    /**
     * This and the next four interop endpoints require page and size with no defaults; the id and
     * month filters are omitted when null.
     */
    @GET("api/cert/interop/site-inputs")
    suspend fun interopSiteInputs(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("projectId") projectId: String?
    ): ApiResponse<PageResult<ProjectSiteInputRecord>>

    @GET("api/cert/interop/schedule-warnings")
    suspend fun interopScheduleWarnings(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("projectId") projectId: String?,
        @Query("employeeId") employeeId: String?
    ): ApiResponse<PageResult<ProjectScheduleWarning>>

    @GET("api/cert/interop/work-hours")
    suspend fun interopWorkHours(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("projectId") projectId: String?,
        @Query("month") month: String?
    ): ApiResponse<PageResult<ProjectWorkHourRecord>>

    @GET("api/zhiying/interop/project-costs")
    suspend fun interopProjectCosts(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("projectId") projectId: String?
    ): ApiResponse<PageResult<ProjectCostRecord>>

    @GET("api/zhiying/interop/customer-contributions")
    suspend fun interopCustomerContributions(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("customerId") customerId: String?
    ): ApiResponse<PageResult<CustomerContributionRecord>>

    /**
     * Pages are decoded as raw JsonObject, leaving field extraction to the caller.
     */
    @GET("api/consulting/projects")
    suspend fun consultProjects(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("keyword") keyword: String?,
        @Query("status") status: String?
    ): ApiResponse<PageResult<JsonObject>>

    /**
     * projectId is required in the path, while employeeId and month are optional query filters.
     * The result is a plain list, not paged.
     */
    @GET("api/consulting/projects/{projectId}/work-hours")
    suspend fun workHours(@Path("projectId") projectId: String, @Query("employeeId") employeeId: String?, @Query("month") month: String?): ApiResponse<List<WorkHourRecord>>

    @POST("api/consulting/projects/{projectId}/work-hours")
    suspend fun createWorkHour(@Path("projectId") projectId: String, @Body body: WorkHourBody): ApiResponse<WorkHourRecord>

    /**
     * sampleNo is a non-null String, so the trace query always carries a sample number.
     */
    @GET("api/testing/samples/trace")
    suspend fun sampleTrace(@Query("sampleNo") sampleNo: String): ApiResponse<SampleTrace>

    @GET("api/testing/tasks")
    suspend fun testingTasks(@Query("page") page: Int = 1, @Query("size") size: Int = 10, @Query("sampleId") sampleId: String? = null, @Query("status") status: String? = null): ApiResponse<PageResult<TestingTask>>

    /**
     * Has no body; the task id in the path is the only input.
     */
    @POST("api/testing/tasks/{id}/start")
    suspend fun startTestingTask(@Path("id") id: String): ApiResponse<TestingTask>

    @GET("api/testing/raw-data/template")
    suspend fun rawDataTemplate(@Query("taskId") taskId: String): ApiResponse<RawDataTemplate>

    @GET("api/testing/quality-control")
    suspend fun qualityControls(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20,
        @Query("testItem") testItem: String? = null
    ): ApiResponse<PageResult<TestingQualityControl>>

    @GET("api/testing/commissions")
    suspend fun testingCommissions(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("keyword") keyword: String? = null
    ): ApiResponse<PageResult<JsonObject>>

    @POST("api/testing/samples/receive")
    suspend fun receiveSample(@Body body: SampleReceivePayload): ApiResponse<TestingSample>

    /**
     * previewRawData and appendRawData are separate calls with separate body types; the preview's
     * RawDataPreview is not passed to the append by anything in these signatures.
     */
    @POST("api/testing/raw-data/preview")
    suspend fun previewRawData(@Body body: RawPreviewBody): ApiResponse<RawDataPreview>

    @POST("api/testing/raw-data/append")
    suspend fun appendRawData(@Body body: RawAppendBody): ApiResponse<Any>

    /**
     * Appraisal reports decode into the same InspectionReportRecord type used by
     * inspectionReports.
     */
    @GET("api/appraisal/reports")
    suspend fun appraisalReports(@Query("page") page: Int, @Query("size") size: Int, @Query("status") status: String?, @Query("keyword") keyword: String?): ApiResponse<PageResult<InspectionReportRecord>>

    @GET("api/appraisal/reports/{id}/signatures")
    suspend fun appraisalSignatures(@Path("id") id: String): ApiResponse<List<SignatureRecord>>

    /**
     * Posts a free-form map to the report's signatures path and returns the created
     * SignatureRecord, the same type appraisalSignatures lists.
     */
    @POST("api/appraisal/reports/{id}/signatures")
    suspend fun signAppraisalReport(@Path("id") id: String, @Body body: Map<String, @JvmSuppressWildcards Any?>): ApiResponse<SignatureRecord>

    /**
     * Submit, approve and sign each post to their own sub-path of the report id with no body and
     * decode the result as Any.
     */
    @POST("api/inspection/reports/{id}/submit")
    suspend fun submitInspectionReport(@Path("id") id: String): ApiResponse<Any>

    @POST("api/inspection/reports/{id}/approve")
    suspend fun approveInspectionReport(@Path("id") id: String): ApiResponse<Any>

    @POST("api/inspection/reports/{id}/sign")
    suspend fun signInspectionReport(@Path("id") id: String): ApiResponse<Any>

    @Multipart
    @POST("api/document/files/upload")
    suspend fun uploadFile(
        @Part file: MultipartBody.Part,
        @Query("bizDomain") bizDomain: String
    ): ApiResponse<FileUploadRecord>

    @GET("api/cert/audit-records")
    suspend fun auditRecords(
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("keyword") keyword: String?
    ): ApiResponse<PageResult<AuditRecord>>

    /**
     * The audit task id goes in the path, and the record fields go in a free-form map body; the
     * created record is decoded as AuditRecord, the same type auditRecords pages through.
     */
    @POST("api/cert/audit-tasks/{taskId}/records")
    suspend fun submitAuditRecord(
        @Path("taskId") taskId: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): ApiResponse<AuditRecord>
}
