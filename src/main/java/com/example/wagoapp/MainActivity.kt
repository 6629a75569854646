package com.example.wagoapp

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.example.wagoapp.update.UpdateManager
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * One instance owns the WebView, the analytics handle and the update job. The bridge classes are
 * inner classes so they can read the activity's packageName, packageManager and firebaseAnalytics
 * directly.
 */
class MainActivity : ComponentActivity() {

    /**
     * Assigned only in initializeApp or initializeWebViewOnly. Reading it earlier throws
     * UninitializedPropertyAccessException, which is why onDestroy checks isInitialized first.
     */
    private lateinit var web: WebView
    /**
     * Fetched at the very start of onCreate in every process, so AndroidAnalyticsBridge can use it
     * whichever setup path built the WebView.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Holds the coroutine started by checkForUpdate so onDestroy can cancel it. It stays null when
     * initialization failed before the update check or the process is not the main one.
     */
    private var updateCheck: Job? = null
    /**
     * Starts false and is set to true only on the UI thread when Go startup fails. loadRemoteIndex
     * and loadGoServerIndex then return early, so a delayed load cannot replace the error page.
     */
    private var goServicesFailed = false

    companion object {
        /**
         * Tags the request made in requestPermissions; onRequestPermissionsResult ignores
         * callbacks that carry any other code.
         */
        private const val PERMISSION_REQUEST_CODE = 1001
        /**
         * Read by both checkPermissions and requestPermissions, and the latter asks only for the
         * entries that are not granted yet.
         */
        private val REQUIRED_PERMISSIONS = arrayOf(
            Manifest.permission.POST_NOTIFICATIONS,
        )
        /**
         * Used by loadLocalIndex and initializeWebViewOnly. While it is non-empty, both take the
         * delayed remote branch and never reach the local-file or Go-server fallbacks.
         */
        internal const val REMOTE_FRONTEND_URL = "https://frontend.example/#/login?channel=default"

        @JvmStatic
        fun logGoServicesStarted() {
            Log.d("WAGO_DEBUG", "✅ Go 服务已启动")
        }

        @JvmStatic
        fun loadRemoteIndex(activity: MainActivity) {
            if (activity.goServicesFailed) return // 保留 Go 服务启动失败页
            activity.web.loadUrl(REMOTE_FRONTEND_URL)
            Log.d("WAGO_DEBUG", "✅ 已加载远程前端: $REMOTE_FRONTEND_URL")
        }

        @JvmStatic
        fun loadGoServerIndex(activity: MainActivity) {
            if (activity.goServicesFailed) return
            activity.web.loadUrl("http://127.0.0.1:1337/")
            Log.d("WAGO_DEBUG", "✅ 已加载 Go 服务器: http://127.0.0.1:1337/")
        }

        /**
         * Pure aliases that delegate to loadRemoteIndex and loadGoServerIndex, so they carry the
         * same goServicesFailed guard.
         */
        @JvmStatic
        fun loadRemoteFrontend(activity: MainActivity) = loadRemoteIndex(activity)

        @JvmStatic
        fun loadGoServerPage(activity: MainActivity) = loadGoServerIndex(activity)

        @JvmStatic
        fun dismissDialog(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        configureSystemBars()

        Log.d("WAGO_DEBUG", "=== MainActivity onCreate started ===")

        // 检查是否在主进程
        val processName = getProcessName()
        Log.d("WAGO_DEBUG", "Process name: $processName")

        // A secondary process of the same app has a name that differs from packageName. It gets a
        // WebView only, because the database, the static files and the Go server are handled
        // solely by the main process.
        if (!processName.equals(packageName)) {
            // 子进程，只初始化 WebView，不启动 Go 服务
            Log.d("WAGO_DEBUG", "Not main process, skipping Go initialization")
            initializeWebViewOnly()
            return
        }

        // 在主进程中执行完整初始化
        if (checkPermissions()) {
            initializeApp()
        } else {
            requestPermissions()
        }
    }

    /**
     * Looks for the current pid among the running app processes and returns that entry's name. If
     * no entry matches, or the lookup throws (for example, iterating a null platform list), it
     * returns packageName, so onCreate then treats the process as the main one.
     */
    private fun getProcessName(): String {
        return try {
            val pid = android.os.Process.myPid()
            val manager = getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
            for (processInfo in manager.runningAppProcesses) {
                if (processInfo.pid == pid) {
                    return processInfo.processName
                }
            }
            packageName
        } catch (e: Exception) {
            packageName
        }
    }


    /**
     * Sorts REQUIRED_PERMISSIONS into granted and missing lists only so both can be logged. It
     * returns true only when the missing list is empty.
     */
    private fun checkPermissions(): Boolean {
        val missingPermissions = mutableListOf<String>()
        val grantedPermissions = mutableListOf<String>()

        for (permission in REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permission)
            } else {
                missingPermissions.add(permission)
            }
        }
        Log.d("WAGO_PERMISSIONS", "Granted permissions: $grantedPermissions")
        Log.d("WAGO_PERMISSIONS", "Missing permissions: $missingPermissions")

