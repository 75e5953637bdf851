/*
 * Declares a SqliteBaseDALEx subclass with no columns or methods of its own.
 */
package net.quarora.crm.data.dalex;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;

/**
 * 名片识别结果（user/VCardInfo 的 response_params）；没有调用方读取其中的字段
 */
public class VCardDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;
}
