/*
 * Provides file helpers for recursive deletion, a streamed MD5 of a file's contents and copying an
 * asset into a file, with the streaming helpers working in 1024-byte chunks.
 */
package com.hy.gb.pelsania.utils

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object FileUtils {

    /**
     * 递归删除目录
     */
    fun deleteRecursively(file: File) {
        if (!file.exists()) return
        if (file.isDirectory) {
            // Children go first so the directory is empty when its own delete runs; a null listing
            // is skipped and delete results are ignored.
            file.listFiles()?.forEach { deleteRecursively(it) }
        }
        file.delete()
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun getFileMd5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        FileInputStream(file).use { inputStream ->
            val buffer = ByteArray(1024)
            var len: Int

            while (inputStream.read(buffer).also { len = it } != -1) {
                digest.update(buffer, 0, len)
            }
        }
        // Padded to 32 hex characters, keeping leading zeros.
        return "%032x".format(BigInteger(1, digest.digest()))
    }

    /**
     * 复制 assets 目录下的文件到目标路径
     *
     * @param context 上下文
     * @param assetName assets 目录下的资源文件名
     * @param target 目标文件
     */
    fun copyAssetToFile(context: Context, assetName: String, target: File) {
        // The target is created or truncated; its parent directory must already exist, and a
        // missing asset throws from open.
        context.assets.open(assetName).use { inputStream ->
            FileOutputStream(target).use { outputStream ->
                val buffer = ByteArray(1024)
                var length: Int
                while (inputStream.read(buffer).also { length = it } != -1) {
                    outputStream.write(buffer, 0, length)
                }
            }
        }
    }

}
