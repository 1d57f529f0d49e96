/*
 * Builds java.lang.reflect proxies; the reified overload only supplies the interface class from
 * the type argument.
 */
package com.hy.gb.pelsania.utils

import java.lang.reflect.Method
import java.lang.reflect.Proxy

/** Implements an interface by a handler that gets every call; calls then go on to target when given. */
object ProxyUtils {
    @Suppress("UNCHECKED_CAST")
    fun <T> newProxy(target: Any?, clazz: Class<T>, handler: (Method, Array<Any?>?) -> Unit): T =
        Proxy.newProxyInstance(clazz.classLoader, arrayOf<Class<*>>(clazz)) { proxy, method, args ->
            if (target == null && method.declaringClass == Any::class.java) {
                // Without a target, Object's methods get identity-based answers here instead of
                // reaching the handler, so equals, hashCode and toString still work.
                when (method.name) {
                    "equals" -> proxy === args?.get(0)
                    "hashCode" -> System.identityHashCode(proxy)
                    else -> clazz.name + "@" + Integer.toHexString(System.identityHashCode(proxy))
                }
            } else {
                handler(method, args as Array<Any?>?)
                // Returns the target's result, or null when there is no target; the handler always
                // runs first.
                target?.let { method.invoke(it, *(args ?: emptyArray())) }
            }
        } as T

    inline fun <reified T : Any> newProxy(target: Any?, noinline handler: (Method, Array<Any?>?) -> Unit): T =
        newProxy(target, T::class.java, handler)
}
