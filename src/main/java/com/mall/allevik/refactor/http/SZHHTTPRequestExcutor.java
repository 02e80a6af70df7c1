package com.mall.allevik.refactor.http;

public class SZHHTTPRequestExcutor<T> {
}
