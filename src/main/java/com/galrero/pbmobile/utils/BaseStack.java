/*
 * Leaves both operations abstract, and pop takes the object to remove rather than returning one.
 */
package com.galrero.pbmobile.utils;

/**
 * 管理栈的基类: 子类决定对象如何入栈、出栈
 */
public abstract class BaseStack<T> {

    public abstract void push(T obj);

    public abstract void pop(T obj);
}
