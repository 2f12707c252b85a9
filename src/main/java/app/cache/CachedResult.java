/*
 * Wraps a request's result code and response with a flag telling whether they came from cache. The
 * flag is fixed at construction, while code and response stay public and can be reassigned.
 */
package app.cache;

/**
 * CachedResult：请求结果包装类
 * <p>
 * code：请求结果码。
 * response：请求结果。
 * fromCache：标识该对象是否来自缓存。
 */
@SuppressWarnings("WeakerAccess")
public final class CachedResult<T> {

    public final boolean fromCache;
    public int code;
    public T response;

    public CachedResult(int code, T response, boolean fromCache) {
        this.code = code;
        this.response = response;
        this.fromCache = fromCache;
    }

    public final int getCode() {
        return code;
    }

    public final T getResponse() {
        return response;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("{code:").append(code);
        sb.append(", response:").append(response);
        sb.append(", resultFormCache:").append(fromCache);
        sb.append('}');
        return sb.toString();
    }
}
