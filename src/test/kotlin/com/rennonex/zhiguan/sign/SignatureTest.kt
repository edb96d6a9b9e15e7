/*
 * Exercises the online-signature screen under Robolectric at a fixed tall portrait size. setUp
 * resets the stub, logs in, launches the app and opens the signature entry from the home quick
 * links, so every test begins on the document list. Tests open a document, sign it with a seal, a
 * drawn stroke or a saved signature, and then check both the UI and the stub's signature records
 * for that report id. The saved-signature library is checked through SignatureLibrary directly,
 * and the last test expects it to be empty when it starts.
 */
package com.rennonex.zhiguan.sign

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.rennonex.zhiguan.AppHarness
import com.rennonex.zhiguan.AppHarness.field
import com.rennonex.zhiguan.AppHarness.waitForText
import com.rennonex.zhiguan.StubForApp
import com.rennonex.zhiguan.data.local.SignatureLibrary
import com.rennonex.zhiguan.stub.sign
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Online signature: pending documents, records, seal, handwriting and the saved-signature library. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SignatureTest {
    // Coroutines the screens launch resume on the main thread, as in the app (the test default
    // resumes them on the network thread, where navigation refuses to run).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(effectContext = Dispatchers.Main)

    @Before
    fun setUp() {
        // The order matters. Login comes before launch so the app opens on the home page, whose
        // quick entry is then scrolled to and tapped.
        AppHarness.reset()
        AppHarness.login()
        AppHarness.launch()
        compose.waitForText("快捷入口")
        compose.onNodeWithText("在线签名").performScrollTo().performClick()
        compose.waitForText("待签署文件与签章记录")
    }

    @After
    fun tearDown() = AppHarness.finish()

    /**
     * True when no node has exactly this text. It is used both to assert absence and to wait for a
     * hint to disappear.
     */
    private fun gone(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()

    /**
     * Reads the stub's records on every call, so each check sees the records added since the last
     * one.
     */
    private fun records(reportId: String) = StubForApp.gateway.state.sign.signatures.filter { it.reportId == reportId }

    private fun openDoc(name: String) {
        // The signature-type heading showing means the document's detail has loaded.
        compose.waitForText(name)
        compose.onNodeWithText(name).performClick()
        compose.waitForText("签章类型")
    }

    /** A signature-type tile; a record's tag below it may carry the same text. */
    private fun tile(text: String) = compose.onAllNodesWithText(text)[0]

    /** Draws one stroke across the middle of the pad, where its hint sits. */
    private fun draw() = compose.onNodeWithText("请在框内签名").performTouchInput {
        // Offsets are in pixels from the pad's centre: a stroke 240 pixels wide that drops 30
        // pixels over 300 ms.
        swipe(center - Offset(120f, 0f), center + Offset(120f, 30f), 300)
    }

    @Test
    fun pendingDocumentsAndAnAppraisalWithItsRecords() {
        compose.waitForText("华东水务出厂水水质检测报告")
        compose.waitForText("厂房结构安全鉴定意见书")
        // Only approved reports wait for a signature: a draft, a signed one and a submitted one don't.
        assertTrue(gone("实验室废水排放检测报告") && gone("园区空气质量季度监测报告") && gone("住宅楼裂缝成因鉴定意见书"))
        openDoc("厂房结构安全鉴定意见书")
        // An existing record from the stub, showing the signer, the signature type and the
        // signer's role.
        compose.waitForText("李娜  在线签章")
        compose.waitForText("质量主管")
    }

    @Test
    fun signWithTheSealAndTheRecordAppears() {
        openDoc("厂房结构安全鉴定意见书")
        tile("在线签章").performClick()
        compose.waitForText("张伟  在线签章")
        compose.waitForText("已签署")
        // Two seal records: the one seeded for this report and the one just added.
        assertEquals(listOf("seal", "seal"), records("ap-1").map { it.signatureType })
    }

    @Test
    fun handwritingRefusesAnEmptyPadThenSigns() {
        openDoc("锅炉压力容器鉴定意见书")
        tile("手写签名").performClick()
        compose.waitForText("请在框内签名")
        // Submitting with nothing drawn must be refused and must not create a record.
        compose.onNodeWithText("确认签署").performScrollTo().performClick()
        compose.waitForText("请先手写签名")
        assertTrue(records("ap-2").isEmpty())
        draw()
        // The hint disappearing shows that the stroke was registered on the pad.
        compose.waitUntil { gone("请在框内签名") }
        compose.onNodeWithText("确认签署").performScrollTo().performClick()
        compose.waitForText("张伟  手写签名")
        // The drawn signature is stored as non-blank data on the single new record.
        assertTrue(records("ap-2").single().signatureData!!.isNotBlank())
    }

    @Test
    fun saveADrawnSignatureReuseItToSignThenDeleteIt() {
        openDoc("桥梁承载力鉴定意见书")
        tile("手写签名").performClick()
        compose.waitForText("请在框内签名")
        draw()
        compose.onNodeWithText("保存到我的签名").performScrollTo().performClick()
        compose.waitForText("为这枚签名起一个名称")
        compose.field(0).performTextClearance()
        compose.field(0).performTextInput("张伟常用签名")
        compose.onNodeWithText("保存").performClick()
        compose.waitForText("已保存到我的签名")
        assertEquals(listOf("张伟常用签名"), SignatureLibrary.all().map { it.name })
        // Kept so the check below can prove that signing from the library sends exactly this
        // stored data.
        val saved = SignatureLibrary.all().single().data

        compose.onNodeWithText("从签名库读取").performScrollTo().performClick()
        compose.onNodeWithText("张伟常用签名").performClick()
        compose.onNodeWithText("用库内签名签署").performScrollTo().performClick()
        compose.waitForText("张伟  手写签名")
        assertEquals(saved, records("ap-3").single().signatureData)

        // Reopens the handwriting tile to reach the library again, this time through its icon, and
        // deletes the entry there.
        tile("手写签名").performClick()
        compose.onNodeWithContentDescription("从我的签名库读取").performClick()
        compose.onNodeWithText("删除").performClick()
        compose.waitForText("还没有保存过签名")
        assertTrue(SignatureLibrary.all().isEmpty())
    }
}
