/*
 * An empty public class with no fields or methods.
 */
package com.selvatro.sample.ui.test.beans;

public class TestBeans {
}
