package com.weltara.sdk.googleplaycore;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CLTools {
    private static final String TAG = "CLTools";

    /**
     * Reverses the loader's pathList.nativeLibraryPathElements, so the entry logged as the new lib
     * path is searched first.
     */
    public static void install(ClassLoader loader) throws Throwable {
        Object dexPathList = findField(loader, "pathList").get(loader);
        Field elementsField = findField(dexPathList, "nativeLibraryPathElements");
        elementsField.setAccessible(true);
        List<Object> oldLibPaths = Arrays.asList((Object[]) elementsField.get(dexPathList));
        if (oldLibPaths.size() > 0) {
            Log.d(TAG, "install, PackageManager newLibPath:" + oldLibPaths.get(oldLibPaths.size() - 1));
        }
        // Arrays.asList is a view over the fetched array, so this also reverses that array in
        // place.
        Collections.reverse(oldLibPaths);
        elementsField.set(dexPathList, oldLibPaths.toArray());
    }

    /**
     * Walks from the runtime class up through its superclasses and returns the first declared
     * match, made accessible. Throws only when no class in the chain declares it.
     */
    public static Field findField(Object instance, String name) throws NoSuchFieldException {
        for (Class<?> cls = instance.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                Log.d(TAG, "findField, PackageManager NoSuchFieldException:" + name + ", Exception:" + e.toString());
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
    }

    /**
     * Same hierarchy walk as findField; parameter types must match the declaration exactly.
     */
    public static Method findMethod(Object instance, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        for (Class<?> cls = instance.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Method method = cls.getDeclaredMethod(name, parameterTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                Log.d(TAG, "findField, PackageManager NoSuchMethodException:" + name + ", Exception:" + e.toString());
            }
        }
        throw new NoSuchMethodException("Method " + name + " with parameters " + "not found in " + instance.getClass());
    }
}
