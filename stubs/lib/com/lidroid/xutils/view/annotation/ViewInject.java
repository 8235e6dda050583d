/*
 * Small stand-in for xUtils 2's @ViewInject, written for this project (xUtils is served by no registry).
 * Marks a field that ViewUtils.inject fills with findViewById(value).
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int value();
}
