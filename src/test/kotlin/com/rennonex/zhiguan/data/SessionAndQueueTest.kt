/*
 * Runs on Robolectric with the real application context, which SessionStore.init receives before
 * every test. One test checks that clear ends the login but keeps the remembered account and the
 * lock settings, and drops the account only once remembering is turned off. The other walks
 * PendingPunchQueue through enqueue, conflict marking, reset and removal, watching count after
 * each step.
 */
package com.rennonex.zhiguan.data

import androidx.test.core.app.ApplicationProvider
import com.rennonex.zhiguan.data.local.PendingPunchQueue
import com.rennonex.zhiguan.data.session.SessionStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionAndQueueTest {
    @Before
    fun init() = SessionStore.init(ApplicationProvider.getApplicationContext())

    @Test
    fun clearKeepsRememberedAccountAndLockSettings() {
        // rememberAccount is left as it is here, which is why the first clear keeps lastAccount.
        SessionStore.token = "t"
        SessionStore.lastAccount = "zhangsan"
        SessionStore.appLockEnabled = true
        SessionStore.appLockTimeoutMinutes = 10
        SessionStore.biometricLogin = true
        SessionStore.clear()
        assertFalse(SessionStore.isLoggedIn)
        assertEquals("zhangsan", SessionStore.lastAccount)
        assertTrue(SessionStore.appLockEnabled)
        assertEquals(10, SessionStore.appLockTimeoutMinutes)
        assertTrue(SessionStore.biometricLogin)

        SessionStore.rememberAccount = false
        SessionStore.clear()
        assertNull(SessionStore.lastAccount)
        assertFalse(SessionStore.rememberAccount)
    }

    @Test
    fun queueIgnoresSameDayRepeatsAndTracksConflicts() {
        val first = PendingPunchQueue.newItem("e1", "clock_in", "一号楼", 30.1, 120.2, deviceId = "AND-1")
        PendingPunchQueue.enqueue(first)
        PendingPunchQueue.enqueue(PendingPunchQueue.newItem("e1", "clock_in", "二号楼", null, null, deviceId = "AND-1"))
        PendingPunchQueue.enqueue(PendingPunchQueue.newItem("e1", "clock_out", null, null, null, deviceId = "AND-1"))
        // The second clock_in for e1 on the same day is dropped, so only the first clock_in and
        // the clock_out remain, giving 2.
        assertEquals(2, PendingPunchQueue.count())
        assertEquals(first.clientSubmitId, first.toPayload().clientSubmitId)

        PendingPunchQueue.markConflict(first.clientSubmitId, "已有打卡")
        // count leaves out items marked as conflicts, so it falls from 2 to 1 while the item stays
        // in all() with its reason.
        assertEquals(1, PendingPunchQueue.count())
        assertEquals("已有打卡", PendingPunchQueue.all().first { it.clientSubmitId == first.clientSubmitId }.conflictReason)
        PendingPunchQueue.resetPending(first.clientSubmitId)
        // resetPending makes the conflicted item count again, back to 2.
        assertEquals(2, PendingPunchQueue.count())
        PendingPunchQueue.remove(first.clientSubmitId)
        assertEquals(listOf("clock_out"), PendingPunchQueue.all().map { it.punchType })
    }
}
