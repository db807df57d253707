package com.prilazo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Fakes of what the servlet container hands in. Each call is answered from a map by method name:
 * a Function is called with the arguments, any other value is returned as it is; calls not in
 * the map return null, 0 or false. When the map holds a map under "seen", every call is kept
 * there under its name (and its first argument, when it has more than one) with its last argument.
 */
public class Fakes {
    @SuppressWarnings("unchecked")
    public static <T> T of(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(Fakes.class.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            String name = method.getName();
            if (answers.get("seen") instanceof Map && args != null) {
                ((Map<String, Object>) answers.get("seen")).put(args.length > 1 ? name + ":" + args[0] : name, args[args.length - 1]);
            }
            Object answer = answers.get(name);
            if (answer instanceof Function) {
                return ((Function<Object[], Object>) answer).apply(args);
            }
            if (answer != null || name.equals("toString")) {
                return answer;
            }
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return name.equals("equals") && proxy == args[0];
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            return null;
        });
    }

    /**
     * A request with the given headers (names in any case) and more answers; "body" gives the
     * bytes of getInputStream and getReader.
     */
    public static HttpServletRequest request(Map<String, String> headers, Map<String, Object> more) {
        Map<String, Object> answers = new HashMap<>(more);
        Map<String, String> lower = new HashMap<>();
        headers.forEach((k, v) -> lower.put(k.toLowerCase(), v));
        answers.put("getHeader", (Function<Object[], Object>) a -> lower.get(((String) a[0]).toLowerCase()));
        if (more.get("body") instanceof byte[]) {
            byte[] body = (byte[]) more.get("body");
            ByteArrayInputStream in = new ByteArrayInputStream(body);
            answers.put("getInputStream", new ServletInputStream() {
                public int read() {
                    return in.read();
                }
            });
            answers.put("getReader", new BufferedReader(new InputStreamReader(new ByteArrayInputStream(body))));
            answers.putIfAbsent("getContentLength", body.length);
        }
        return of(HttpServletRequest.class, answers);
    }

    public static HttpServletRequest request(Map<String, String> headers) {
        return request(headers, Map.of());
    }

    /**
     * A response whose stream and writer write to body, keeping its calls in seen.
     */
    public static HttpServletResponse response(ByteArrayOutputStream body, Map<String, Object> seen) {
        Map<String, Object> answers = new HashMap<>();
        answers.put("seen", seen);
        answers.put("getWriter", new PrintWriter(body, true));
        answers.put("getOutputStream", new ServletOutputStream() {
            public void write(int b) {
                body.write(b);
            }
        });
        return of(HttpServletResponse.class, answers);
    }
}
