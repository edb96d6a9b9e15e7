/*
 * Initializes SessionStore with the Application instance once per process, before any activity is
 * created.
 */
package com.rennonex.zhiguan

import android.app.Application
import com.rennonex.zhiguan.data.session.SessionStore

class EmployeeApp : Application() {
    override fun onCreate() {
        super.onCreate()
        SessionStore.init(this)
    }
}
