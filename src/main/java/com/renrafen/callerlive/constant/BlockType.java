/*
 * Int codes for how an incoming call is handled, from normal to blocked.
 */
package com.renrafen.callerlive.constant;

public class BlockType {
    public static final int NONE = 0;   //普通来电
    public static final int BLOCK_NUMBER = 1; //拦截自定义拦截中的电话
    public static final int NOT_CONTACTS = 2; //非通讯录电话
    public static final int HIDDEN_NUMBER = 3; //拦截隐藏号码
}
