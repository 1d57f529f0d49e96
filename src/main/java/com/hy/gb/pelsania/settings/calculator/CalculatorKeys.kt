/*
 * Defines the calculator's keys plus static helpers that turn a key into its display label and
 * back, pick out the four arithmetic operators, and decide operator precedence. keyLabel and
 * keyFromLabel reverse each other for every digit and operator key. Any label that is not
 * recognised falls through to OP_UNKNOWN, and so does "unknown" itself.
 */
package com.hy.gb.pelsania.settings.calculator

class CalculatorKeys {
    /**
     * OP_UNKNOWN is the fallback that keyFromLabel returns for any label it does not match.
     */
    enum class Key {
        OP_AC, OP_C, OP_PERCENT, OP_DIVIDE, OP_MULTI,
        OP_MINUS, OP_PLUS, OP_POINT, OP_EQUAL,
        OP_0, OP_1, OP_2, OP_3, OP_4,
        OP_5, OP_6, OP_7, OP_8, OP_9,
        OP_UNKNOWN,
    }

    companion object {
        /**
         * Only the four binary arithmetic keys count; OP_PERCENT, OP_POINT and OP_EQUAL return
         * false.
         */
        fun isOperator(operation: Key): Boolean {
            return operation == Key.OP_PLUS || operation == Key.OP_MINUS || operation == Key.OP_MULTI || operation == Key.OP_DIVIDE
        }

        /**
         * Both null and OP_UNKNOWN reach the else branch and give "unknown"; the clear key's label
         * is a lowercase "c".
         */
        fun keyLabel(operation: Key?): String {
            return when (operation) {
                Key.OP_AC -> "AC"
                Key.OP_C -> "c"
                Key.OP_PERCENT -> "%"
                Key.OP_DIVIDE -> "÷"
                Key.OP_MULTI -> "×"
                Key.OP_MINUS -> "-"
                Key.OP_PLUS -> "+"
                Key.OP_POINT -> "."
                Key.OP_EQUAL -> "="
                Key.OP_0 -> "0"
                Key.OP_1 -> "1"
                Key.OP_2 -> "2"
                Key.OP_3 -> "3"
                Key.OP_4 -> "4"
                Key.OP_5 -> "5"
                Key.OP_6 -> "6"
                Key.OP_7 -> "7"
                Key.OP_8 -> "8"
                Key.OP_9 -> "9"
                else -> "unknown"
            }
        }

        // Whether the pending operator op1 is evaluated before op2 is applied.
        fun shouldApplyBefore(op1: Key, op2: Key): Boolean {
            // An equals press forces any pending operator to be evaluated.
            if (op2 == Key.OP_EQUAL) return true
            // Example: a pending × followed by + gives true, so 2×3 is computed first. A pending +
            // followed by × gives false, so in 2+3×4 the addition waits. A pending + followed by +
            // gives true, which evaluates left to right.
            return op1 == Key.OP_MULTI || op1 == Key.OP_DIVIDE || op2 == Key.OP_PLUS || op2 == Key.OP_MINUS
        }

        /**
         * Matching is exact and case-sensitive and uses the same symbols as keyLabel, so "C", "*"
         * or "/" all map to OP_UNKNOWN.
         */
        fun keyFromLabel(label: String): Key {
            return when (label) {
                "AC" -> Key.OP_AC
                "c" -> Key.OP_C
                "%" -> Key.OP_PERCENT
                "+" -> Key.OP_PLUS
                "-" -> Key.OP_MINUS
                "×" -> Key.OP_MULTI
                "÷" -> Key.OP_DIVIDE
                "." -> Key.OP_POINT
                "=" -> Key.OP_EQUAL
                "0" -> Key.OP_0
                "1" -> Key.OP_1
                "2" -> Key.OP_2
                "3" -> Key.OP_3
                "4" -> Key.OP_4
                "5" -> Key.OP_5
                "6" -> Key.OP_6
                "7" -> Key.OP_7
                "8" -> Key.OP_8
                "9" -> Key.OP_9
                else -> Key.OP_UNKNOWN
            }
        }
    }
}
