/*
 * Walks a Type recursively and throws a RuntimeException at the first part that is not accepted
 * for Gson conversion. validate starts checkType with an empty record set. checkType skips
 * primitives and transient or static fields, checks array components, rejects raw containers,
 * accepts Serializable and Parcelable classes, and for JsonInterface classes records the class and
 * checks each declared field. checkParameterizedType checks a non-container raw type and then
 * every type argument. Types in the shared record set are not visited again, which lets
 * self-referencing classes finish.
 */
package com.alratec.flashlight.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 检查一个类型能否用于 Gson 转换
 * <p/>
 * 归纳起来一个Class数据类是否合法，大致包括如下条件：
 * 1.  基本数据类型以及 transient、static 成员不检查
 * 2.  容器类型：ArrayList HashMap 等以及SparseXXX类型必须参数化
 * 3.  需要类型为Serializable Parcelable JsonInterface
 * 4.  如果类型为Array，那么要求Array的数据类型也得合法
 *
 */
public class JsonTypeChecker {
    /**
     * Map Set List Collection 以及 SparseXXX 类型
     */
    private static boolean isContainer(Type type) {
        // Only plain classes match; a parameterized List<Foo> reaches here through its raw type
        // List.
        if (type instanceof Class<?>) {
            Class<?> item = (Class<?>) type;
            return Collection.class.isAssignableFrom(item) ||
                    Map.class.isAssignableFrom(item)
                    || SparseArray.class.isAssignableFrom(item)
                    || SparseBooleanArray.class.isAssignableFrom(item)
                    || SparseIntArray.class.isAssignableFrom(item)
                    || isSparseLongArray(item)
                    || SparseArrayCompat.class.isAssignableFrom(item);
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static boolean isSparseLongArray(Class<?> c) {
        // SparseLongArray exists only from API 18, so older systems answer false without touching
        // the class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        return SparseLongArray.class.isAssignableFrom(c);
    }

    /**
     * modifier holds the field's modifiers when checking a field, and 0 for the top-level type,
     * array components and type arguments, so those are never skipped.
     */
    private static void checkType(@NonNull Type type, @NonNull String beCheckClass, @NonNull String attributeName, int modifier, @NonNull Set<Type> recordSet) {
        // The field's modifiers decide the skip, so a transient or static field of any type is
        // never checked, even a raw or parameterized container.
        if (Modifier.isTransient(modifier) || Modifier.isStatic(modifier)) {
            return;
        }
        if (type instanceof Class<?>) {
            Class<?> clazz = (Class<?>) type;
            if (clazz.isPrimitive()) {
                return;
            }
            if (clazz.isArray()) {
                // Arrays implement Serializable, so once the component passes, the array class
                // itself is accepted a few lines below.
                checkType(clazz.getComponentType(), beCheckClass, attributeName, 0, recordSet);
            }
            // Comes before the Serializable test, so a raw ArrayList or HashMap field is rejected
            // even though those classes are Serializable.
            if (isContainer(clazz)) {
                throw new RuntimeException(String.format("%s （类：%s，属性：%s） 必须参数化，不能为原始类型!", clazz, beCheckClass, attributeName));
            }
            // String and the boxed number types pass here.
            if (Serializable.class.isAssignableFrom(clazz) || Parcelable.class.isAssignableFrom(clazz)) {// Serializable 与 Parcelable 视作通过
                return;
            }
            if (JsonInterface.class.isAssignableFrom(clazz)) {
                // Recorded before its fields are walked, so a field of the class's own type, such
                // as Node next in Node, is skipped instead of recursing forever.
                recordSet.add(type);
                for (Field field : clazz.getDeclaredFields()) {
                    if (!recordSet.contains(field.getGenericType())) {
                        checkType(field.getGenericType(), type.toString(), field.getName(), field.getModifiers(), recordSet);
                    }
                }
            } else {
                // Any other class, including Object and interfaces outside JsonInterface, is
                // rejected.
                throw new RuntimeException(String.format("%s （类：%s，属性：%s） 没有实现 JsonInterface!", clazz, beCheckClass, attributeName));
            }
        } else if (type instanceof ParameterizedType) {
            checkParameterizedType((ParameterizedType) type, beCheckClass, attributeName, recordSet);
        } else if (type instanceof GenericArrayType) {
            checkType(((GenericArrayType) type).getGenericComponentType(), beCheckClass, attributeName, 0, recordSet);
        } else {
            // Type variables and wildcards end here, so List<?> or a field of generic type T is
            // rejected.
            throw new RuntimeException(String.format("%s （类：%s，属性：%s） 没有实现 JsonInterface!", type, beCheckClass, attributeName));
        }
    }

    public static void validate(@NonNull Type type) {
        // The type's own name labels the class in error messages, and the attribute name starts
        // empty.
        checkType(type, type.toString(), "", 0, new HashSet<Type>());
    }

    private static void checkParameterizedType(ParameterizedType type, String beCheckClass, String attributeName, Set<Type> recordSet) {
        Type mainType = type.getRawType();
        // For List<Foo> the raw List is skipped and only Foo is checked; for a JsonInterface class
        // Box<Foo>, Box is checked first and then Foo.
        if (!isContainer(mainType) && !recordSet.contains(mainType)) {
            checkType(mainType, beCheckClass, attributeName, 0, recordSet);
        }
        for (Type t : type.getActualTypeArguments()) {
            if (!recordSet.contains(t)) {
                // Nested arguments recurse directly: in Map<String, List<Foo>>, String passes as
                // Serializable and List<Foo> is walked the same way.
                if (t instanceof ParameterizedType) {
                    checkParameterizedType((ParameterizedType) t, beCheckClass, attributeName, recordSet);
                } else {
                    checkType(t, beCheckClass, attributeName, 0, recordSet);
                }
            }
        }
    }
}
