/*
 * Runs a four-function calculator on one EditText: handleKey edits the display string for each key
 * and queues numbers and operators in two lists kept in input order. On an operator key, reduce
 * works on copies of those lists to show a partial result; on equals, evaluate consumes them,
 * ordering steps by CalculatorKeys.shouldApplyBefore. lastOperator, the previous key, decides
 * whether a digit extends the current number or starts a new one.
 */
package com.hy.gb.pelsania.settings.calculator

import android.text.TextUtils
import android.widget.EditText
import com.hy.gb.pelsania.settings.calculator.CalculatorKeys.Key
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.LinkedList

class Calculator {
    private val operators: LinkedList<Key> = LinkedList<Key>()
    private val numbers: LinkedList<Double> = LinkedList<Double>()
    private var display = ""
    private var lastOperator = Key.OP_0

    /**
     * NaN and infinities give the error text. An integer part over nine characters, sign included,
     * switches to E notation: 12345678901.0 strips to the plain 12345678901, so DecimalFormat
     * gives 1.23457E10.
     */
    fun formatResult(num: Double): String {
        if (num.toString() == "NaN" || num.toString() == "Infinity" || num.toString() == "-Infinity") return "错误"

        val bigDecimal = BigDecimal(num.toString())
        val plainString = bigDecimal.stripTrailingZeros().toPlainString()

        val splitArray = plainString.split(Regex("\\.")).dropLastWhile { it.isEmpty() }.toTypedArray()
        var result: String

        if (splitArray[0].length > 9) {
            result = trimScientific(bigDecimal.stripTrailingZeros().toString())
            if (!result.contains("E")) {
                result = DecimalFormat("0.#####E0").format(num)
            }
        } else if (splitArray[0] == "0" && splitArray.size > 1 && splitArray[1].length > 9) {
            result = trimScientific(bigDecimal.stripTrailingZeros().toString())
            if (!result.contains("E") && result.length > 11) {
                result = bigDecimal.setScale(9, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
            }
        } else {
            // Integer and fraction digits total at most nine: 12345.678912 keeps min(9-5, 6) = 4
            // decimals and shows 12345.6789.
            val maxLength = (9 - splitArray[0].length).coerceAtMost(if (splitArray.size > 1) splitArray[1].length else 0)
            result = bigDecimal.setScale(maxLength, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
            if (result == "0.0") result = "0"
        }
        return result
    }

    /**
     * Keys other than the four arithmetic ones yield 0.0.
     */
    fun applyOperator(num1: Double, num2: Double, key: Key): Double {
        return when (key) {
            Key.OP_PLUS -> num1 + num2
            Key.OP_MINUS -> num1 - num2
            Key.OP_MULTI -> num1 * num2
            Key.OP_DIVIDE -> num1 / num2
            else -> 0.0
        }
    }

    /**
     * Consumes both lists from the head and leaves them empty, so it needs one more number than
     * operators. For numbers [2, 3, 4] and operators [+, ×], if shouldApplyBefore(+, ×) is false
     * it computes 3 × 4, rebuilds [2, 12] and [+], then returns 14.
     */
    fun evaluate(): Double {
        if (operators.isEmpty()) return numbers.pop()

        val num1 = numbers.pop()
        val key = operators.pop()

        // The operator is applied at once when nothing follows it or it should apply before the
        // next one. Otherwise the next operator is applied first and the lists are evaluated again.
        if (operators.isEmpty() || CalculatorKeys.shouldApplyBefore(key, operators.peek())) {
            val result = applyOperator(num1, numbers.pop(), key)
            numbers.push(result)
            return evaluate()
        }

        // num1 and key go back on the head so they are retried against the shortened lists.
        val num2 = numbers.pop()
        numbers.push(applyOperator(num2, numbers.pop(), operators.pop()))
        numbers.push(num1)
        operators.push(key)
        return evaluate()
    }

    /**
     * Works from the tail. Typing 2 × 3 + leaves [2, 3] and [×, +]; if shouldApplyBefore(×, +) is
     * true this gives 6 and recurses, otherwise the pending 3 is returned.
     */
    private fun reduce(numList: LinkedList<Double>, opList: LinkedList<Key>): Double {
        if (opList.size <= 1) return numList.last
        val lastOp = opList.removeLast()
        val op = opList.removeLast()

        if (CalculatorKeys.shouldApplyBefore(op, lastOp)) {
            val num2 = numList.removeLast()
            val num1 = numList.removeLast()
            val result = applyOperator(num1, num2, op)
            numList.addLast(result)
            opList.addLast(lastOp)
            return reduce(numList, opList)
        }

        return numList.last
    }


    /**
     * Returns the new display, or an empty string for an ignored key. Early returns skip the
     * lastOperator update at the end.
     */
    fun handleKey(editText: EditText, operator: Key): String {
        val start = editText.selectionStart

        when (operator) {
            Key.OP_EQUAL -> {  // 等于
                numbers.addLast(parseDisplay())

                display = this.formatResult(this.evaluate())
                editText.setText(display)
                editText.clearFocus()
            }

            Key.OP_AC -> { // AC
                this.display = ""
                // The field shows 0 while display stays empty, so the next digit starts a fresh
                // number.
                editText.setText("0")
                editText.clearFocus()
                numbers.clear()
                operators.clear()
            }

            Key.OP_C -> { // c
                // After an operator, equals or %, or with nothing typed, C only resets the shown
                // value and leaves the queued lists as they are.
                if (!isEntering() || TextUtils.isEmpty(this.display)) {
                    this.display = ""
                    editText.setText("0")
                    editText.clearFocus()
                    return this.display
                }
                if (editText.hasFocus()) {
                    if (start == 0) return ""
                    editText.text.delete(start - 1, start)
                    this.display = editText.text.toString()
                } else {
                    editText.text.delete(editText.text.length - 1, editText.text.length)
                    if (TextUtils.isEmpty(editText.text)) {
                        editText.setText("0")
                        this.display = ""
                        return this.display
                    }
                    this.display = editText.text.toString()
                }
            }

            Key.OP_PERCENT -> { // %
                // 50 becomes 0.5, and the next digit then starts a new number.
                display = formatResult(parseDisplay() / 100)
                editText.setText(display)
                editText.clearFocus()
            }

            Key.OP_1, Key.OP_2, Key.OP_3, Key.OP_4, Key.OP_5, Key.OP_6, Key.OP_7, Key.OP_8, Key.OP_9, Key.OP_0 -> {
                if (!isEntering()) {
                    display = ""
                    editText.clearFocus()
                }

                // Nine digits are allowed, or ten characters when a decimal point is present.
                val maxLength = if (this.display.contains(".")) 9 + 1 else 9
                if (this.display.length >= maxLength) return ""

                // Pressing 5 after a lone 0 gives 5, not 05.
                if (this.display == "0") this.display = ""

                editText.setText(this.display)
                if (editText.hasFocus() && this.display.length > 0) {
                    editText.text.insert(start, CalculatorKeys.keyLabel(operator))
                    editText.setSelection(start + 1)
                    this.display = editText.text.toString()
                } else {
                    editText.append(CalculatorKeys.keyLabel(operator))
                    this.display = editText.text.toString()
                }
            }

            Key.OP_POINT -> {
                // A point with no number in progress starts from 0.
                if (!isEntering() || TextUtils.isEmpty(this.display)) {
                    this.display = "0"
                }
                if (this.display.contains(".")) return ""

                val maxLength = 9
                if (this.display.length >= maxLength) return ""

                editText.setText(this.display)
                if (editText.hasFocus() && this.display.length > 0) {
                    editText.text.insert(start, CalculatorKeys.keyLabel(operator))
                    editText.setSelection(start + 1)
                    this.display = editText.text.toString()
                } else {
                    editText.append(CalculatorKeys.keyLabel(operator))
                    this.display = editText.text.toString()
                }
            }

            Key.OP_PLUS, Key.OP_MINUS, Key.OP_MULTI, Key.OP_DIVIDE -> {  // 运算键
                if (this.lastOperator == operator) return ""
                // After another operator key, the queued operator is replaced and no number is
                // queued.
                if (CalculatorKeys.isOperator(this.lastOperator)) {
                    operators.removeLast()
                    operators.addLast(operator)
                } else {
                    operators.addLast(operator)
                    numbers.addLast(parseDisplay())
                }
                refreshDisplay()
                editText.setText(this.display)
                editText.clearFocus()
            }

            else -> {

            }
        }
        this.lastOperator = operator
        return this.display
    }

    private fun refreshDisplay() {
        // Copies are passed because reduce removes elements and evaluate still needs the queued
        // lists.
        display = formatResult(reduce(LinkedList(numbers), LinkedList(operators)))
    }


    private fun parseDisplay(): Double {
        if (TextUtils.isEmpty(display) || display === "错误") display = "0"
        return display.toDouble()
    }

    /**
     * False after %, an arithmetic operator or equals. True at start, because lastOperator begins
     * as OP_0.
     */
    private fun isEntering(): Boolean {
        return when (lastOperator) {
            Key.OP_PERCENT, Key.OP_PLUS, Key.OP_MINUS, Key.OP_MULTI, Key.OP_DIVIDE, Key.OP_EQUAL -> false
            else -> true
        }
    }

    /**
     * Rounds the mantissa of an E form that has a decimal point to five places: 1.23456789E+10
     * becomes 1.23457E+10.
     */
    private fun trimScientific(numStr: String): String {
        var numStr = numStr
        if (numStr.contains("E") && numStr.contains(".")) {
            val beforeE = numStr.substring(0, numStr.indexOf("E"))
            val formattedDecimal = BigDecimal(beforeE).setScale(5, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
            val afterE = numStr.substring(numStr.indexOf("E"))
            numStr = formattedDecimal + afterE
        }
        return numStr
    }
}
