/*
 * Describes one table: its name, a content Uri, and the columns mapped to their SQL types.
 */
package com.brinevio.lvpai.db;

import android.net.Uri;

import java.util.Map;

/**
 * 一张表的表名、Uri和字段（字段名 -> SQL类型）
 */
public abstract class DatabaseColumn {

	public abstract String getTableName();

	public abstract Uri getTableContent();

	protected abstract Map<String, String> getTableMap();
}
