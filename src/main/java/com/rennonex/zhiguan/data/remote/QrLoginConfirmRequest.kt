/*
 * Carries the anti-phishing number sent when confirming a QR login.
 */
package com.rennonex.zhiguan.data.remote

data class QrLoginConfirmRequest(val antiPhishingNumber: String)
