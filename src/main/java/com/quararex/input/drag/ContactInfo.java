/*
 * Holds a contact's name with its PhoneEntry and EmailEntry lists for expansion.
 */
package com.quararex.input.drag;

import java.util.ArrayList;

/**
 * 联系人详细信息对象，用于展开联系人项
 */
public final class ContactInfo {
	public String name;
	public ArrayList phones = new ArrayList();
	public ArrayList emails = new ArrayList();
}
