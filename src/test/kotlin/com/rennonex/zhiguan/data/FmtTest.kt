/*
 * Pins Fmt's helpers to exact output strings. It covers money with a yuan sign and thousands
 * separators, a dash for null, rounded short amounts, month ends including a leap February, short
 * times, an inclusive day count and the labels shown on screens.
 */
package com.rennonex.zhiguan.data

import org.junit.Assert.assertEquals
import org.junit.Test

class FmtTest {
    @Test
    fun moneyAndNumbers() {
        assertEquals("¥1,234.50", Fmt.money(1234.5))
        assertEquals("—", Fmt.money(null))
        assertEquals("12,346", Fmt.moneyShort(12345.6))
        assertEquals("3.14", Fmt.number(3.14159, 2))
    }

    @Test
    fun datesAndTimes() {
        assertEquals("2024-02-29", Fmt.monthEnd("2024-02"))
        assertEquals("2026-04-30", Fmt.monthEnd("2026-04"))
        assertEquals("05-01 08:30", Fmt.shortTime("2026-05-01T08:30:15Z"))
        assertEquals("08:30", Fmt.hm("2026-05-01 08:30:15"))
        // Both end days count, so the first to the third of a month gives 3.
        assertEquals(3.0, Fmt.daysBetweenInclusive("2026-05-01", "2026-05-03"), 0.0)
        // With the start after the end the result is 1, not a negative or zero count.
        assertEquals(1.0, Fmt.daysBetweenInclusive("2026-05-03", "2026-05-01"), 0.0)
    }

    @Test
    fun labelsShownOnScreens() {
        assertEquals("138****5678", Fmt.maskPhone("13812345678"))
        assertEquals("迟到", Fmt.anomalyLabel(" LATE "))
        assertEquals("正常", Fmt.anomalyLabel(null))
        assertEquals("weird", Fmt.anomalyLabel("weird"))
    }
}
