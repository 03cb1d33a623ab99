package com.velbetec.core.spring;

import com.velbetec.util.SpringContextHolder;

/**
 * 与SpringContextHolder共用同一个ApplicationContext
 */
public class ApplicationContextSpring extends SpringContextHolder {
}
