package com.prilazo;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * Fakes of what the servlet container hands in. Each call is answered from a map by method name:
 * a Function is called with the arguments, any other value is returned as it is; calls not in
 * the map return null, 0 or false.
 */
public class Fakes {
    @SuppressWarnings("unchecked")
    public static <T> T of(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(Fakes.class.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            Object answer = answers.get(method.getName());
            if (answer instanceof Function) {
                return ((Function<Object[], Object>) answer).apply(args);
            }
            if (answer != null || method.getName().equals("toString")) {
                return answer;
            }
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return method.getName().equals("equals") && proxy == args[0];
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            return null;
        });
    }

    /**
     * A request with the given headers (names in any case) and more answers; "body" gives the
     * bytes of getInputStream.
     */
    public static HttpServletRequest request(Map<String, String> headers, Map<String, Object> more) {
        Map<String, Object> answers = new HashMap<>(more);
        Map<String, String> lower = new HashMap<>();
        headers.forEach((k, v) -> lower.put(k.toLowerCase(), v));
        answers.put("getHeader", (Function<Object[], Object>) a -> lower.get(((String) a[0]).toLowerCase()));
        if (more.get("body") instanceof byte[]) {
            ByteArrayInputStream in = new ByteArrayInputStream((byte[]) more.get("body"));
            answers.put("getInputStream", new ServletInputStream() {
                public int read() {
                    return in.read();
                }
            });
            answers.putIfAbsent("getContentLength", ((byte[]) more.get("body")).length);
        }
        return of(HttpServletRequest.class, answers);
    }

    public static HttpServletRequest request(Map<String, String> headers) {
        return request(headers, Map.of());
    }
}
