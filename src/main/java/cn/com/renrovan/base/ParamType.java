/*
 * Runtime field annotation carrying a value type, a name and a min to max range. The defaults are
 * STRING, an empty name, 1 and Integer.MAX_VALUE.
 */
package cn.com.renrovan.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ParamType {

    Type type() default Type.STRING;

    String name() default "";

    int min() default 1;

    int max() default Integer.MAX_VALUE;

    public enum Type {
        STRING,
        NUM,
        PHONE,
        ID_CARD_NUM,
        BANK_CARD_NUM
    }

}
