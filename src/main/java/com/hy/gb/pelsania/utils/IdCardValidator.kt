/*
 * Validates an 18-character identity number step by step. It returns true with null, or false with
 * the message of the first check that failed.
 */
package com.hy.gb.pelsania.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Checks an 18-character resident identity number: digits, birth date and check character. */
object IdCardValidator {
    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CODES = "10X98765432"

    fun validate(id: String): Pair<Boolean, String?> {
        val idCard = id.trim().uppercase()
        if (idCard.length != 18) return false to "身份证号码长度应为18位"
        // The first 17 characters must be digits; the last may be a digit or X, since a lowercase
        // x was uppercased above.
        if (!idCard.substring(0, 17).all { it in '0'..'9' } || !(idCard[17].isDigit() || idCard[17] == 'X')) {
            return false to "身份证号码格式错误"
        }
        val birth = try {
            // Non-lenient parsing rejects dates such as month 13 or February 30 instead of rolling
            // them over.
            SimpleDateFormat("yyyyMMdd", Locale.US).apply { isLenient = false }.parse(idCard.substring(6, 14))
        } catch (e: Exception) {
            null
        }
        if (birth == null || birth.after(Date()) || idCard.substring(6, 10).toInt() < 1900) {
            return false to "身份证号码出生日期无效"
        }
        // Each of the first 17 digits is multiplied by its weight and the products are summed; sum
        // % 11 indexes CHECK_CODES, so a remainder of 2 requires X.
        val sum = (0 until 17).sumOf { (idCard[it] - '0') * WEIGHTS[it] }
        if (CHECK_CODES[sum % 11] != idCard[17]) return false to "身份证号码校验位错误"
        return true to null
    }
}
