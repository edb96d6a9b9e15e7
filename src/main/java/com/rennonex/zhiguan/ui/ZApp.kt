/*
 * Builds the app's root screen: a navigation host that starts at "splash", a bottom tab bar under
 * it, and a lock overlay drawn over both. A lifecycle observer, the session-expiry collector and
 * the overlay share state through SessionStore (login flag, lock switch, timeout, background
 * timestamp) and AppLock.locked. On ON_STOP the observer writes the background time. On ON_START
 * it compares that time with the timeout and may call AppLock.lock(), which shows the overlay.
 * Unlocking writes a fresh timestamp. Choosing the password path, or a session-expiry event, logs
 * out and resets the back stack to "login".
 */
package com.rennonex.zhiguan.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.rennonex.zhiguan.AppViewModel
import com.rennonex.zhiguan.data.remote.AuthEvents
import com.rennonex.zhiguan.data.session.SessionStore
import com.rennonex.zhiguan.ui.auth.ForgotPasswordScreen
import com.rennonex.zhiguan.ui.auth.LoginScreen
import com.rennonex.zhiguan.ui.auth.SplashScreen
import com.rennonex.zhiguan.ui.biz.BizHubScreen
import com.rennonex.zhiguan.ui.common.AppLock
import com.rennonex.zhiguan.ui.common.AppLockScreen
import com.rennonex.zhiguan.ui.common.AutoUpdatePrompt
import com.rennonex.zhiguan.ui.common.biometricReady
import com.rennonex.zhiguan.ui.contacts.ContactListScreen
import com.rennonex.zhiguan.ui.contacts.EmployeeDetailScreen
import com.rennonex.zhiguan.ui.field.StandardExamScreen
import com.rennonex.zhiguan.ui.field.TrainingScreen
import com.rennonex.zhiguan.ui.field.WorkHourScreen
import com.rennonex.zhiguan.ui.message.MessageListScreen
import com.rennonex.zhiguan.ui.profile.ChangePasswordScreen
import com.rennonex.zhiguan.ui.profile.CustomerServiceScreen
import com.rennonex.zhiguan.ui.profile.FeedbackScreen
import com.rennonex.zhiguan.ui.profile.HelpCenterScreen
import com.rennonex.zhiguan.ui.profile.LoginSecurityScreen
import com.rennonex.zhiguan.ui.profile.MyApplicationsScreen
import com.rennonex.zhiguan.ui.profile.PersonalInfoScreen
import com.rennonex.zhiguan.ui.profile.ProfileScreen
import com.rennonex.zhiguan.ui.profile.QrLoginScreen
import com.rennonex.zhiguan.ui.profile.SettingsScreen
import com.rennonex.zhiguan.ui.field.AttendanceScreen
import com.rennonex.zhiguan.ui.field.FieldScreen
import com.rennonex.zhiguan.ui.field.LockPunchScreen
import com.rennonex.zhiguan.ui.field.PunchScreen
import com.rennonex.zhiguan.ui.field.ScanScreen
import com.rennonex.zhiguan.ui.field.SyncCenterScreen
import com.rennonex.zhiguan.ui.home.HomeScreen
import com.rennonex.zhiguan.ui.payroll.BankScreen
import com.rennonex.zhiguan.ui.payroll.PayslipDetailScreen
import com.rennonex.zhiguan.ui.payroll.PayslipScreen
import com.rennonex.zhiguan.ui.payroll.TaxScreen
import com.rennonex.zhiguan.ui.apply.ExpenseRecordScreen
import com.rennonex.zhiguan.ui.apply.ExpenseScreen
import com.rennonex.zhiguan.ui.apply.LeaveScreen
import com.rennonex.zhiguan.ui.apply.OutTripScreen
import com.rennonex.zhiguan.ui.apply.OvertimeScreen
import com.rennonex.zhiguan.ui.apply.PunchFixScreen
import com.rennonex.zhiguan.ui.apply.TripScreen
import com.rennonex.zhiguan.ui.nav.BottomBar
import com.rennonex.zhiguan.ui.nav.Routes
import com.rennonex.zhiguan.ui.sign.SignatureScreen
import com.rennonex.zhiguan.ui.todo.TodoListScreen

