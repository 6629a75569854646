package com.example.wagoapp

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * 主 WebViewClient
 * 负责处理 WebView 页面加载、错误处理和 URL 重定向
 */
class MainWebViewClient(private val activity: MainActivity) : WebViewClient() {
    
    /**
     * Legacy overload, which WebView calls below API 24. It copies the request-based overload
     * below, so any change to the rules must be made in both.
     */
    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url != null) {
            // 检测 Vue Router hash 路由，重定向到正确的入口文件
            if (url == "file:///" || url.startsWith("file:///#")) {
                Log.d("WAGO_DEBUG", "🔀 检测到 Vue Router hash 路由（旧API），重定向: $url")
                val hashPath = if (url.contains("#")) {
                    url.substring(url.indexOf("#"))
                } else {
                    ""
                }
                
                val staticDir = File(activity.applicationContext.filesDir, "static")
                val indexFile = File(staticDir, "index.html")
                
                // When index.html is absent the URL falls through. It is not http(s), so the
                // method returns false and WebView loads it unchanged.
                if (indexFile.exists()) {
                    val correctUrl = "file://${indexFile.absolutePath}$hashPath"
                    Log.d("WAGO_DEBUG", "✅ 重定向到: $correctUrl")
                    view?.loadUrl(correctUrl)
                    return true
                } else {
                    Log.w("WAGO_DEBUG", "⚠️ index.html 不存在，无法重定向")
                }
            }
            // 检测下载链接和外部站点，使用系统浏览器处理
            if ((url.startsWith("http://") || url.startsWith("https://")) && 
                (url.contains(".apk") || url.contains("download") || isForeignSite(url))) {
                Log.d("WAGO_DEBUG", "🌐 检测到下载链接，使用系统浏览器打开: $url")
                try {
                    // NEW_TASK opens the handling app in its own task. startActivity throws when
                    // no installed app can handle the URL.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    activity.startActivity(intent)
                    return true
                } catch (e: Exception) {
                    // When no app can handle the URL, this falls through and the WebView loads it
                    // itself, unless it is a foreign site.
                    Log.e("WAGO_DEBUG", "❌ 打开浏览器失败", e)
                }
            }
        }
        // False lets the WebView load the URL itself; a foreign site never loads beside the bridges.
        return url != null && isForeignSite(url)
    }
    
    /** An http(s) page that is neither the local Go server nor the remote frontend. */
    private fun isForeignSite(url: String): Boolean {
        val uri = Uri.parse(url)
        return (uri.scheme == "http" || uri.scheme == "https") &&
            uri.host != "127.0.0.1" && uri.host != Uri.parse(MainActivity.REMOTE_FRONTEND_URL).host
    }
    
    /**
     * Request-based overload, used on API 24 and later, with the same rules applied to the request
     * URL as a string. A null request yields false, so WebView goes on with the load.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString()
        if (url != null) {
            // 检测 Vue Router hash 路由，重定向到正确的入口文件
            if (url == "file:///" || url.startsWith("file:///#")) {
                Log.d("WAGO_DEBUG", "🔀 检测到 Vue Router hash 路由，重定向: $url")
                // 提取 hash 部分（包括 #）
                val hashPath = if (url.contains("#")) {
                    url.substring(url.indexOf("#"))
                } else {
                    ""
                }
                
                // 重定向到正确的入口文件
                val staticDir = File(activity.applicationContext.filesDir, "static")
                val indexFile = File(staticDir, "index.html")
                
                if (indexFile.exists()) {
                    val correctUrl = "file://${indexFile.absolutePath}$hashPath"
                    Log.d("WAGO_DEBUG", "✅ 重定向到: $correctUrl")
                    view?.loadUrl(correctUrl)
                    return true
                } else {
                    Log.w("WAGO_DEBUG", "⚠️ index.html 不存在，无法重定向")
                }
            }
            // 检测下载链接和外部站点，使用系统浏览器处理
            if ((url.startsWith("http://") || url.startsWith("https://")) && 
                (url.contains(".apk") || url.contains("download") || isForeignSite(url))) {
                Log.d("WAGO_DEBUG", "🌐 检测到下载链接，使用系统浏览器打开: $url")
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    activity.startActivity(intent)
                    return true
                } catch (e: Exception) {
                    Log.e("WAGO_DEBUG", "❌ 打开浏览器失败", e)
                }
            }
        }
        // This is reached only when no rule above took the URL, so true here cancels only foreign
        // pages that could not be opened outside.
        return url != null && isForeignSite(url)
    }
    
    /**
     * This runs after every completed load, including reloads and hash-route redirects, so the
     * tracker injection repeats each time.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        Log.d("WAGO_DEBUG", "WebView finished loading: $url")
        // 注入 Firebase Web 跟踪
        activity.injectFirebaseWebTracker(view)
    }
    
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Log.d("WAGO_DEBUG", "WebView started loading: $url")
    }
    
    @Suppress("DEPRECATION")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // Turns the numeric code into its WebViewClient constant name for the log; codes outside
        // this list keep their number.
        val errorName = when (errorCode) {
            WebViewClient.ERROR_BAD_URL -> "ERROR_BAD_URL"
            WebViewClient.ERROR_CONNECT -> "ERROR_CONNECT"
            WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> "ERROR_FAILED_SSL_HANDSHAKE"
            WebViewClient.ERROR_FILE -> "ERROR_FILE"
            WebViewClient.ERROR_FILE_NOT_FOUND -> "ERROR_FILE_NOT_FOUND"
            WebViewClient.ERROR_HOST_LOOKUP -> "ERROR_HOST_LOOKUP"
            WebViewClient.ERROR_IO -> "ERROR_IO"
            WebViewClient.ERROR_REDIRECT_LOOP -> "ERROR_REDIRECT_LOOP"
            WebViewClient.ERROR_TIMEOUT -> "ERROR_TIMEOUT"
            WebViewClient.ERROR_UNKNOWN -> "ERROR_UNKNOWN"
            WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME -> "ERROR_UNSUPPORTED_AUTH_SCHEME"
            WebViewClient.ERROR_UNSUPPORTED_SCHEME -> "ERROR_UNSUPPORTED_SCHEME"
            else -> "ERROR_$errorCode"
        }
        Log.e("WAGO_DEBUG", "WebView error [$errorName]: $description - $failingUrl")
        
        // 如果是本机服务器页面的连接错误，检查服务器是否启动
        if (errorCode == WebViewClient.ERROR_CONNECT && failingUrl?.startsWith("http://127.0.0.1:1337/") == true) {
            Log.e("WAGO_DEBUG", "Connection error detected, checking server status...")
            // The probe runs on a plain thread because Android does not allow blocking network
            // calls on the main thread.
            Thread {
                try {
                    // The connect and read timeouts are 2000 ms each, so a dead server is given up
                    // on within about four seconds, and the failure is only logged.
                    val connection = URL("http://127.0.0.1:1337/server/ok").openConnection() as HttpURLConnection
                    connection.connectTimeout = 2000
                    connection.readTimeout = 2000
                    connection.requestMethod = "GET"
                    val responseCode = connection.responseCode
                    Log.d("WAGO_DEBUG", "Server status check result: response code = $responseCode")
                    connection.disconnect()
                    // 服务器已启动则重新加载页面
                    if (responseCode == 200) {
                        // reload() must run on the UI thread. If the reload fails to connect
                        // again, it raises this error again and starts another probe.
                        activity.runOnUiThread {
                            Log.d("WAGO_DEBUG", "Server is running, retrying page load...")
                            view?.reload()
                        }
                    }
                } catch (e: Exception) {
                    Log.e("WAGO_DEBUG", "Server status check failed: ${e.message}", e)
                }
            }.start()
        }
    }
    
    @Suppress("DEPRECATION")
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // The base implementation forwards main-frame errors to the legacy overload above, which
        // is where the local-server probe runs; this overload itself only logs.
        super.onReceivedError(view, request, error)
        if (request != null && error != null) {
            val errorName = when (error.errorCode) {
                WebViewClient.ERROR_BAD_URL -> "ERROR_BAD_URL"
                WebViewClient.ERROR_CONNECT -> "ERROR_CONNECT"
                WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> "ERROR_FAILED_SSL_HANDSHAKE"
                WebViewClient.ERROR_FILE -> "ERROR_FILE"
                WebViewClient.ERROR_FILE_NOT_FOUND -> "ERROR_FILE_NOT_FOUND"
                WebViewClient.ERROR_HOST_LOOKUP -> "ERROR_HOST_LOOKUP"
                WebViewClient.ERROR_IO -> "ERROR_IO"
                WebViewClient.ERROR_REDIRECT_LOOP -> "ERROR_REDIRECT_LOOP"
                WebViewClient.ERROR_TIMEOUT -> "ERROR_TIMEOUT"
                WebViewClient.ERROR_UNKNOWN -> "ERROR_UNKNOWN"
                WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME -> "ERROR_UNSUPPORTED_AUTH_SCHEME"
                WebViewClient.ERROR_UNSUPPORTED_SCHEME -> "ERROR_UNSUPPORTED_SCHEME"
                else -> "ERROR_${error.errorCode}"
            }
            Log.e("WAGO_DEBUG", "WebView resource error [$errorName] (isMainFrame=${request.isForMainFrame}): ${error.description} - ${request.url}")
        }
    }
    
    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        // Logs HTTP status errors of 400 and above for any frame; it makes no retry and no
        // fallback.
        if (request != null && errorResponse != null) {
            Log.e("WAGO_DEBUG", "WebView HTTP error ${errorResponse.statusCode} (isMainFrame=${request.isForMainFrame}): ${request.url}")
        }
    }
}
