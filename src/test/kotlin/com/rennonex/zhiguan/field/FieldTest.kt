/*
 * Drives the app through Compose UI tests on Robolectric against the gateway stub, using a map
 * stub started once for the class and a simulated GPS fix. Each test resets the harness, logs in,
 * launches MainActivity and opens the field tab, then taps by visible text and checks both the
 * screen and the stub's stored state. Reads of gateway.state happen under its lock, and the punch
 * checks look only at employee e-sh-001 on today's date. The offline test stops the gateway and
 * restarts it on the same port, so later steps still reach the base URL the app uses.
 */
package com.rennonex.zhiguan.field

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.test.assertAll
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.rennonex.zhiguan.AppHarness
import com.rennonex.zhiguan.AppHarness.field
import com.rennonex.zhiguan.AppHarness.waitForSpinners
import com.rennonex.zhiguan.AppHarness.waitForText
import com.rennonex.zhiguan.MainActivity
import com.rennonex.zhiguan.StubForApp
import com.rennonex.zhiguan.data.local.PendingPunchQueue
import com.rennonex.zhiguan.data.remote.PendingPunchItem
import com.rennonex.zhiguan.stub.Punch
import com.rennonex.zhiguan.stub.TiandituStub
import com.rennonex.zhiguan.stub.field
import java.net.URI
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.YearMonth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

