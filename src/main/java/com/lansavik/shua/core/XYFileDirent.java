/*
 * Mutable entry passed to Eva.nextList; the type constants match the Linux dirent d_type values.
 */
package com.lansavik.shua.core;

public class XYFileDirent{
    public static final int FILE_TYPE = 8;
    public static final int DIR_TYPE = 4;
    public static final int LNK_TYPE = 10;

    public String name;
    public int type;
}
