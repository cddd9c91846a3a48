/*
 * Deletes the WebView disk cache folder under the app cache directory off the main thread, and
 * builds a device identifier from a MediaDrm device-unique-ID property, falling back to a random
 * UUID when that fails.
 */
package com.calrorix.joonangdaily.util

import android.content.Context
import android.media.MediaDrm
import android.util.Base64
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object Utils {

    suspend fun deleteWebViewDiskCache(context: Context) {
        withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher so callers may call from the main thread while the
            // recursive deletion does blocking file work.
            deleteWebViewDiskCache(context.cacheDir.absolutePath + "/WebView")
        }
    }

    private fun deleteWebViewDiskCache(deletePath: String) {
        val file = File(deletePath)
        if (file.exists()) {
            // Children go first because File.delete fails on a directory that is not empty.
            file.listFiles()?.forEach {
                if (it.isDirectory) {
                    deleteWebViewDiskCache(it.absolutePath)
                } else {
                    it.delete()
                }
            }
            file.delete()
        }
    }

    fun getDevicesUUID(): String {
        return try {
            val wideVineUuid = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)
            val wvDrm = MediaDrm(wideVineUuid)
            val widevineId = try {
                Base64.encodeToString(wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID), Base64.DEFAULT)
            } finally {
                // Released in finally so the MediaDrm is freed even when reading the property
                // throws.
                wvDrm.release()
            }
            // Base64.DEFAULT ends its output with a newline, which trim strips.
            widevineId.trim()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }.ifEmpty {
            // Any failure yields an empty string, so the result is never empty, but the random
            // fallback differs on every call.
            UUID.randomUUID().toString()
        }
    }

}
