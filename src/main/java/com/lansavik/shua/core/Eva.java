/*
 * Static native entry points plus loaders for three native libraries; calling a native method
 * throws UnsatisfiedLinkError unless a library providing it was loaded first. Listing a directory
 * takes three steps: beginList opens a handle, nextList is called with that handle and an
 * XYFileDirent, and endList releases the handle.
 */
package com.lansavik.shua.core;

/**
 * 存放Native接口
 */
public class Eva {

    /**
     * 加载 xyfileutil
     */
    public static void loadxyfileutil(){
        System.loadLibrary("xyfileutil");
    }

    /**
     * 加载 solhlp
     */
    public static void loadsolhlp(){
        System.loadLibrary("solhlp");
    }

    /**
     * 加载 devhlp
     */
    public static void loadDevhlp(){
        System.loadLibrary("devhlp");
    }

    public static native String a73d7d35516(byte[] bytes);
    /**
     * 删除文件
     */
    public static native boolean delFile(String filename);

    public static native String f5713b9a2b8(String filename,boolean flag);

    public static native String abdd3fed113(String filename);
    public static native boolean baf149b31f6(String filename);

    /**
     * The returned handle must be passed unchanged to nextList and endList.
     */
    public static native long beginList(String filename); // 创建句柄
    public static native boolean nextList(long handle,XYFileDirent dirent); // 获取节点，子文件夹
    public static native boolean endList(long handle); // 结束遍历

    public static native byte[] ec1b4a07af9();

    public static native boolean initSolid(String filename);
    public static native String solid();

    /**
     * 计算文件夹大小
     */
    public static native long du(String dir, int opt, int curdir);


}
