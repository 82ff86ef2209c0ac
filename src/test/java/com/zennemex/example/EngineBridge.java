package com.zennemex.example;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.function.Consumer;

/**
 * Does what the game engine's bridge does, and no more: it calls the plug-in's private static
 * methods by reflection, as JNI does, and hands in proxies of its listener interfaces, even the
 * package-private ones. The host example and the tests both go through it.
 */
public final class EngineBridge {
    private EngineBridge() {
    }

    /** Calls the private static method of that name and number of arguments. */
    public static Object call(String className, String method, Object... args) {
        try {
            for (Method candidate : Class.forName(className).getDeclaredMethods()) {
                if (candidate.getName().equals(method) && Modifier.isStatic(candidate.getModifiers())
                        && candidate.getParameterCount() == args.length) {
                    candidate.setAccessible(true);
                    return candidate.invoke(null, args);
                }
            }
            throw new IllegalArgumentException("no method " + className + "." + method);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A listener that hands each callback on as its name, then its string argument if it has one,
     * for example {@code OnMTUChanged {"address":"00:11:22:33:44:55","mtu":247,"status":0}}.
     */
    public static Object listener(String interfaceName, Consumer<String> sink) {
        try {
            Class<?> type = Class.forName(interfaceName);
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : interfaceName;
                }
                sink.accept(args == null ? method.getName() : method.getName() + " " + args[0]);
                return null;
            });
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes of a callback's "buffer":[...] array, as an engine script reads them. */
    public static byte[] buffer(String callback) {
        String list = callback.substring(callback.indexOf("\"buffer\":[") + 10);
        list = list.substring(0, list.indexOf(']'));
        if (list.isEmpty()) {
            return new byte[0];
        }
        String[] values = list.split(",");
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) Integer.parseInt(values[i]);
        }
        return bytes;
    }
}
