/*
 * Small stand-in for xUtils 2's @OnClick, written for this project (xUtils is served by no registry).
 * Marks a method m(View) that ViewUtils.inject sets as the click listener of the view with id value.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int value();
}
