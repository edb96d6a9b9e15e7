/*
 * Checks that AppLock.locked is observable Compose state. Text composed from it must switch when
 * lock and unlock are called, and locking twice must still leave it locked.
 */
package com.rennonex.zhiguan.ui.common

import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLockTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * AppLock is reached statically, so its state outlives a single test. Each test therefore
     * starts unlocked.
     */
    @Before
    fun reset() = AppLock.unlock()

    @Test
    fun lockAndUnlockRecomposeReaders() {
        compose.setContent { Text(if (AppLock.locked) "已锁定" else "未锁定") }
        compose.onNodeWithText("未锁定").assertExists()
        AppLock.lock()
        assertTrue(AppLock.locked)
        compose.onNodeWithText("已锁定").assertExists()
        AppLock.lock()
        assertTrue(AppLock.locked)
        AppLock.unlock()
        assertFalse(AppLock.locked)
        compose.onNodeWithText("未锁定").assertExists()
    }
}
