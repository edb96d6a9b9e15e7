package com.rennonex.zhiguan.data.repo

import com.google.gson.JsonObject
import com.rennonex.zhiguan.data.Fmt
import com.rennonex.zhiguan.data.remote.ApiResponse
import com.rennonex.zhiguan.data.remote.PageResult
import com.rennonex.zhiguan.data.remote.RawAppendBody
import com.rennonex.zhiguan.data.remote.RawDataPreview
import com.rennonex.zhiguan.data.remote.RawPreviewBody
import com.rennonex.zhiguan.data.remote.SampleReceivePayload
import com.rennonex.zhiguan.data.remote.SampleTrace
import com.rennonex.zhiguan.data.remote.SignatureRecord
import com.rennonex.zhiguan.data.remote.TestingQualityControl
import com.rennonex.zhiguan.data.remote.TestingSample
import com.rennonex.zhiguan.data.remote.TestingTask

/**
 * 仓库聚合（按业务域）。
 * 每个 Repo 返回 ApiResponse。
 */
object Repos {

    // ── 检测 ──
    object Testing {

        /** 委托单列表（第 1 页，每页 50 条；关键字为空白时不过滤） */
        suspend fun commissions(
            keyword: String? = null,
        ): ApiResponse<PageResult<JsonObject>> = api.testingCommissions(
            1,
            50,
            keyword?.takeIf { it.isNotBlank() },
        )

        /** 检测质控列表（按检测项目；第 1 页，每页 100 条） */
        suspend fun qualityControls(
            testItem: String,
        ): ApiResponse<PageResult<TestingQualityControl>> =
            api.qualityControls(1, 100, testItem)

        /** 接收并登记样品 */
        suspend fun receiveSample(
            body: SampleReceivePayload,
        ): ApiResponse<TestingSample> = api.receiveSample(body)

        /** 样品流转追溯（按样品编号） */
        suspend fun sampleTrace(sampleNo: String): ApiResponse<SampleTrace> =
            api.sampleTrace(sampleNo)

        /** 开始检测任务 */
        suspend fun startTask(id: String): ApiResponse<TestingTask> =
            api.startTestingTask(id)

        /** 追加原始数据（dataJson 为键值对 JSON 字符串） */
        suspend fun append(
            taskId: String,
            dataJson: String,
        ): ApiResponse<Any> = api.appendRawData(
            RawAppendBody(taskId, dataJson),
        )

        /** 预览原始数据 */
        suspend fun preview(
            taskId: String,
            dataJson: String,
        ): ApiResponse<RawDataPreview> = api.previewRawData(
            RawPreviewBody(taskId, dataJson),
        )
    }

    // ── 电子签名 ──
    object Sign {

        /** 查鉴定报告的签名记录 */
        suspend fun records(id: String): ApiResponse<List<SignatureRecord>> =
            api.appraisalSignatures(id)

        /** 鉴定报告电子签名（附带本地时间） */
        suspend fun signAppraisal(
            id: String,
            signerRole: String,
            signerName: String,
            signatureData: String,
            signatureType: String,
        ): ApiResponse<SignatureRecord> = api.signAppraisalReport(
            id,
            mapOf(
                "signerRole" to signerRole,
                "signerName" to signerName,
                "signatureData" to signatureData,
                "signatureType" to signatureType,
                "clientTime" to Fmt.localIso(),
            ),
        )

        /** 检验报告签核 */
        suspend fun signInspection(id: String): ApiResponse<Any> =
            api.signInspectionReport(id)
    }
}
