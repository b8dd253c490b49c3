/*
 * Marker for the object that ServiceModuleManager holds as its current host, and LansavikService
 * implements it.
 */
package com.lansavik.baseui.framework.service;

interface ServiceHost {
}
