/*
 * Sealed outcome of an update check: a newer version with its download URL, no update, or an error
 * message.
 */
package com.example.wagoapp.update

/**
 * 更新检查结果
 */
sealed class UpdateResult {
    /** description 为服务端的 updateMessage */
    data class UpdateAvailable(val versionName: String, val description: String, val downloadUrl: String) : UpdateResult()

    object NoUpdate : UpdateResult()

    data class Error(val message: String) : UpdateResult()
}
