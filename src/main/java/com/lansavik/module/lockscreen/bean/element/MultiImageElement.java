/*
 * Holds a list of image URIs and shows the one chosen by index. The view is reloaded only when the
 * chosen index changes.
 */
package com.lansavik.module.lockscreen.bean.element;

import com.lansavik.module.lockscreen.view.LockView;

import java.util.ArrayList;

public class MultiImageElement extends ImageElement {

    private int selectedIndex;
    private ArrayList<String> imageUris;

    public MultiImageElement() {
        selectedIndex = -1;
        imageUris = new ArrayList<>();
    }

    @Override
    public void setImageUri(String uri) {
        // Single URIs are refused. URIs are added through addImageUri2, which appends to the list.
        throw new UnsupportedOperationException("please use addImageUri().");
    }

    public void addImageUri2(String uri) {
        imageUris.add(uri);
    }

    public void selectIndex(int index) {
        if (selectedIndex != index) {
            selectedIndex = index;
            LockView view = getView2();
            if (view != null) {
                // Nothing is reloaded when the element has no view yet.
                view.reload();
            }
        }
    }

    @Override
    public String getImageUri() {
        // -1 means nothing is selected. It and any index past the end give null, so the image URI
        // is null.
        return (selectedIndex != -1 && selectedIndex < imageUris.size())
                ? imageUris.get(selectedIndex) : null;
    }
}
