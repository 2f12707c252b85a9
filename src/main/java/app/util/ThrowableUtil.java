package app.util;

import java.lang.reflect.Method;

public final class ThrowableUtil {

    /**
     * 获取增补异常（suppressed exception）
     *
     * @param throwable the throwable
     * @return the suppressed exceptions, or an empty array on failure
     */
    public static Throwable[] getSuppressedExceptions(Throwable throwable) {
        // Looks the method up reflectively, so the call compiles even where getSuppressed is not
        // available at build level.
        try {
            //noinspection JavaReflectionMemberAccess
            Method getSuppressed = Throwable.class.getDeclaredMethod("getSuppressed");
            return (Throwable[]) getSuppressed.invoke(throwable);
        } catch (Exception e) {
            // Any lookup or invocation failure, including a null throwable, yields an empty array
            // rather than an exception.
            return new Throwable[]{};
        }
    }

}
