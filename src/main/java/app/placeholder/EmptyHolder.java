package app.placeholder;

/**
 * 占位实体类
 */
public final class EmptyHolder {
}
