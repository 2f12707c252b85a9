/*
 * Six categories a file can be sorted into.
 */
package zenmemex.phonelawyer.constant;

/**
 * 文件分类
 */
public enum FileCategory {
    AUDIO, VIDEO, FILE, PDF, EPUB, IMAGE;
}
