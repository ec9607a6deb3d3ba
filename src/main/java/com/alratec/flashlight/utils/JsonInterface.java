package com.alratec.flashlight.utils;

/**
 * 需要转成 Json 的类必须实现该接口，其成员变量的类型由 JsonTypeChecker 检查
 */
public interface JsonInterface {
}
