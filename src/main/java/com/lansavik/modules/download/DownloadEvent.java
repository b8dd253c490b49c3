package com.lansavik.modules.download;

/** Bus event: the download list changed. */
public class DownloadEvent {
}
