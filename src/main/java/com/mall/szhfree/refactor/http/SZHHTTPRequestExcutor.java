/*
 * Declares a generic class with no fields, constructors or methods.
 */
package com.mall.szhfree.refactor.http;

public class SZHHTTPRequestExcutor<T> {
}
