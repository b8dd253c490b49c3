/*
 * Empty marker class; TextWidthCache.BusEventPoster posts a new instance of it on the BusHelper
 * bus.
 */
package com.lansavik.module.applock.text;

public final class BusEvent {
}