        return missingPermissions.isEmpty()
    }

    /**
     * Requests just the permissions still missing. The answer arrives later in
     * onRequestPermissionsResult, which is where initializeApp runs on this path.
     */
    private fun requestPermissions() {
        Log.d("WAGO_PERMISSIONS", "Requesting permissions...")
        val permissionsToRequest = mutableListOf<String>()

        for (permission in REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission)
            }
        }

        if (permissionsToRequest.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                permissionsToRequest.toTypedArray(),
                PERMISSION_REQUEST_CODE
            )
        }
    }

    /**
     * Both outcomes call initializeApp, so a denial only changes the log level. The permission
     * request prompts the user but never blocks startup.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // all() is true on an empty array, so a request interrupted with no results is logged
            // as fully granted; initializeApp follows in either case.
            val allGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }

            Log.d("WAGO_PERMISSIONS", "Permission request result: $allGranted")

            if (allGranted) {
                Log.d("WAGO_PERMISSIONS", "All permissions granted, initializing app")
                initializeApp()
            } else {
                Log.w("WAGO_PERMISSIONS", "Some permissions denied, but continuing with limited functionality")
                // 即使权限被拒绝，也继续初始化应用
                initializeApp()
            }
        }
    }

    /**
     * The steps run in a fixed order: create files/wago, install main.db, install static assets,
     * check the database again, start the update check, start the Go thread, then build and load
     * the WebView. An exception inside the try block switches to a bare error WebView with no
     * bridges and returns, so no frontend is loaded after a failed install.
     */
    private fun initializeApp() {
        Log.d("WAGO_DEBUG", "=== Initializing app with permissions granted ===")

        try {
            // apply { mkdirs() } returns the File itself, so wago is usable even when the
            // directory already existed and mkdirs returned false.
            val wago = File(applicationContext.filesDir, "wago").apply { mkdirs() }
            val dbPath = File(wago, "main.db").absolutePath

            Log.d("WAGO_DEBUG", "App files directory: ${applicationContext.filesDir.absolutePath}")
            Log.d("WAGO_DEBUG", "WAGO directory: ${wago.absolutePath}")
            Log.d("WAGO_DEBUG", "Target DB path: $dbPath")

            // 安装数据库
            Log.d("WAGO_DEBUG", "Starting database installation...")
            // A failed copy throws from here into the catch below, which shows the install error
            // page instead of starting the Go server.
            ensureDbInstalled(applicationContext)

            // 安装静态资源
            Log.d("WAGO_DEBUG", "Installing static assets...")
            ensureStaticAssetsInstalled(applicationContext)

            // 验证数据库
            val dbFile = File(dbPath)
            Log.i("WAGO_DB", "Final DB status: path=$dbPath, exists=${dbFile.exists()}")

            // Checks the file again as seen from this method. Together with the zero-size check
            // below, an install that left no usable file still ends on the error page rather than
            // reaching the Go server.
            if (!dbFile.exists()) {
                throw Exception("Database file not found after installation: $dbPath")
            }

            val dbSize = dbFile.length()
            Log.i("WAGO_DB", "✅ DB ready: size=$dbSize bytes, modified=${java.text.SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                java.util.Locale.getDefault()
            ).format(java.util.Date(dbFile.lastModified()))}")

            if (dbSize == 0L) {
                throw Exception("Database file is empty after installation")
            }

            // The coroutine is launched on Dispatchers.Main, so it starts only after this onCreate
            // pass hands control back to the main looper, and any update dialog appears over the
            // already built WebView.
            checkForUpdate()

            // 初始化 Go 服务
            Log.d("WAGO_DEBUG", "Starting Go services...")
            // Returns as soon as the worker thread has started. Readiness and failure are reported
            // later from that thread.
            initializeGoServices(wago.absolutePath, dbPath)

        } catch (e: Exception) {
            Log.e("WAGO_DEBUG", "❌ App initialization failed: ${e.message}", e)

            // 创建基本 WebView 显示错误
            val errorHtml = """
                <html><body style='font-family: Arial; padding: 20px; background: #f5f5f5;'>
                <div style='background: white; padding: 20px; border-radius: 8px; box-shadow: 0 2px 4px rgba(0,0,0,0.1);'>
                <h2 style='color: #d32f2f; margin-top: 0;'>🚫 应用初始化失败</h2>
                <p><strong>错误信息:</strong> ${e.message}</p>
                <p><strong>应用目录:</strong> ${applicationContext.filesDir.absolutePath}</p>
                <hr style='margin: 20px 0; border: none; border-top: 1px solid #eee;'>
                <p style='color: #666; font-size: 14px;'>
                请检查设备存储空间是否充足，或尝试重新安装应用。<br>
                详细错误信息请查看系统日志。
                </p>
                </div>
                </body></html>
            """.trimIndent()

            // A fresh WebView with default settings (JavaScript off, no bridges) is enough to
            // render static HTML; a null base URL loads the document as about:blank.
            web = WebView(this)
            setContentView(web)
            applyInsetsTo(web)
            web.loadDataWithBaseURL(null, errorHtml, "text/html", "UTF-8", null)
            return
        }

        // 创建 WebView
        web = WebView(this)
        setContentView(web)
        applyInsetsTo(web)
        // JavaScript must be on for the bridges registered below to be callable. Wide viewport
        // with overview mode fits the page to the screen width, and built-in zoom is enabled with
        // its on-screen buttons hidden.
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.settings.cacheMode = android.webkit.WebSettings.LOAD_DEFAULT
        web.settings.builtInZoomControls = true
        web.settings.displayZoomControls = false
        web.settings.useWideViewPort = true
        web.settings.loadWithOverviewMode = true
        web.settings.allowFileAccess = true
        web.settings.allowContentAccess = true
        // 允许 file:// 页面跨域访问
        web.settings.allowFileAccessFromFileURLs = true
        web.settings.allowUniversalAccessFromFileURLs = true
        // With mixed content never allowed, a page loaded over https cannot pull in http
        // subresources.
        web.settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW

        // 启用 Cookie 持久化
        val cookieManager = android.webkit.CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Third-party cookie acceptance is set per WebView, so this call has to be repeated for
        // every other WebView instance; initializeWebViewOnly does so.
        cookieManager.setAcceptThirdPartyCookies(web, true)
        Log.d("WAGO_DEBUG", "✅ Cookie 持久化已启用")

        // 注册 AppVersion bridge
        web.addJavascriptInterface(AppVersionBridge(), "AppVersionBridge")
        Log.d("WAGO_DEBUG", "✅ AppVersionBridge 已注册到 WebView")

        // 注册 AndroidAnalytics bridge（Firebase 自定义事件上报）
        web.addJavascriptInterface(AndroidAnalyticsBridge(), "AndroidAnalytics")
        Log.d("WAGO_ANALYTICS", "✅ AndroidAnalytics 已注册到 WebView")

        // An anonymous object works as a bridge because only its @JavascriptInterface methods are
        // exposed. openSocial passes both nullable arguments straight to TelegramIntents.open and
        // returns that Boolean to the page.
        web.addJavascriptInterface(object {
            @JavascriptInterface
            fun openSocial(channel: String?, link: String?): Boolean {
                val opened = TelegramIntents.open(this@MainActivity, channel, link)
                Log.d("TG_INTENT", "openSocial channel=$channel link=$link opened=$opened")
                return opened
            }
        }, "AndroidTelegram")
        Log.d("TG_INTENT", "✅ AndroidTelegram 已注册到 WebView")

        web.addJavascriptInterface(TelegramJsBridge(this), "TelegramJsBridge")
        Log.d("TG_INTENT", "✅ TelegramJsBridge 已注册到 WebView")

        // Unlike the other bridges, WaRealtimeBridge is handed the WebView itself, so it can only
        // be built after web exists.
        web.addJavascriptInterface(WaRealtimeBridge(this, web), "AndroidWaRealtime")
        Log.d("WAGO_DEBUG", "✅ AndroidWaRealtime（后端 /v1/user/wa/ws）已注册")

        // AndroidLogger / AndroidLog / NativeLogger 共用同一个日志桥
        val jsLogger = JsLogger()
        web.addJavascriptInterface(jsLogger, "AndroidLogger")
        web.addJavascriptInterface(jsLogger, "AndroidLog")
        web.addJavascriptInterface(jsLogger, "NativeLogger")
        Log.d("WAGO_DEBUG", "✅ AndroidLogger/AndroidLog/NativeLogger 已注册")

        web.webViewClient = MainWebViewClient(this)
        web.webChromeClient = MainWebChromeClient()

        // 加载本地页面
        loadLocalIndex()
    }

    /**
     * Each insets pass pads the WebView by the reported bar sizes and returns the insets
     * unconsumed. On API 33+ the top padding comes from the status bar alone, and the sides and
     * bottom from all system bars. For example, a 24 px status bar and a 48 px bottom navigation
     * bar give padding (0, 24, 0, 48).
     */
    private fun applyInsetsTo(view: WebView) {
        // Fill whole screen, but keep content out from under status/navigation bars by adding padding.
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(systemBars.left, statusBars.top, systemBars.right, systemBars.bottom)
            } else {
                @Suppress("DEPRECATION")
                run {
                    val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                }
            }
            insets
        }
    }

    /**
     * On API 33+ the window draws edge to edge, with transparent status and navigation bars; the
     * padding from applyInsetsTo keeps content clear of them. Older versions keep the decor fitted
     * to the bars, make only the status bar transparent, and let a swipe reveal bars that are
     * hidden. Both branches ask for dark icons on light bars.
     */
    private fun configureSystemBars() {
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            window.statusBarColor = Color.TRANSPARENT
            if (sdk >= Build.VERSION_CODES.O) {
                @Suppress("DEPRECATION")
                window.navigationBarColor = Color.TRANSPARENT
            }
            val controller = WindowCompat.getInsetsController(window, window.decorView)
            // 浅色状态栏、浅色导航栏
            controller.isAppearanceLightStatusBars = true
            controller.isAppearanceLightNavigationBars = true
        } else {
            WindowCompat.setDecorFitsSystemWindows(window, true)
            @Suppress("DEPRECATION")
            window.statusBarColor = Color.TRANSPARENT

            val controller = WindowCompat.getInsetsController(window, window.decorView)
            controller.isAppearanceLightStatusBars = true
            if (sdk >= Build.VERSION_CODES.O) {
                controller.isAppearanceLightNavigationBars = true
            }
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    // JavaScript接口
    inner class AppVersionBridge {
        private val TAG = "AppVersionBridge"

        /**
         * Builds a fallback with versionCode 1 and versionName "1.0.0". If JSONObject itself
         * fails, the same fields are returned as a literal string, so the page always gets a JSON
         * string back.
         */
        private fun getDefaultVersionInfo(): String {
            return try {
                val json = JSONObject().apply {
                    put("packageName", packageName)
                    put("versionCode", 1)
                    put("versionName", "1.0.0")
                }.toString()
                json
            } catch (e: Exception) {
                Log.e(TAG, "构建默认版本信息失败", e)
                "{\"packageName\":\"$packageName\",\"versionCode\":1,\"versionName\":\"1.0.0\"}"
            }
        }

        @JavascriptInterface
        fun getVersionInfo(): String {
            return try {
                val packageManager = packageManager
                val packageName = packageName

                // 获取 PackageInfo（兼容API 33+）
                val packageInfo: PackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getPackageInfo(
                        packageName,
                        PackageManager.PackageInfoFlags.of(0)
                    )
                } else {
                    @Suppress("DEPRECATION")
                    packageManager.getPackageInfo(packageName, 0)
                }

                // 获取 versionCode（兼容不同版本）
                val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode.toInt()
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo.versionCode
                }

                val jsonString = JSONObject().apply {
                    put("packageName", packageName)
                    put("versionCode", versionCode)
                    // PackageInfo.versionName may be null; the page then sees "1.0.0".
                    put("versionName", packageInfo.versionName ?: "1.0.0")
                }.toString()
                Log.d(TAG, "返回版本信息: $jsonString")
                jsonString

            } catch (e: PackageManager.NameNotFoundException) {
                Log.e(TAG, "获取版本信息失败: PackageInfo未找到", e)
                getDefaultVersionInfo()
            } catch (e: Exception) {
                Log.e(TAG, "获取版本信息失败", e)
                getDefaultVersionInfo()
            }
        }
    }

    /**
     * Turns event names and JSON parameters sent by the page into Firebase Analytics events. Names
     * are forced into lowercase letters, digits and underscores, then cut to 40 characters, the
     * name length Firebase accepts.
     */
    inner class AndroidAnalyticsBridge {
        /**
         * Lowercases first so capitals survive as letters, then replaces every other character
         * with one underscore. It prefixes "e_" when the result is empty or starts with a digit or
         * underscore. "Add-To Cart" becomes "add_to_cart", "1st" becomes "e_1st", and "" becomes
         * "e_". The prefix is added before take(40), so a 40-character name starting with a digit
         * loses its last two characters.
         */
        private fun sanitizeEventName(raw: String): String {
            val cleaned = raw
                .lowercase(Locale.ROOT)
                .replace(Regex("[^a-z0-9_]"), "_")
            val safe = if (cleaned.isEmpty() || !cleaned[0].isLetter()) "e_$cleaned" else cleaned
            return safe.take(40)
        }

        /**
         * Follows the same rules as sanitizeEventName but with the prefix "p_". Distinct raw keys
         * can collapse to one name: "a-b" and "a b" both become "a_b", and the later key
         * overwrites the earlier one in the Bundle.
         */
        private fun sanitizeParamName(raw: String): String {
            val cleaned = raw
                .lowercase(Locale.ROOT)
                .replace(Regex("[^a-z0-9_]"), "_")
            val safe = if (cleaned.isEmpty() || !cleaned[0].isLetter()) "p_$cleaned" else cleaned
            return safe.take(40)
        }

        @JavascriptInterface
        fun logEvent(eventName: String?, paramsJson: String?) {
            if (eventName == null) return
            val safeEvent = sanitizeEventName(eventName)
            if (safeEvent.isBlank()) return

            val bundle = Bundle()
            if (!paramsJson.isNullOrBlank()) {
                try {
                    val obj = JSONObject(paramsJson)
                    obj.keys().forEach { key ->
                        val safeKey = sanitizeParamName(key)
                        if (safeKey.isBlank()) return@forEach
                        // Numbers are widened to long or double, booleans become "true"/"false"
                        // strings, JSON null drops the key, and nested objects or arrays are
                        // stored as their JSON text. For example,
                        // {"amount":5,"ok":true,"tags":[1]} gives amount=5L, ok="true" and
                        // tags="[1]".
                        when (val value = obj.opt(key)) {
                            is Int -> bundle.putLong(safeKey, value.toLong())
                            is Long -> bundle.putLong(safeKey, value)
                            is Float -> bundle.putDouble(safeKey, value.toDouble())
                            is Double -> bundle.putDouble(safeKey, value)
                            is Boolean -> bundle.putString(safeKey, value.toString())
                            JSONObject.NULL -> Unit
                            else -> bundle.putString(safeKey, value.toString())
                        }
                    }
                } catch (e: JSONException) {
                    Log.w("WAGO_ANALYTICS", "解析事件参数失败: ${e.message}")
                } catch (e: Exception) {
                    Log.w("WAGO_ANALYTICS", "处理事件参数失败: ${e.message}")
                }
            }

            firebaseAnalytics.logEvent(safeEvent, bundle)
            // The log line shows the raw paramsJson, not the sanitized Bundle that was actually
            // sent.
            Log.d("WAGO_ANALYTICS", "上报事件: $safeEvent, params=$paramsJson")
        }
    }

    /**
     * Everything runs on a plain new thread, because it sleeps and makes HTTP calls, and Android
     * rejects network calls on the main thread. The sequence is: validate the file, log
     * diagnostics, call StartServer by reflection, poll /server/ok until it returns 200, then log
     * database access. Any exception shows the Go error page and sets goServicesFailed.
     */
    private fun initializeGoServices(dataDir: String, dbPath: String) {
        Log.d("WAGO_DEBUG", "=== Initializing Go services ===")
        Log.d("WAGO_DEBUG", "Data directory: $dataDir")
        Log.d("WAGO_DEBUG", "Database path: $dbPath")

        Thread {
            try {
                // 验证数据库文件
                val dbFile = File(dbPath)
                // initializeApp already checked the file. A failure here throws into the catch
                // below, so it produces the Go error page rather than the install error page.
                if (!dbFile.exists()) {
                    throw Exception("Database file not found: $dbPath")
                }
                if (dbFile.length() == 0L) {
                    throw Exception("Database file is empty: $dbPath")
                }
                Log.d("WAGO_DEBUG", "Database file verified: ${dbFile.length()} bytes")

                // 诊断数据库文件
                diagnoseDatabase(dbPath)

                // 1. 跳过 InitDatabase（主数据库表已存在）
                Log.d("WAGO_DEBUG", "Step 1: Skipping database initialization (tables already exist)")

                // 2. 启动 Go 服务器
                Log.d("WAGO_DEBUG", "Step 2: Starting Go server...")
                Log.d("WAGO_DEBUG", "Database path for Go server: $dbPath")
                // Host, port and database path are passed as three strings. The returned string is
                // only logged, so success is judged solely by the health check that follows.
                val serverResult = callGoMethod("StartServer", "127.0.0.1", "1337", dbPath)
                Log.d("WAGO_DEBUG", "Server start result: $serverResult")

                // 3. 等待 Go 服务器就绪
                Log.d("WAGO_DEBUG", "Step 3: Waiting for server to be ready...")
                var serverReady = false
                var attempts = 0
                // Each attempt sleeps 500 ms first, so 15 attempts spend 7,500 ms sleeping, which
                // is the figure in the failure message. With the 2,000 ms connect and read
                // timeouts, a server that accepts but never answers can stretch the loop to about
                // 15 × 4,500 = 67,500 ms.
                val maxAttempts = 15

                while (!serverReady && attempts < maxAttempts) {
                    Thread.sleep(500)
                    attempts++

                    try {
                        Log.d("WAGO_DEBUG", "Health check attempt $attempts/$maxAttempts: Connecting to http://127.0.0.1:1337/server/ok")
                        val url = URL("http://127.0.0.1:1337/server/ok")
                        val conn = url.openConnection() as HttpURLConnection
                        conn.connectTimeout = 2000
                        conn.readTimeout = 2000
                        conn.requestMethod = "GET"
                        // Connection: close stops each probe from leaving a kept-alive socket
                        // behind between attempts.
                        conn.setRequestProperty("Connection", "close")

                        val responseCode = conn.responseCode
                        Log.d("WAGO_DEBUG", "Health check attempt $attempts: response code = $responseCode, message = ${conn.responseMessage}")

                        // Only status 200 counts as ready. Any other status is logged, and the
                        // loop keeps polling until the attempts run out.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            serverReady = true
                            Log.d("WAGO_DEBUG", "✅ Server is ready and responding after $attempts attempts")
                        } else {
                            Log.w("WAGO_DEBUG", "Server responded with non-200 code: $responseCode")
                        }
                        conn.disconnect()
                    } catch (e: java.net.SocketTimeoutException) {
                        // 超时时服务器可能还在启动
                        Log.d("WAGO_DEBUG", "Health check attempt $attempts: Connection timeout (server may still be starting)")
                    } catch (e: java.net.ConnectException) {
                        // 连接被拒绝时服务器可能还在启动
                        Log.d("WAGO_DEBUG", "Health check attempt $attempts: Connection refused (server may still be starting): ${e.message}")
                    } catch (e: Exception) {
                        // 其他异常记录为警告
                        Log.w("WAGO_DEBUG", "Health check attempt $attempts failed: ${e.javaClass.simpleName}: ${e.message}")
                    }
                }

                if (!serverReady) {
                    Log.e("WAGO_DEBUG", "❌ Server failed to start after $maxAttempts attempts (${maxAttempts * 500}ms)")
                    Log.e("WAGO_DEBUG", "This may indicate:")
                    Log.e("WAGO_DEBUG", "  1. Go server failed to bind to port 1337")
                    Log.e("WAGO_DEBUG", "  2. Network permissions issue")
                    Log.e("WAGO_DEBUG", "  3. Port 1337 is already in use")
                    // The causes listed above are only log text. Throwing here is what switches
                    // the page to the error view.
                    throw Exception("Go server failed to start or is not responding after ${maxAttempts * 500}ms")
                }

                // 4. 验证数据库访问（服务器正常启动后）
                verifyDatabaseAccess(dbPath)

                // 5. 在 UI 线程记录服务已启动
                runOnUiThread(ActionRunnable(0))
                Log.d("WAGO_DEBUG", "✅ Go services initialized successfully")

            } catch (e: Exception) {
                Log.e("WAGO_DEBUG", "❌ Go services initialization error: ${e.message}", e)

                // Runs on the UI thread because the WebView and the flag read by the companion
                // loaders both belong there. The flag is set before the error HTML loads, so any
                // delayed frontend load that fires afterwards returns without replacing it.
                runOnUiThread {
                    goServicesFailed = true
                    val errorHtml = """
                        <html><body style='font-family: Arial; padding: 20px;'>
                        <h2 style='color: red;'>Go服务启动失败</h2>
                        <p><strong>错误信息:</strong> ${e.message}</p>
                        <p><strong>数据目录:</strong> $dataDir</p>
                        <p><strong>数据库路径:</strong> $dbPath</p>
                        <p>请检查日志获取更多信息。</p>
                        </body></html>
                    """.trimIndent()

                    web.loadDataWithBaseURL(null, errorHtml, "text/html", "UTF-8", null)
                }
            }
        }.start()
    }

    /**
     * 只初始化 WebView，不启动 Go 服务（用于子进程）
     */
    private fun initializeWebViewOnly() {
        Log.d("WAGO_DEBUG", "=== Initializing WebView only (non-main process) ===")

        // 创建 WebView
        web = WebView(this)
        setContentView(web)
        applyInsetsTo(web)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.settings.cacheMode = android.webkit.WebSettings.LOAD_DEFAULT
        web.settings.builtInZoomControls = true
        web.settings.displayZoomControls = false
        web.settings.useWideViewPort = true
        web.settings.loadWithOverviewMode = true
        web.settings.allowFileAccess = true
        web.settings.allowContentAccess = true
        web.settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW

        // 启用 Cookie 持久化
        val cookieManager = android.webkit.CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(web, true)
        Log.d("WAGO_DEBUG", "✅ Cookie 持久化已启用 (non-main process)")

        web.webViewClient = MainWebViewClient(this)
        web.webChromeClient = MainWebChromeClient()

        // 注册 AppVersion bridge
        web.addJavascriptInterface(AppVersionBridge(), "AppVersionBridge")
        Log.d("WAGO_DEBUG", "✅ AppVersionBridge 已注册到 WebView (non-main process)")

        // 注册 AndroidAnalytics bridge（Firebase 自定义事件上报）
        web.addJavascriptInterface(AndroidAnalyticsBridge(), "AndroidAnalytics")
        Log.d("WAGO_ANALYTICS", "✅ AndroidAnalytics 已注册到 WebView (non-main process)")

        web.addJavascriptInterface(object {
            @JavascriptInterface
            fun openSocial(channel: String?, link: String?): Boolean {
                val opened = TelegramIntents.open(this@MainActivity, channel, link)
                Log.d("TG_INTENT", "openSocial(non-main) channel=$channel link=$link opened=$opened")
                return opened
            }
        }, "AndroidTelegram")
        Log.d("TG_INTENT", "✅ AndroidTelegram 已注册到 WebView (non-main process)")

        web.addJavascriptInterface(TelegramJsBridge(this), "TelegramJsBridge")
        Log.d("TG_INTENT", "✅ TelegramJsBridge 已注册到 WebView (non-main process)")

        // 注册 AndroidWaRealtime bridge（后端 /v1/user/wa/ws）
        web.addJavascriptInterface(WaRealtimeBridge(this, web), "AndroidWaRealtime")
        Log.d("WAGO_DEBUG", "✅ AndroidWaRealtime（后端 /v1/user/wa/ws）已注册 (non-main process)")

        // AndroidLogger / AndroidLog / NativeLogger 共用同一个日志桥
        val jsLogger = JsLogger()
        web.addJavascriptInterface(jsLogger, "AndroidLogger")
        web.addJavascriptInterface(jsLogger, "AndroidLog")
        web.addJavascriptInterface(jsLogger, "NativeLogger")
        Log.d("WAGO_DEBUG", "✅ AndroidLogger/AndroidLog/NativeLogger 已注册 (non-main process)")

        // 在子进程中直接加载远程前端或本地文件
        val remoteUrl = REMOTE_FRONTEND_URL
        if (remoteUrl.isNotEmpty()) {
            Log.d("WAGO_DEBUG", "📱 使用远程前端: $remoteUrl")
            // 延迟 1 秒在主线程加载
            Handler(Looper.getMainLooper()).postDelayed(MainActivityRunnable(this, 2), 1000)
        } else {
            val staticDir = File(applicationContext.filesDir, "static")
            val indexFile = File(staticDir, "index.html")

            if (indexFile.exists()) {
                val fileUrl = "file://${indexFile.absolutePath}"
                Log.d("WAGO_DEBUG", "📱 使用 file:// 协议加载本地文件: $fileUrl")
                web.loadUrl(fileUrl)
                Log.d("WAGO_DEBUG", "✅ 已加载本地文件: $fileUrl")
            } else {
                Log.w("WAGO_DEBUG", "⚠️ 本地文件不存在，使用 Go 服务器: http://127.0.0.1:1337/")
                // 延迟加载 Go 服务器
                Handler(Looper.getMainLooper()).postDelayed(MainActivityRunnable(this, 3), 2000)
            }
        }
    }

    /**
     * Chooses among three sources, in this order: the remote frontend, the
     * filesDir/static/index.html installed by ensureStaticAssetsInstalled, then the Go server
     * after 2,000 ms. Only the file case loads immediately; the other two are posted to the main
     * Looper.
     */
    private fun loadLocalIndex() {
        Log.d("WAGO_DEBUG", "=== Loading frontend page ===")

        val remoteUrl = REMOTE_FRONTEND_URL
        if (remoteUrl.isNotEmpty()) {
            Log.d("WAGO_DEBUG", "📱 使用远程前端: $remoteUrl")
            Handler(Looper.getMainLooper()).postDelayed(MainActivityRunnable(this, 0), 1000)
            return
        }

        val staticDir = java.io.File(applicationContext.filesDir, "static")
        val indexFile = java.io.File(staticDir, "index.html")

        if (indexFile.exists()) {
            val fileUrl = "file://" + indexFile.absolutePath
            Log.d("WAGO_DEBUG", "📱 使用 file:// 协议加载本地文件: $fileUrl")
            web.loadUrl(fileUrl)
            Log.d("WAGO_DEBUG", "✅ 已加载本地文件: $fileUrl")
        } else {
            Log.w("WAGO_DEBUG", "⚠️ 本地文件不存在，使用 Go 服务器: http://127.0.0.1:1337/")
            // 延迟加载 Go 服务器
            Handler(Looper.getMainLooper()).postDelayed(MainActivityRunnable(this, 1), 2000)
        }
    }

    /**
     * Installs hooks in the page that wrap fetch and XMLHttpRequest, inspect JSON responses, and
     * report matching API calls through window.AndroidAnalytics. The
     * window.__androidFbHookInstalled flag makes repeat calls on the same document do nothing. A
     * new page load clears window state, so it must be called again for each page, on the UI
     * thread as evaluateJavascript requires. A null view is ignored.
     */
    fun injectFirebaseWebTracker(view: WebView?) {
        if (view == null) return
        // classify fires only when the response parses as JSON with code 200, and one URL can fire
        // several events. For example, a fetch to /api/user/login returning {"code":200} calls
        // AndroidAnalytics.logEvent("login", "{\"method\":\"account\"}"). The fetch hook reads a
        // clone, so the page still receives an unread body. The request body is taken only from
        // init.body, or from the argument to XHR send.
        val script = """
            (function () {
              if (window.__androidFbHookInstalled) return;
              window.__androidFbHookInstalled = true;
              
              function send(name, params) {
                try {
                  if (window.AndroidAnalytics && typeof window.AndroidAnalytics.logEvent === 'function') {
                    window.AndroidAnalytics.logEvent(name, JSON.stringify(params || {}));
                  }
                } catch (e) {}
              }
        
              function classify(url, reqBody, resp) {
                try {
                  if (!resp || Number(resp.code) !== 200) return;
                  var u = String(url || '').toLowerCase();
                  var body = String(reqBody || '').toLowerCase();
        
                  if (u.indexOf('/user/login') >= 0) {
                    send('login', { method: 'account' });
                  }
                  if (u.indexOf('/user/register') >= 0 || u.indexOf('/user/sign') >= 0) {
                    send('sign_up', { method: 'account' });
                  }
                  if (u.indexOf('/withdraw') >= 0 && (u.indexOf('/create') >= 0 || u.indexOf('/submit') >= 0 || u.indexOf('/apply') >= 0)) {
                    send('withdraw_submit', { entry_point: 'app' });
                  }
                  if ((u.indexOf('whatsapp') >= 0 || u.indexOf('/wa') >= 0) &&
                      (u.indexOf('bind') >= 0 || u.indexOf('link') >= 0 || u.indexOf('connect') >= 0 || u.indexOf('account') >= 0)) {
                    send('wa_account_link', { channel: 'whatsapp' });
                  }
                  if (u.indexOf('selfsend') >= 0 || u.indexOf('self_send') >= 0 || u.indexOf('self-send') >= 0 ||
                      (u.indexOf('/whatsapp/task/requesttask') >= 0 && (body.indexOf('self') >= 0 || body.indexOf('manual') >= 0))) {
                    send('select_content', { content_type: 'self_send', item_id: 'afkaccount' });
                  }
                } catch (e) {}
              }
        
              var rawFetch = window.fetch;
              if (typeof rawFetch === 'function') {
                window.fetch = function (input, init) {
                  var reqUrl = (typeof input === 'string') ? input : ((input && input.url) || '');
                  var reqBody = (init && init.body) ? String(init.body) : '';
                  return rawFetch.apply(this, arguments).then(function (res) {
                    try {
                      var cloned = res.clone();
                      cloned.text().then(function (txt) {
                        try {
                          var json = JSON.parse(txt);
                          classify(reqUrl, reqBody, json);
                        } catch (e) {}
                      });
                    } catch (e) {}
                    return res;
                  });
                };
              }
        
              var rawOpen = XMLHttpRequest.prototype.open;
              var rawSend = XMLHttpRequest.prototype.send;
              XMLHttpRequest.prototype.open = function (method, url) {
                this.__trackUrl = url || '';
                return rawOpen.apply(this, arguments);
              };
              XMLHttpRequest.prototype.send = function (body) {
                this.__trackBody = body ? String(body) : '';
                this.addEventListener('load', function () {
                  try {
                    var txt = this.responseText;
                    if (!txt) return;
                    var json = JSON.parse(txt);
                    classify(this.__trackUrl, this.__trackBody, json);
                  } catch (e) {}
                });
                return rawSend.apply(this, arguments);
              };
        
              function emitAfkScreenView() {
                try {
                  var hash = String(location.hash || '').toLowerCase();
                  if (hash.indexOf('afkaccount') >= 0) {
                    send('screen_view', { firebase_screen: 'AFKAccount', firebase_screen_class: 'WebView' });
                  }
                } catch (e) {}
              }
        
              emitAfkScreenView();
              window.addEventListener('hashchange', emitAfkScreenView);
            })();
        """.trimIndent()

        // The null callback discards the script's result. Errors in the tracking code are caught
        // inside the script, and the wrapped fetch still resolves with the original Response. A
        // screen_view for AFKAccount is sent at injection and on each hashchange whose hash
        // contains "afkaccount".
        view.evaluateJavascript(script, null)
    }

    /**
     * CookieManager keeps cookies in memory and writes them later. Flushing here stores them even
     * if the process is killed while the app is in the background.
     */
    override fun onPause() {
        super.onPause()
        android.webkit.CookieManager.getInstance().flush()
        Log.d("WAGO_DEBUG", "✅ Activity 暂停，Cookie 已保存")
    }

    /**
     * Cancels the update coroutine and disconnects the realtime manager, flushes cookies, then
     * destroys the WebView; super.onDestroy comes last. The isInitialized check covers an activity
     * that ends before any WebView was built, for example while the permission prompt is still
     * open.
     */
    override fun onDestroy() {
        updateCheck?.cancel()
        com.example.wagoapp.WaUserRealtimeManager.INSTANCE.disconnect()
        android.webkit.CookieManager.getInstance().flush()
        Log.d("WAGO_DEBUG", "✅ Activity 销毁前，Cookie 已保存")
        if (::web.isInitialized) {
            web.destroy()
        }
        super.onDestroy()
    }

    /**
     * runCatching swallows any exception thrown by the check, and every result other than
     * UpdateAvailable is ignored, so a failed check shows nothing. The scope uses
     * Dispatchers.Main, so the dialog is built on the UI thread.
     */
    private fun checkForUpdate() {
        val updateManager = UpdateManager(this)
        updateCheck = CoroutineScope(Dispatchers.Main).launch {
            runCatching { updateManager.checkForUpdate() }.onSuccess { result ->
                when (result) {
                    is com.example.wagoapp.update.UpdateResult.UpdateAvailable -> {
                        showUpdateDialog(
                            result.versionName,
                            result.description,
                            result.downloadUrl,
                            updateManager
                        )
                    }
                    else -> { /* 无更新或检查失败：静默 */ }
                }
            }
        }
    }

    /**
     * The dialog is non-cancelable, so back presses and outside taps cannot close it; only the
     * "立即更新" or "稍后提醒" button does. Only the first starts downloadAndInstall.
     */
    fun showUpdateDialog(
        versionName: String,
        description: String,
        downloadUrl: String,
        updateManager: UpdateManager
    ) {
        AlertDialog.Builder(this)
            .setTitle("发现新版本 v$versionName")
            .setMessage(description)
            .setPositiveButton("立即更新") { _, _ ->
                downloadAndInstall(downloadUrl, updateManager)
            }
            .setNegativeButton("稍后提醒", DialogClickListener())
            .setCancelable(false)
            .show()
    }

    /**
     * A non-cancelable dialog shows progress until UpdateManager reports success or an error. On
     * an error it is dismissed and replaced by a separate dialog showing the error text.
     */
    private fun downloadAndInstall(downloadUrl: String, updateManager: UpdateManager) {
        Log.d("WAGO_UPDATE", "Starting download: $downloadUrl")

        val progressDialog = AlertDialog.Builder(this)
            .setTitle("正在下载更新")
            .setMessage("请稍候...")
            .setCancelable(false)
            .create()
        progressDialog.show()

        updateManager.downloadAndInstall(
            downloadUrl = downloadUrl,
            onProgress = { downloaded, total ->
                val percent = if (total > 0) (downloaded * 100 / total).toInt() else 0
                progressDialog.setMessage("下载中... $percent%")
            },
            onSuccess = { progressDialog.dismiss() },
            onError = { error ->
                progressDialog.dismiss()
                AlertDialog.Builder(this)
                    .setTitle("下载失败")
                    .setMessage(error)
                    .setNegativeButton("取消", DialogClickListener())
                    .show()
            }
        )
    }

    /**
     * The install counts as done only when main.db exists, is non-empty, and the .db_initialized
     * sentinel exists; otherwise both files are deleted and the asset is copied again. The
     * sentinel is written only after the copy is verified, so an interrupted copy leaves no
     * sentinel and is redone on the next launch. A missing sentinel replaces whatever main.db
     * held, including data the Go server wrote.
     */
    private fun ensureDbInstalled(context: Context) {
        Log.d("WAGO_DB", "=== Starting database installation check ===")

        val wagoDir = File(context.filesDir, "wago")
        if (!wagoDir.exists()) {
            wagoDir.mkdirs()
            Log.d("WAGO_DB", "Created wago directory: ${wagoDir.absolutePath}")
        }

        val dbFile = File(wagoDir, "main.db")
        val sentinel = File(wagoDir, ".db_initialized")

        Log.d("WAGO_DB", "Target DB path: ${dbFile.absolutePath}")
        Log.d("WAGO_DB", "DB exists: ${dbFile.exists()}, size: ${if (dbFile.exists()) dbFile.length() else 0}")
        Log.d("WAGO_DB", "Sentinel exists: ${sentinel.exists()}")

        // 如果数据库已存在且有效，跳过安装
        if (dbFile.exists() && dbFile.length() > 0 && sentinel.exists()) {
            Log.i("WAGO_DB", "✅ Database already installed: main.db (size=${dbFile.length()} bytes)")
            return
        }

        Log.i("WAGO_DB", "📋 Installing database from assets (exists=${dbFile.exists()}, size=${if (dbFile.exists()) dbFile.length() else 0})")

        try {
            // 删除旧文件
            if (dbFile.exists()) {
                val oldSize = dbFile.length()
                dbFile.delete()
                Log.i("WAGO_DB", "🗑️ Deleted existing database file (was $oldSize bytes)")
            }
            if (sentinel.exists()) {
                sentinel.delete()
                Log.d("WAGO_DB", "Deleted old sentinel file")
            }

            // 从assets复制数据库
            Log.d("WAGO_DB", "📥 Starting database copy from assets...")
            copyAssetToFile(context, "main.db", dbFile)

            val finalSize = dbFile.length()
            Log.d("WAGO_DB", "📊 Copy verification: exists=${dbFile.exists()}, size=$finalSize")

            if (dbFile.exists() && finalSize > 0) {
                Log.i("WAGO_DB", "✅ Database copied successfully: $finalSize bytes")

                // 创建sentinel文件
                val timestamp = System.currentTimeMillis()
                // Only the sentinel's existence is checked later; the millisecond timestamp inside
                // it is just recorded and logged.
                sentinel.writeText(timestamp.toString())
                Log.i("WAGO_DB", "🏁 Database installation completed, sentinel created (timestamp: $timestamp)")

                // 验证文件头
                try {
                    // Reads up to 16 header bytes for the log only. A failure here is logged and
                    // does not undo the install.
                    val header = ByteArray(16)
                    dbFile.inputStream().use { it.read(header) }
                    val headerStr = String(header, 0, minOf(16, header.size))
                    Log.d("WAGO_DB", "DB header verification: ${headerStr.take(10)}...")
                } catch (e: Exception) {
                    Log.w("WAGO_DB", "Could not verify DB header: ${e.message}")
                }
            } else {
                val errorMsg = "Database copy verification failed: exists=${dbFile.exists()}, size=$finalSize"
                throw Exception(errorMsg)
            }
        } catch (e: Exception) {
            // Removing both files means the next launch starts a fresh install. The rethrow makes
            // initializeApp show its error page.
            Log.e("WAGO_DB", "❌ Database installation failed", e)
            // 清理失败的安装
            if (dbFile.exists()) {
                dbFile.delete()
                Log.d("WAGO_DB", "Cleaned up failed database file")
            }
            if (sentinel.exists()) {
                sentinel.delete()
                Log.d("WAGO_DB", "Cleaned up sentinel file")
            }
            throw e
        }
    }

    /**
     * Streams the asset in 8,192-byte chunks into a freshly deleted target, syncs it to storage,
     * and rejects a 0-byte result. On any failure it deletes the partial file and rethrows.
     */
    private fun copyAssetToFile(context: Context, assetName: String, targetFile: File) {
        // 确保父目录存在
        val parentDir = targetFile.parentFile
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs()
            Log.d("WAGO_DB", "Created directory: ${parentDir.absolutePath}")
        }

        try {
            // 强制删除已存在的目标文件
            if (targetFile.exists()) {
                val oldSize = targetFile.length()
                targetFile.delete()
                Log.d("WAGO_DB", "Deleted existing file: ${targetFile.name} (was $oldSize bytes)")
            }

            // 使用 asset 流进行拷贝
            context.assets.open(assetName).use { input ->
                FileOutputStream(targetFile).use { output ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    var totalBytes = 0L

                    // read returns -1 at end of stream. Only bytesRead bytes are written, because
                    // the last chunk is usually shorter than the buffer.
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        totalBytes += bytesRead.toLong()
                    }
                    output.flush()
                    // 确保写入磁盘
                    output.fd.sync()

                    Log.i("WAGO_DB", "Copied $totalBytes bytes from asset '$assetName'")
                }
            }

            // 验证文件大小
            val finalSize = targetFile.length()
            Log.i("WAGO_DB", "Copy completed: '$assetName' -> ${targetFile.absolutePath} (${finalSize} bytes)")

            if (finalSize == 0L) {
                throw Exception("Copy resulted in 0-byte file")
            }

        } catch (e: Exception) {
            Log.e("WAGO_DB", "Force copy asset failed: $assetName -> ${targetFile.absolutePath}", e)
            // 清理失败的复制
            if (targetFile.exists()) {
                targetFile.delete()
            }
            throw e
        }
    }

    /**
     * Logging only; every failure is caught, so it never stops startup. It runs before StartServer
     * and checks the 16-byte SQLite header, whose text begins "SQLite format 3". It then opens the
     * file read-only with Android's SQLite to list all tables, and the ones whose names start with
     * "whatsmeow".
     */
    private fun diagnoseDatabase(dbPath: String) {
        Log.d("WAGO_DB_DIAG", "=== 数据库诊断开始 ===")

        val dbFile = File(dbPath)
        Log.d("WAGO_DB_DIAG", "数据库路径: $dbPath")
        Log.d("WAGO_DB_DIAG", "文件存在: ${dbFile.exists()}")
        Log.d("WAGO_DB_DIAG", "文件大小: ${dbFile.length()} bytes")
        Log.d("WAGO_DB_DIAG", "文件权限: 可读=${dbFile.canRead()}, 可写=${dbFile.canWrite()}")
        Log.d("WAGO_DB_DIAG", "父目录: ${dbFile.parentFile?.absolutePath}")
        Log.d("WAGO_DB_DIAG", "父目录存在: ${dbFile.parentFile?.exists()}")

        // 检查文件头（SQLite魔数）
        try {
            val header = ByteArray(16)
            val read = dbFile.inputStream().use { it.read(header) }
            // read returns how many bytes it actually read. Callers have already rejected empty
            // files, so here it lies between 1 and 16.
            val headerStr = String(header, 0, minOf(read, 16))
            Log.d("WAGO_DB_DIAG", "SQLite文件头: ${headerStr.take(10)}...")

            if (headerStr.startsWith("SQLite format 3")) {
                Log.d("WAGO_DB_DIAG", "✅ 确认为有效的SQLite数据库文件")
            } else {
                Log.w("WAGO_DB_DIAG", "⚠️ 文件头不匹配SQLite格式")
            }
        } catch (e: Exception) {
            Log.e("WAGO_DB_DIAG", "读取文件头失败: ${e.message}")
        }

        // 尝试使用Android原生SQLite API打开数据库（用于诊断）
        try {
            val db = android.database.sqlite.SQLiteDatabase.openDatabase(
                dbPath,
                null,
                android.database.sqlite.SQLiteDatabase.OPEN_READONLY
            )
            Log.d("WAGO_DB_DIAG", "✅ Android原生SQLite API可以打开数据库")

            // 查询表信息
            val cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)
            val tables = mutableListOf<String>()
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0))
            }
            cursor.close()
            Log.d("WAGO_DB_DIAG", "数据库表: ${tables.joinToString(", ")}")

            // 检查关键表
            val keyTables = tables.filter { it.startsWith("whatsmeow") }
            Log.d("WAGO_DB_DIAG", "WhatsApp表: ${keyTables.joinToString(", ")}")

            db.close()
        } catch (e: Exception) {
            Log.e("WAGO_DB_DIAG", "❌ Android原生SQLite API无法打开数据库: ${e.message}")
            Log.e("WAGO_DB_DIAG", "这可能是App Inspection看不到数据库的原因")
        }

        Log.d("WAGO_DB_DIAG", "=== 数据库诊断结束 ===")
    }

    /**
     * Gives a rough log signal only. A modification time within the last 10,000 ms is taken as a
     * sign the Go server has touched the file: modified 4,000 ms ago gives 4000 < 10000 and the
     * positive message. It also reports the -wal and -shm files SQLite keeps beside a database in
     * WAL mode. Nothing here throws or changes state.
     */
    private fun verifyDatabaseAccess(dbPath: String) {
        Log.d("WAGO_DB_ACCESS", "=== 验证数据库访问 ===")

        try {
            // 检查数据库文件的最后修改时间
            val dbFile = File(dbPath)
            val lastModified = dbFile.lastModified()
            val currentTime = System.currentTimeMillis()
            val timeDiff = currentTime - lastModified

            Log.d("WAGO_DB_ACCESS", "数据库最后修改时间: ${java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(java.util.Date(lastModified))}")
            Log.d("WAGO_DB_ACCESS", "距离现在: ${timeDiff / 1000}秒")

            // 如果文件最近被修改过，说明Go服务可能正在使用它
            if (timeDiff < 10000) { // 10秒内
                Log.d("WAGO_DB_ACCESS", "✅ 数据库文件最近被访问，Go服务可能正在使用")
            } else {
                Log.w("WAGO_DB_ACCESS", "⚠️ 数据库文件较久未被修改，Go服务可能未正常访问")
            }

            // 检查WAL文件
            val walFile = File("$dbPath-wal")
            val shmFile = File("$dbPath-shm")

            Log.d("WAGO_DB_ACCESS", "WAL文件存在: ${walFile.exists()}, 大小: ${if (walFile.exists()) walFile.length() else 0}")
            Log.d("WAGO_DB_ACCESS", "SHM文件存在: ${shmFile.exists()}, 大小: ${if (shmFile.exists()) shmFile.length() else 0}")

            if (walFile.exists() && walFile.length() > 0) {
                Log.d("WAGO_DB_ACCESS", "✅ WAL文件存在且有内容，表明数据库正在使用WAL模式")
            }

        } catch (e: Exception) {
            Log.e("WAGO_DB_ACCESS", "验证数据库访问时出错: ${e.message}")
        }

        Log.d("WAGO_DB_ACCESS", "=== 数据库访问验证结束 ===")
    }

    /**
     * Keeps filesDir/static in step with the installed app version. The copy runs when the
     * directory or its .version marker is missing, or when the marker's number differs from
     * longVersionCode. A copy first deletes the whole directory, and the marker is written last,
     * so a failed copy leaves no marker and is retried on the next launch.
     */
    private fun ensureStaticAssetsInstalled(context: Context) {
        val staticDir = File(context.filesDir, "static")
        val versionFile = File(staticDir, ".version")

        Log.d("WAGO_STATIC", "Checking static assets in: ${staticDir.absolutePath}")

        // 获取应用版本号
        val packageInfo = try {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: Exception) {
            Log.w("WAGO_STATIC", "Failed to get package version: ${e.message}")
            null
        }

        // If the package lookup failed, the current version is 0. An unreadable or non-numeric
        // marker also reads as 0, and in that case the two match and no copy happens.
        val currentVersionCode = packageInfo?.longVersionCode ?: 0L

        // 检查是否需要复制
        var needsCopy = false

        if (!staticDir.exists()) {
            Log.d("WAGO_STATIC", "Static directory does not exist, will copy")
            needsCopy = true
        } else if (!versionFile.exists()) {
            Log.d("WAGO_STATIC", "Version file does not exist, will copy")
            needsCopy = true
        } else {
            // 检查版本号
            var savedVersion = 0L
            try {
                savedVersion = versionFile.readText().trim().toLongOrNull() ?: 0L
            } catch (e: Exception) {
                Log.w("WAGO_STATIC", "Failed to read version file: ${e.message}")
            }
            if (savedVersion != currentVersionCode) {
                Log.d("WAGO_STATIC", "Version mismatch (saved=$savedVersion, current=$currentVersionCode), will copy")
                needsCopy = true
            } else {
                Log.d("WAGO_STATIC", "Static assets are up to date (version=$currentVersionCode), skipping copy")
            }
        }

        if (needsCopy) {
            Log.d("WAGO_STATIC", "Installing static assets...")
            // 清空旧目录
            if (staticDir.exists()) {
                staticDir.deleteRecursively()
            }
            // The marker lives inside this directory, so deleteRecursively removes it as well, and
            // it has to be rewritten after the copy.
            staticDir.mkdirs()

            // 拷贝assets/static/到filesDir/static/
            try {
                copyAssetDirectory(context, "static", staticDir)

                // 写入版本标记
                try {
                    // A failed marker write is only logged. The next launch then sees no marker
                    // and copies everything again.
                    versionFile.writeText(currentVersionCode.toString())
                    Log.d("WAGO_STATIC", "Version file created: $currentVersionCode")
                } catch (e: Exception) {
                    Log.w("WAGO_STATIC", "Failed to create version file: ${e.message}")
                }

                Log.i("WAGO_STATIC", "Static assets installed successfully")
                // Logs the installed tree, within the depth and entry limits of
                // logStaticDirectory.
                logStaticDirectory(staticDir, "WAGO_STATIC", 0)
            } catch (e: Exception) {
                Log.e("WAGO_STATIC", "Failed to install static assets: ${e.message}", e)
                throw e
            }
        }
    }

    /**
     * AssetManager.list returns an empty array for a file, so an empty listing is copied as a file
     * to targetDir; otherwise each child is handled the same way. For example,
     * assets/static/js/app.js is reached via "static", then "static/js", and lands at
     * filesDir/static/js/app.js.
     */
    private fun copyAssetDirectory(context: Context, assetPath: String, targetDir: File) {
        val assetManager = context.assets
        val files = assetManager.list(assetPath) ?: emptyArray()

        if (files.isEmpty()) {
            // 这是一个文件，不是目录
            assetManager.open(assetPath).use { input ->
                targetDir.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            return
        }

        // 这是一个目录，递归处理
        if (!targetDir.exists()) {
            targetDir.mkdirs()
        }

        files.forEach { fileName ->
            val childAssetPath = if (assetPath.isEmpty()) fileName else "$assetPath/$fileName"
            val childTargetFile = File(targetDir, fileName)

            // 检查是否是目录
            val childFiles = assetManager.list(childAssetPath) ?: emptyArray()
            if (childFiles.isEmpty()) {
                // 是文件，直接复制
                assetManager.open(childAssetPath).use { input ->
                    childTargetFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
            } else {
                // 是目录，递归处理
                copyAssetDirectory(context, childAssetPath, childTargetFile)
            }
        }
    }

    /**
     * Logs at most 20 entries per directory, in listFiles order, and descends while indent is 2 or
     * less; directories found at indent 2 are named but not entered. In the worst case that is 20
     * + 400 + 8,000 = 8,420 lines. A path that is not a directory makes listFiles return null, and
     * nothing is logged.
     */
    private fun logStaticDirectory(dir: File, tag: String, indent: Int) {
        if (indent > 2) return // 限制递归深度

        val indentStr = "  ".repeat(indent)
        dir.listFiles()?.take(20)?.forEach { file ->
            if (file.isDirectory) {
                Log.d(tag, "$indentStr[DIR] ${file.name}")
                logStaticDirectory(file, tag, indent + 1)
            } else {
                Log.d(tag, "$indentStr${file.name} (${file.length()} bytes)")
            }
        }
    }

    /**
     * Finds the first candidate class that exists and has a public method with this many String
     * parameters, calls it statically with params, and returns the result if it is a String, else
     * null. The first letter is lowercased, so "StartServer" becomes "startServer"; methodName
     * must be non-empty. Any exception, even one thrown inside the called method, moves on to the
     * next class, and when every class fails it throws "not found".
     */
    private fun callGoMethod(methodName: String, vararg params: String): String? {
        // 候选类名（按优先级尝试）
        val candidates = listOf(
            "go.mobile.Mobile",
            "mobile.Mobile",
            "wago.Mobile",
            "com.example.mobile.Mobile"
        )

        // 方法名首字母转小写
        val goMethodName = methodName[0].toString().lowercase(Locale.ROOT) + methodName.substring(1)

        Log.d("WAGO_DEBUG", "Attempting to call $goMethodName with ${params.size} parameters")
        Log.d("WAGO_DEBUG", "Parameters: ${params.joinToString(", ")}")

        for (className in candidates) {
            try {
                Log.d("WAGO_DEBUG", "Trying class: $className")
                val clazz = Class.forName(className)
                Log.d("WAGO_DEBUG", "Class found: $className")

                // 根据参数数量选择合适的方法
                val method = when (params.size) {
                    // Every branch looks up a method whose parameters are all String, matching the
                    // String-only vararg passed in.
                    0 -> clazz.getMethod(goMethodName)
                    1 -> clazz.getMethod(goMethodName, String::class.java)
                    2 -> clazz.getMethod(goMethodName, String::class.java, String::class.java)
                    3 -> clazz.getMethod(
                        goMethodName,
                        String::class.java,
                        String::class.java,
                        String::class.java
                    )

                    else -> clazz.getMethod(goMethodName, *Array(params.size) { String::class.java })
                }

                method.isAccessible = true
                Log.d("WAGO_DEBUG", "Method found: $goMethodName with ${params.size} parameters")

                // The null receiver means only a static method can succeed. For an instance
                // method, invoke throws NullPointerException, which the generic catch below treats
                // like any other failure.
                val result = method.invoke(null, *params)
                val stringResult = result as? String
                Log.d("WAGO_DEBUG", "Called $goMethodName: $stringResult")
                return stringResult

            } catch (_: ClassNotFoundException) {
                Log.d("WAGO_DEBUG", "Class not found: $className")
                continue
            } catch (_: NoSuchMethodException) {
                Log.d("WAGO_DEBUG", "Method not found: $goMethodName with ${params.size} parameters in $className")
                // 尝试列出类中的方法信息以便调试
                try {
                    val methods = Class.forName(className).declaredMethods
                    Log.d("WAGO_DEBUG", "Available methods in $className:")
                    methods.forEach { method ->
                        Log.d("WAGO_DEBUG", "  - ${method.name}(${method.parameterTypes.joinToString(", ") { it.name }})")
                    }
                } catch (e: Exception) {
                    // 忽略反射错误
                }
                continue
            } catch (e: Exception) {
                Log.d("WAGO_DEBUG", "Failed to call $goMethodName on $className: ${e.message}")
                Log.d("WAGO_DEBUG", "Exception type: ${e::class.java.simpleName}")
                continue
            }
        }
        throw Exception("Method $goMethodName not found in any candidate class")
    }
}
