package com.lansavik.module.lockscreen.core;

import android.content.Context;
import android.util.Xml;

import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.module.lockscreen.bean.element.IElement;
import com.lansavik.module.lockscreen.bean.element.IElementGroup;
import com.lansavik.module.lockscreen.bean.element.ImageElement;
import com.lansavik.module.lockscreen.bean.element.LockBattery$BatteryPercentText;
import com.lansavik.module.lockscreen.bean.element.LockBattery$BatteryStateIcon;
import com.lansavik.module.lockscreen.bean.element.LockBattery$BatteryUpdater;
import com.lansavik.module.lockscreen.bean.element.LockBattery$ChargeStateText;
import com.lansavik.module.lockscreen.bean.element.LockElement;
import com.lansavik.module.lockscreen.bean.element.LockShortcut;
import com.lansavik.module.lockscreen.bean.element.LockTime$AmPm;
import com.lansavik.module.lockscreen.bean.element.LockTime$HourDecade;
import com.lansavik.module.lockscreen.bean.element.LockTime$HourUnit;
import com.lansavik.module.lockscreen.bean.element.LockTime$MinuteDecade;
import com.lansavik.module.lockscreen.bean.element.LockTime$MinuteUnit;
import com.lansavik.module.lockscreen.bean.element.LockTime$TimeDivider;
import com.lansavik.module.lockscreen.bean.element.LockTime$TimeUpdater;
import com.lansavik.module.lockscreen.bean.element.TextElement;
import com.lansavik.module.lockscreen.bean.element.TouchElement;
import com.lansavik.module.lockscreen.bean.element.TouchableImageElement;
import com.lansavik.module.lockscreen.service.LockStyleHelper;
import com.lansavik.module.lockscreen.task.LockStyleLoadTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads a theme's elements file. Each child of the root is one element: the tag is the element
 * class (or group) in bean.element, a group's member is picked by "name". Sizes and positions are
 * in dp, -1 (width/height) is the whole screen; gravity takes right|bottom|center_horizontal|
 * center_vertical or the bit value. Elements come back sorted by layer, the clock and battery
 * elements joined to their updaters.
 */
public final class LockThemeLoader {
    private static final String PACKAGE = "com.lansavik.module.lockscreen.bean.element.";

    private LockThemeLoader() {
    }

    /** The installed theme, or the built-in one while it is not installed yet. */
    public static List<LockElement> load(Context context) throws IOException, XmlPullParserException {
        File file = LockStyleHelper.create(context).getElementsFile();
        try (InputStream in = file.exists() ? new FileInputStream(file)
                : context.getAssets().open(LockStyleLoadTask.ASSET_ROOT + "/" + PrefsLockConfig.DEFAULT_STYLE
                + "/" + LockStyleHelper.ELEMENTS_FILE)) {
            return parse(in, DisplayHelper.density > 0 ? DisplayHelper.density : 1f,
                    DisplayHelper.getScreenWidth(), DisplayHelper.getScreenHeight());
        }
    }