/** The field tab, clock-in, the offline queue, lock-screen punch, the attendance month and scan, against the stub. */
@RunWith(RobolectricTestRunner::class)
class FieldTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so every read goes through StubForApp to the stub instance in use at that moment.
     */
    private val gateway get() = StubForApp.gateway
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Taken once per test instance as an ISO date, the form that both the screen text and the
     * punch filter compare against.
     */
    private val today = LocalDate.now().toString()

    companion object {
        // Lazy and held in the companion, so all tests in the class share one map stub, started on
        // first use.
        private val tianditu by lazy { TiandituStub().start() }
    }

    @Before
    fun setUp() {
        AppHarness.reset()
        // Set before login and launch, so the app's address lookups go to the shared map stub.
        System.setProperty("zhiguan.tianditu", tianditu.baseUrl)
        AppHarness.login()
        // Location permissions are granted through the shadow Application, so no runtime
        // permission request is involved.
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // About 25 m from the seeded head-office site, inside its 300 m fence.
        locateAt(31.2306, 121.4739)
    }

    @After
    fun tearDown() = AppHarness.finish()

    private fun locateAt(lat: Double, lng: Double) {
        // Enables GPS in the shadow LocationManager and pushes a single fix with 12 m accuracy,
        // stamped with the current time.
        val lm = context.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 12f; time = System.currentTimeMillis()
        })
    }

    /**
     * Reads under the same lock the test takes whenever it touches gateway.state, so the list is
     * not read in the middle of an update.
     */
    private fun myPunchesToday(): List<Punch> = synchronized(gateway.state) {
        gateway.state.field.punches.filter { it.employeeId == "e-sh-001" && it.time.toLocalDate().toString() == today }
    }

    /** The machine is shared, so waits are generous. */
    private fun see(text: String) = compose.waitForText(text, 20_000)

    /**
     * True when no node holds exactly this text right now. It does not wait, so call it only after
     * another wait has synced the screen.
     */
    private fun gone(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()

    /**
     * Waits for the text and for spinners to go, then clicks. onNodeWithText needs exactly one
     * match, so the text must be unique on screen. Scrolling runs inside runCatching because
     * performScrollTo fails for nodes that have no scrollable parent.
     */
    private fun tap(text: String) {
        see(text)
        compose.waitForSpinners()
        val node = compose.onNodeWithText(text)
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    /**
     * Switches to the field tab and waits for its quick-actions section. The scenario is returned
     * so a test can reach the activity.
     */
    private fun openField(): ActivityScenario<MainActivity> {
        val scenario = AppHarness.launch()
        tap("现场")
        see("快捷作业")
        return scenario
    }

    @Test
    fun fieldTabShowsTodayTasksAndQuickEntries() {
        openField()
        // Before any punch, the punch card shows today's ISO date and the not-punched status.
        see("今日打卡 · $today")
        see("未打卡")
        see("锅炉压力容器定期检验")
        see("SAMPLE-20260101-001 · 化学需氧量")
        see("扫码追溯")
        // Another employee's task is not listed.
        assertTrue(gone("管道无损检测"))
    }

    @Test
    fun clockInShowsAddressFenceAndLandsInRecordsAndMonth() {
        openField()
        tap("去打卡")
        see("上海市黄浦区南京东路 100 号")
        see("已在「上海总部实验室」打卡范围内")
        tap("请选择项目")
        tap("滨江水厂水质检测")
        see("项目打卡")                                        // the punch context for the project is back
        // The scene chips scroll sideways; the page is scrolled to the section under them first.
        compose.onAllNodesWithText("关联项目")[0].performScrollTo()
        tap("外出")
        see("外出打卡")
        tap("上班打卡")
        // Polls the stub rather than the screen, because the punch counts only once the gateway
        // has stored it.
        compose.waitUntil(20_000) { myPunchesToday().isNotEmpty() }
        // single also asserts there is exactly one punch, so a double submit fails here.
        val p = myPunchesToday().single()
        assertEquals("clock_in", p.type)
        assertEquals("outing", p.scene)
        assertEquals("p-001", p.projectId)
        assertEquals("上海市黄浦区南京东路 100 号", p.address)
        // Today's records now hold the punch, and the next punch is the clock-out.
        see("下班打卡")
        see("今日记录")
        tap("月度考勤 ›")
        see("$today 上班打卡")
    }

    @Test
    fun outsideTheFenceARefusedPunchShowsTheGatewayMessageAndIsNotQueued() {
        // About 2 km north of the head office.
        locateAt(31.2500, 121.4737)
        openField()
        tap("去打卡")
        see("不在打卡范围内：距「上海总部实验室」")
        see("今天还没有打卡记录")
        // Meanwhile a clock-in reaches the gateway from another device.
        synchronized(gateway.state) {
            // The screen loaded before this punch was added, so it still shows no record when the
            // clock-in button is tapped.
            gateway.state.field.punches += Punch(
                "pc-other", "e-sh-001", null, "clock_in", LocalDate.now().atTime(8, 30), null, null, null,
                "AND-OTHER", false, "normal", "office", null, null, null,
            )
        }
        tap("上班打卡")
        // The gateway refuses the duplicate clock-in. The checks below show that the refusal does
        // not become an offline queue item and that no second punch is stored.
        see("已有上班打卡记录，请勿重复打卡")
        assertEquals(0, PendingPunchQueue.all().size)
        assertEquals(1, myPunchesToday().size)
    }

    @Test
    fun offlinePunchIsQueuedThenSyncedAndAConflictIsShown() {
        openField()
        tap("去打卡")
        see("已在「上海总部实验室」打卡范围内")
        // The port is kept so the restarted gateway listens at the address the app already uses.
        val port = URI(gateway.baseUrl).port
        gateway.stop()
        try {
            // With the gateway stopped, the punch cannot be sent and goes to the offline queue
            // instead.
            tap("上班打卡")
            see("已存入离线队列")
            assertEquals(1, PendingPunchQueue.count())
        } finally {
            // Restarted in finally, so a failing check above does not leave the gateway down for
            // the rest of the test.
            gateway.start(port)
        }
        // A punch queued for a day the gateway already has a clock-in for.
        var day = LocalDate.now().withDayOfMonth(1).minusMonths(1)
        // Moves to the first weekday of last month. If the 1st is a Saturday the loop stops on
        // Monday the 3rd, a day the attendance-month test relies on being seeded with a clock-in.
        while (day.dayOfWeek == DayOfWeek.SATURDAY || day.dayOfWeek == DayOfWeek.SUNDAY) day = day.plusDays(1)
        // Fixed client id offline-old, with that day's 08:58 passed as both time arguments.
        PendingPunchQueue.enqueue(PendingPunchItem("offline-old", "e-sh-001", "clock_in", "${day}T08:58:00", "${day}T08:58:00"))
        Espresso.pressBack()
        // Two items: today's clock-in queued while offline and the old one just added.
        see("有 2 条离线打卡待同步")
        tap("待同步")
        see("队列总数")
        // The gateway is held, so the pass stays running: no button can send a punch a second time.
        synchronized(gateway.state) {
            tap("全部补传")
            see("补传中…")
            compose.onNodeWithText("补传中…").assertIsNotEnabled()
            // There is one per-item resend button for each of the two queued items, and both stay
            // disabled while the pass runs.
            compose.onAllNodesWithText("补传").assertCountEquals(2).assertAll(isNotEnabled())
        }
        // Once the lock is released the pass finishes: today's punch is accepted and the old one
        // conflicts.
        see("队列已处理")
        see("⚠ 服务端已存在同类型打卡记录")
        // The stored punch carries the offline flag, showing it came through the queue.
        assertTrue(myPunchesToday().single().offline)
        // The accepted item leaves the queue, and only the conflicted one stays, with status
        // conflict.
        assertEquals(listOf("conflict"), PendingPunchQueue.all().map { it.status })
    }

    @Test
    fun lockScreenPunchAfterBiometricCheck() {
        // Set before the app opens, so the quick-punch page finds biometrics available.
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        openField()
        tap("快捷打卡")
        see("已开启指纹 / 人脸快捷打卡")
        see("已就绪")
        tap("验证并上班打卡")
        // Idling the main looper first lets the prompt appear, so the shadow has a current session
        // to authenticate.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        // The prompt hands the result over through delayed main-thread messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        compose.waitUntil(20_000) { myPunchesToday().isNotEmpty() }
        // Once the clock-in is recorded, the button switches to clock-out.
        see("验证并下班打卡")
        assertEquals("clock_in", myPunchesToday().single().type)
    }

    @Test
    fun attendanceMonthFiguresAndConfirmation() {
        openField()
        tap("月度考勤")
        val last = YearMonth.now().minusMonths(1)
        see(YearMonth.now().toString())
        // The current month is shown first, so one step back reaches last month.
        tap("‹")
        see(last.toString())
        // Every weekday of last month was seeded with a punch, so both figures are its weekday count.
        val weekdays = (1..last.lengthOfMonth()).map { last.atDay(it) }
            .count { it.dayOfWeek != DayOfWeek.SATURDAY && it.dayOfWeek != DayOfWeek.SUNDAY }
        // A 30-day month that starts on a Wednesday has 22 weekdays, for example, so two nodes
        // must read 22.0.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("$weekdays.0")).fetchSemanticsNodes().size == 2 }
        // The annual leave approved for three days last month (seeded), in hours.
        see("24.0")
        tap("确认本月考勤")
        see("已确认考勤")
        see("已通过")
        assertTrue(gone("确认本月考勤"))
        // Confirmations are keyed by employee id and YearMonth's yyyy-MM text, such as e-sh-001/
        // followed by last month.
        assertTrue(synchronized(gateway.state) { "e-sh-001/$last" in gateway.state.field.confirmed })
    }

    @Test
    fun scanOrTypedNumberOpensTheSampleAndABlankNumberIsRefused() {
        val scenario = openField()
        tap("扫码追溯")
        see("手动输入样品编号")
        // Three spaces count as blank, so the query is refused and the trace page does not open.
        compose.field(0).performTextInput("   ")
        tap("查询追溯")
        // waitForIdle lets any navigation settle before the check that the trace page is absent.
        compose.waitForIdle()
        assertTrue(gone("样品追溯"))
        // performTextReplacement replaces the spaces rather than appending to them.
        compose.field(0).performTextReplacement("SAMPLE-20260101-001")
        tap("查询追溯")
        see("样品追溯")
        see("SAMPLE-20260101-001")
        // Returns to the scan page to take the camera route.
        Espresso.pressBack()
        tap("打开相机扫码")
        compose.waitForIdle()
        // Robolectric records the camera intent instead of starting it. The test answers it with
        // RESULT_OK and a SCAN_RESULT extra, and the sample opens just as it did for a typed
        // number.
        scenario.onActivity { a ->
            val started = shadowOf(a).nextStartedActivityForResult
            shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "SAMPLE-20260101-002"))
        }
        see("样品追溯")
        see("SAMPLE-20260101-002")
    }
}
