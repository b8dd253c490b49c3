package com.lansavik.baseui.framework.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记对象内的字段为模块，在调用{@link ModuleInjector#inject(Object)
 * ModuleInjector.inject}时完成模块注入。
 *
 * 模块查找的建立顺序：
 *
 * <ol>
 * <li>扫描类的各个字段，找到标注有`@Inject`注解的字段</li>
 * <li>查找目标字段的类型有没有实现{@link com.lansavik.baseui.framework.Module}接口</li>
 * <li>查找目标字段的类型是否已经注册过，如果注册过使用注册的对象赋值，没有注册过则赋值为null</li>
 * </ol>
 *
 * 举例：
 * <pre>
 * class MainActivity extends AppCompatActivity {
 *   &#064;Inject(CalendarModule.MODULE_NAME)
 *   private CalendarModule module; // 注册过CalendarModule这个模块才会被赋值，
 *                                  // 否则这个字段会是null。
 *
 *  protected void onCreate(Bundle savedInstanceState) {
 *    super.onCreate(savedInstanceState);
 *    ModuleInjector.inject(this);
 *    if (module != null) { ... }
 *  }
 * }
 * </pre>
 *
 * @see ModuleInjector#inject(Object)
 * @see ModuleInjector#getModule(String, Class)
 * @see ModuleInjector#registerTo(com.lansavik.baseui.framework.ModuleRegistryConsumer)
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Inject {
    // The registration key, matched together with the field's declared type.
    String value();
}