    public static List<LockElement> parse(InputStream in, float density, int screenWidth, int screenHeight)
            throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        List<LockElement> elements = new ArrayList<>();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                LockElement element = create(parser.getName(), parser.getAttributeValue(null, "name"));
                apply(element, parser, density, screenWidth, screenHeight);
                elements.add(element);
            }
        }
        Collections.sort(elements, new Comparator<LockElement>() {
            @Override
            public int compare(LockElement a, LockElement b) {
                return a.getLayer() - b.getLayer();
            }
        });
        joinUpdaters(elements);
        return elements;
    }

    static LockElement create(String tag, String name) throws XmlPullParserException {
        try {
            Class<?> cls = Class.forName(PACKAGE + tag);
            if (IElementGroup.class.isAssignableFrom(cls)) {
                Class<? extends IElement> member = ((IElementGroup) cls.newInstance()).getElementClass(name);
                if (member == null) {
                    throw new XmlPullParserException("unknown " + tag + " element: " + name);
                }
                cls = member;
            }
            LockElement element = (LockElement) cls.newInstance();
            element.setName(name != null ? name : tag);
            return element;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new XmlPullParserException("unknown element " + tag + ": " + e);
        }
    }

    static int gravity(String value) {
        if (value == null) {
            return 0;
        }
        int bits = 0;
        for (String part : value.split("\\|")) {
            switch (part.trim()) {
                case "right":
                    bits |= 4;
                    break;
                case "bottom":
                    bits |= 8;
                    break;
                case "center_horizontal":
                    bits |= 0x10;
                    break;
                case "center_vertical":
                    bits |= 0x20;
                    break;
                default:
                    bits |= Integer.decode(part.trim());
            }
        }
        return bits;
    }

    private static void apply(LockElement e, XmlPullParser p, float density, int screenWidth, int screenHeight) {
        Attrs a = new Attrs(p, density);
        int width = a.integer("width", 0);
        int height = a.integer("height", 0);
        e.setWidth(width == -1 ? screenWidth : a.px("width"));
        e.setHeight(height == -1 ? screenHeight : a.px("height"));
        e.setCoordX(a.px("x"));
        e.setCoordY(a.px("y"));
        e.setOffsetRight(a.px("offsetRight"));
        e.setOffsetTop(a.px("offsetTop"));
        e.setGravity(gravity(a.string("gravity")));
        e.setLayer(a.integer("layer", 0));
        e.setPriority(a.integer("priority", 0));
        e.setTag(a.integer("tag", 0));
        e.setType(a.integer("type", 0));
        if (e instanceof ImageElement) {
            ImageElement image = (ImageElement) e;
            if (a.string("image") != null) {
                image.setImageUri(ImageElement.buildUri(a.string("image")));
            }
            image.setBlur(Boolean.parseBoolean(a.string("blur")));
        }
        if (e instanceof TextElement) {
            TextElement text = (TextElement) e;
            text.setSize(a.integer("size", 0));
            text.setTypefaceName(a.string("typeface"));
            text.setStyle(a.string("style"));
            text.setAlignMode(a.integer("alignMode", 0));
        }
        if (e instanceof LockShortcut) {
            LockShortcut shortcut = (LockShortcut) e;
            shortcut.setSpecialId(a.string("specialId"));
            shortcut.setIntentUri(a.string("intentUri"));
            if (a.string("pressedImage") != null) {
                shortcut.setPressedImageUri(ImageElement.buildUri(a.string("pressedImage")));
            }
        }
        if (e instanceof TouchElement) {
            TouchElement t = (TouchElement) e;
            t.setTouchX(a.px("touchX"));
            t.setTouchY(a.px("touchY"));
            t.setTouchWidth(a.px("touchWidth"));
            t.setTouchHeight(a.px("touchHeight"));
            t.setTouchSlop(a.px("slop"));
            t.setSwipe(a.px("swipeWidth"), a.px("swipeHeight"), a.px("swipeTop"), a.px("swipeLeft"));
            t.setTouchMode(a.integer("touchMode", 0));
        } else if (e instanceof TouchableImageElement) {
            TouchableImageElement t = (TouchableImageElement) e;
            t.setTouchX(a.px("touchX"));
            t.setTouchY(a.px("touchY"));
            t.setTouchWidth(a.px("touchWidth"));
            t.setTouchHeight(a.px("touchHeight"));
            t.setTouchSlop(a.px("slop"));
            t.setSwipe(a.px("swipeWidth"), a.px("swipeHeight"), a.px("swipeTop"), a.px("swipeLeft"));
            t.setTouchMode(a.integer("touchMode", 0));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(List<LockElement> elements, Class<T> cls) {
        for (LockElement e : elements) {
            if (cls.isInstance(e)) {
                return (T) e;
            }
        }
        return null;
    }

    /** The clock needs its six parts, the battery its icon and charge text (percent optional). */
    static void joinUpdaters(List<LockElement> elements) {
        LockTime$MinuteDecade md = find(elements, LockTime$MinuteDecade.class);
        LockTime$MinuteUnit mu = find(elements, LockTime$MinuteUnit.class);
        LockTime$HourDecade hd = find(elements, LockTime$HourDecade.class);
        LockTime$HourUnit hu = find(elements, LockTime$HourUnit.class);
        LockTime$AmPm amPm = find(elements, LockTime$AmPm.class);
        LockTime$TimeDivider divider = find(elements, LockTime$TimeDivider.class);
        if (md != null && mu != null && hd != null && hu != null && amPm != null && divider != null) {
            new LockTime$TimeUpdater(md, mu, hd, hu, amPm, divider);
        }
        LockBattery$BatteryStateIcon icon = find(elements, LockBattery$BatteryStateIcon.class);
        LockBattery$ChargeStateText charge = find(elements, LockBattery$ChargeStateText.class);
        if (icon != null && charge != null) {
            new LockBattery$BatteryUpdater(icon, charge, find(elements, LockBattery$BatteryPercentText.class));
        }
    }

    private static final class Attrs {
        private final XmlPullParser parser;
        private final float density;

        Attrs(XmlPullParser parser, float density) {
            this.parser = parser;
            this.density = density;
        }

        String string(String name) {
            return parser.getAttributeValue(null, name);
        }

        int integer(String name, int def) {
            String v = string(name);
            return v == null ? def : Integer.parseInt(v.trim());
        }

        int px(String name) {
            return Math.round(integer(name, 0) * density);
        }
    }
}
