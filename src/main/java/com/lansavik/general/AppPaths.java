/*
 * Builds the sd card root path and a "lansavik" folder path beneath it. The folder path ends with
 * a separator, so file names can be appended directly.
 */
package com.lansavik.general;

import java.io.File;

import z.hol.util.sdcard.SdcardUtils;

public class AppPaths {

    public static final String sdcardDir = SdcardUtils.getSdcardPath();

    public static final String appDir = sdcardDir + File.separator + "lansavik" + File.separator;

}
