package com.lansavik.modules.advert;

/** Bus event posted when an advert with this key is shown. */
public class AdvertEvent {
    public String key;

    public AdvertEvent(String key) {
        this.key = key;
    }
}
