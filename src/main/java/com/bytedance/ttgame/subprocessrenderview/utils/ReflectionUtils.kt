package com.bytedance.ttgame.subprocessrenderview.utils

import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Reflective lookups of hidden framework members. Each returns the member made accessible, or null
 * when no such member exists.
 */
object ReflectionUtils {

    /** A field declared by the class itself. */
    fun getField(clazz: Class<*>, name: String): Field? = try {
        clazz.getDeclaredField(name).apply { isAccessible = true }
    } catch (e: Exception) {
        null
    }

    /** A field declared by the class or one of its superclasses. */
    fun findField(clazz: Class<*>, name: String): Field? {
        var type: Class<*>? = clazz
        while (type != null) {
            getField(type, name)?.let { return it }
            type = type.superclass
        }
        return null
    }

    /**
     * A method declared by the class or one of its superclasses; null parameter types are left out,
     * so findMethod(type, "name", null) finds the method without parameters.
     */
    fun findMethod(clazz: Class<*>, name: String, vararg parameterTypes: Class<*>?): Method? {
        val types = parameterTypes.filterNotNull().toTypedArray()
        var type: Class<*>? = clazz
        while (type != null) {
            try {
                return type.getDeclaredMethod(name, *types).apply { isAccessible = true }
            } catch (e: NoSuchMethodException) {
                type = type.superclass
            }
        }
        return null
    }
}
