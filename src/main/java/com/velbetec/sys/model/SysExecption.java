/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package com.velbetec.sys.model;

/**
 * 系统管理模块的运行时异常
 */
public class SysExecption extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public SysExecption(String message) {
		super(message);
	}
}
