/*
 * Empty abstract base type that response models such as DataResponse extend.
 */
package com.lansavik.modules.api;

public abstract class BaseEntity {
}