/**
 * 应用根导航。
 * 底部 TabBar 仅在主页分支下显示。
 */
@Composable
fun ZApp(model: AppViewModel = viewModel()) {
    // The controller is remembered, so it survives recomposition. Every navigate call below,
    // including those in lambdas created later, goes through this same instance.
    val nav = rememberNavController()
    // This is observed as state. Each navigation recomposes ZApp, so showTabs, the back handler
    // and the overlay condition are always evaluated against the current destination.
    val entry by nav.currentBackStackEntryAsState()
    val route = entry?.destination?.route
    // The tab bar and the back override both depend on this flag. A route counts as a tab page
    // only when Routes.tabOf returns non-null for it.
    val showTabs = Routes.tabOf(route) != null

    // 进后台时记录「回后台时刻」；回前台若超过宽限期则锁屏
    val lifecycleOwner = LocalLifecycleOwner.current
    // The context is the key of the remember below, so biometric readiness is checked again only
    // when the context changes.
    val context = LocalContext.current
    // 生物识别可用性按 context 记忆，避免重组时重复检测
    val bioReady = remember(context) { context.biometricReady() }

    // 版本更新提示
    AutoUpdatePrompt()

    // Both values are effect keys. If the owner or bioReady changes, the old observer is removed
    // and a new one captures the new bioReady, so two observers never run at once.
    DisposableEffect(lifecycleOwner, bioReady) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // The time is recorded only while logged in. A stop while logged out leaves
                // whatever timestamp was stored before.
                Lifecycle.Event.ON_STOP ->
                    if (SessionStore.isLoggedIn) SessionStore.lastBackgroundAt = System.currentTimeMillis()
                // All three conditions must hold. If the lock switch is off or biometrics are not
                // ready, returning to the foreground never locks, however long the app was away.
                Lifecycle.Event.ON_START ->
                    if (SessionStore.isLoggedIn && SessionStore.appLockEnabled && bioReady) {
                        val left = SessionStore.lastBackgroundAt
                        // The timeout is in minutes and is converted to milliseconds. For example,
                        // 5 minutes gives 300000 ms. A 240000 ms absence does not lock, while
                        // exactly 300000 ms does because the test is >=. A timeout of 0 locks on
                        // every return.
                        val graceMs = SessionStore.appLockTimeoutMinutes * 60_000L
                        // A stored value of 0 means no background time was recorded, and it is
                        // treated as over the grace period, so the app locks.
                        val overGrace = left == 0L || System.currentTimeMillis() - left >= graceMs
                        if (overGrace) AppLock.lock()
                    }
                else -> Unit
            }
        }
        // The observer is added while the lifecycle is already running. It acts on later ON_STOP
        // and ON_START events.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // 会话过期：跳回登录页
    LaunchedEffect(Unit) {
        // Keyed on Unit, this collector lives as long as ZApp stays in composition and handles
        // every expiry event, each one in turn.
        AuthEvents.expired.collect {
            // Navigation runs in the callback that logout is given. popUpTo(0) inclusive empties
            // the whole stack, so Back cannot return to a page from the expired session.
            model.logout {
                nav.navigate("login") { popUpTo(0) { inclusive = true } }
            }
        }
    }

    // 系统返回键：在主页分支中按返回时，一律回到首页，不退出应用。
    // 二级及更深（showTabs=false）时让系统原生 pop 返回上一层。
    BackHandler(enabled = showTabs && route != "home") {
        // Popping home inclusively before pushing home leaves a single home entry. Repeated Back
        // presses on tab pages therefore never stack extra copies. On "home" itself the handler is
        // disabled and the system handles Back.
        nav.navigate("home") {
            popUpTo("home") { inclusive = true }
        }
    }

    // The outer Box lets the lock overlay, composed after the Column, sit on top of both the pages
    // and the tab bar.
    Box(Modifier.fillMaxSize()) {
    Column(Modifier.fillMaxSize()) {
        // weight(1f) gives the pages all the height the bottom bar does not take, so the bar keeps
        // its own height at the bottom.
        Box(Modifier.weight(1f)) {
            // Each destination below receives the same nav, and many also receive the shared
            // model, so screens navigate and read app state through these two objects.
            NavHost(navController = nav, startDestination = "splash") {
            // ── 启动页 / 登录 ──
            composable("splash") { SplashScreen(nav, model) }
            composable("login") { LoginScreen(nav, model) }
            composable("forgot_password") { ForgotPasswordScreen(nav) }
            // ── 一级页（Tab） ──
            composable("home") { HomeScreen(nav, model) }
            composable("todos") { TodoListScreen(nav) }
            composable("field") { FieldScreen(nav) }
            composable("messages") { MessageListScreen(nav, model) }
            composable("profile") { ProfileScreen(nav, model) }
            // The ...Route(nav) and ...Destination(nav) calls are evaluated first, and the result
            // is invoked with this composable's receiver scope and its back stack entry.
            composable(
                "todo_detail/{id}",
                arguments = listOf(navArgument("id") { type = NavType.StringType }),
            ) { TodoDetailRoute(nav)(this, it) }
            composable(
                "approval_detail/{taskId}",
                arguments = listOf(navArgument("taskId") { type = NavType.StringType }),
            ) { ApprovalDetailRoute(nav)(this, it) }
            composable("settings") { SettingsScreen(nav, model) }
            composable("login_security") { LoginSecurityScreen(nav, model) }
            composable("qr_login") { QrLoginScreen(nav) }
            composable("change_password") { ChangePasswordScreen(nav, model) }
            composable("personal_info") { PersonalInfoScreen(nav, model) }
            composable("my_applications") { MyApplicationsScreen(nav) }
            composable("help") { HelpCenterScreen(nav) }
            // ── 薪酬 / 流程 / 项目 / 同事 ──
            composable("payslip") { PayslipScreen(nav) }
            // {id} is a required path segment, so "payslip_detail" with no id does not match this
            // route.
            composable(
                "payslip_detail/{id}",
                arguments = listOf(navArgument("id") { type = NavType.StringType }),
            ) { PayslipDetailScreen(nav) }
            composable("tax") { TaxScreen(nav) }
            composable("bank") { BankScreen(nav) }
            composable("leave") { LeaveScreen(nav) }
            composable("overtime") { OvertimeScreen(nav) }
            composable("punch_fix") { PunchFixScreen(nav) }
            composable("trip") { TripScreen(nav) }
            composable("out_trip") { OutTripScreen(nav) }
            composable("expense") { ExpenseScreen(nav) }
            composable("expense_record") { ExpenseRecordScreen(nav) }
            composable("punch") { PunchScreen(nav) }
            composable("attendance") { AttendanceScreen(nav) }
            composable("scan") { ScanScreen(nav) }
            // sampleNo is an optional query argument that defaults to "". Plain "sample" therefore
            // matches and yields an empty sampleNo.
            composable(
                "sample?sampleNo={sampleNo}",
                arguments = listOf(navArgument("sampleNo") { type = NavType.StringType; defaultValue = "" }),
            ) { SampleTraceRoute(nav)(this, it) }
            composable("testing") { TestingListRoute(nav)(this, it) }
            composable(
                "testing_entry/{taskId}",
                arguments = listOf(navArgument("taskId") { type = NavType.StringType }),
            ) { TestingEntryRoute(nav)(this, it) }
            composable(
                "message_detail/{id}",
                arguments = listOf(navArgument("id") { type = NavType.StringType }),
            ) { MessageDetailRoute(nav, model)(this, it) }
            composable("projects") { ProjectListRoute(nav)(this, it) }
            composable(
                "project_detail/{id}",
                arguments = listOf(navArgument("id") { type = NavType.StringType }),
            ) { ProjectDetailRoute(nav)(this, it) }
            composable("report") { ReportRoute(nav)(this, it) }
            composable("contacts") { ContactListScreen(nav) }
            composable(
                "employee_detail/{id}",
                arguments = listOf(navArgument("id") { type = NavType.StringType }),
            ) { EmployeeDetailScreen(nav) }
            // ── 绩效考核 / 客户贡献 / 锁定打卡 / 离线同步 ──
            composable("performance") { PerformanceDestination(nav)(this, it) }
            composable("customer_contribution") { CustomerContributionDestination(nav)(this, it) }
            composable("lock_punch") { LockPunchScreen(nav) }
            composable("sync_center") { SyncCenterScreen(nav) }
            // ── 业务流程 ──
            composable("sample_receive") { SampleReceiveDestination(nav)(this, it) }
            composable("inspection_reports") { InspectionReportListDestination(nav)(this, it) }
            composable(
                "report_detail/{id}",
                arguments = listOf(navArgument("id") { type = NavType.StringType }),
            ) { ReportDetailDestination(nav)(this, it) }
            composable("audit_records") { AuditRecordDestination(nav)(this, it) }
            composable("work_hours") { WorkHourScreen(nav) }
            composable("trainings") { TrainingScreen(nav) }
            composable("standard_exam") { StandardExamScreen(nav) }

            // ── 签字 ──
            composable("signature") { SignatureScreen(nav) }
            // kind and id must appear in the path. title and no are optional query arguments
            // defaulting to "", so "sign_detail/a/1" alone matches.
            composable(
                "sign_detail/{kind}/{id}?title={title}&no={no}",
                arguments = listOf(
                    navArgument("kind") { type = NavType.StringType },
                    navArgument("id") { type = NavType.StringType },
                    navArgument("title") { type = NavType.StringType; defaultValue = "" },
                    navArgument("no") { type = NavType.StringType; defaultValue = "" },
                ),
            ) { SignDetailDestination(nav)(this, it) }
            // ── 手写笔迹签字 ──
            composable(
                "handwriting/{kind}/{id}?title={title}",
                arguments = listOf(
                    navArgument("kind") { type = NavType.StringType },
                    navArgument("id") { type = NavType.StringType },
                    navArgument("title") { type = NavType.StringType; defaultValue = "" },
                ),
            ) { HandwritingDestination(nav)(this, it) }

            // ── 业务中台 ──
            composable("biz_hub") { BizHubScreen(nav) }
            // module selects the list. biz_detail below needs both module and id as path segments.
            composable(
                "biz_list/{module}",
                arguments = listOf(navArgument("module") { type = NavType.StringType }),
            ) { BizListDestination(nav)(this, it) }
            composable(
                "biz_detail/{module}/{id}",
                arguments = listOf(
                    navArgument("module") { type = NavType.StringType },
                    navArgument("id") { type = NavType.StringType },
                ),
            ) { BizDetailDestination(nav)(this, it) }

            // ── 智能客服 + 意见反馈 ──
            composable("customer_service") { CustomerServiceScreen(nav) }
            composable("feedback") { FeedbackScreen(nav) }
            }
        }
        // 仅在主页分支下显示底部 TabBar
        if (showTabs) {
            // Unread state is read only inside this branch, so the tab bar's badge is subscribed
            // only while the bar is composed.
            val unread by model.unread
            BottomBar(
                currentRoute = route,
                unreadCount = unread,
                onNavigate = { dest ->
                    nav.navigate(dest) {
                        popUpTo("home") { saveState = true }
                        // Tapping the tab that is already shown does not push a duplicate copy of
                        // it.
                        launchSingleTop = true
                        // Saved state is restored for every tab except "home", which keeps its
                        // existing entry beneath.
                        restoreState = dest != "home"
                    }
                },
            )
        }
    }
    // 人脸锁覆盖层：登录后、非登录/启动页、且开关已触发时盖在所有内容之上
    if (AppLock.locked && SessionStore.isLoggedIn && route != null && route != "login" && route != "splash") {
        // The overlay is shown only when the lock is set, a user is logged in and a real page
        // other than login or splash is showing. It covers everything, but the BackHandler above
        // still follows showTabs. Unlocking stores a new background time so a later check starts
        // from now. The password path clears the lock before logging out, so the overlay is gone
        // when login appears.
        AppLockScreen(
            onUnlocked = {
                SessionStore.lastBackgroundAt = System.currentTimeMillis()
                AppLock.unlock()
            },
            onUsePassword = {
                AppLock.unlock()
                model.logout {
                    // This is the same reset as session expiry: the stack is emptied and replaced
                    // by "login".
                    nav.navigate("login") { popUpTo(0) { inclusive = true } }
                }
            },
        )
    }
    }
}
