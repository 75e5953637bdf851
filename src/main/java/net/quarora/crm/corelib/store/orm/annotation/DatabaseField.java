package net.quarora.crm.corelib.store.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a SqliteBaseDALEx as a column of its table. The column is named fieldName, or
 * the field's own name when fieldName is empty.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseField {

    String fieldName() default "";

    FieldType Type() default FieldType.VARCHAR;

    /**
     * The key that saveOrUpdate, findById, isExist and deleteById match rows on.
     */
    boolean primaryKey() default false;

    enum FieldType {
        VARCHAR, INT
    }
}
