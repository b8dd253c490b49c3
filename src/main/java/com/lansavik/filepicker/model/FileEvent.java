/*
 * Carries a single string value in a public, mutable field.
 */
package com.lansavik.filepicker.model;

public class FileEvent {

    public String value;

    public FileEvent(String value) {
        this.value = value;
    }

}
